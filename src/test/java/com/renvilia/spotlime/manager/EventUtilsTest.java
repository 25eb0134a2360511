/*
 * Tests EventUtils' date, link and sorting helpers on events built from JSON by the real
 * ResponseParser. eventStartingAt formats the start as an ISO date-time, splices optional extra
 * fields in before the duration, and converts the dates as the app does. Each test therefore
 * controls only the start time and those extra fields.
 */
package com.renvilia.spotlime.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.parsing.ResponseParser;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventUtilsTest {

    private static Event eventStartingAt(DateTime start) {
        return eventStartingAt(start, "");
    }

    /**
     * moreFields must end with a comma, since it is inserted just before eventDurationInMinutes.
     * An empty string leaves the base JSON unchanged.
     */
    private static Event eventStartingAt(DateTime start, String moreFields) {
        Event event = ResponseParser.parseEvent("{\"event\":{\"eventId\":5,\"title\":\"Jazz\",\"type\":\"Concerto\",\"flow\":\"FREE\"," + moreFields
                + "\"eventDurationInMinutes\":60,\"eventStart\":\"" + ISODateTimeFormat.dateTime().print(start) + "\"}}");
        event.convertDatesFromISO(RuntimeEnvironment.getApplication());
        return event;
    }

    @Test
    public void tomorrowRunsFromMidnightToMidnight() {
        // This is the start of tomorrow in the default zone. The checks cover both ends of the
        // day: 00:00 and 23:59 count as tomorrow, while 00:00 of the following day does not.
        DateTime tomorrow = DateTime.now().withTimeAtStartOfDay().plusDays(1);

        Event atMidnight = eventStartingAt(tomorrow);
        assertTrue(EventUtils.isEventTomorrow(atMidnight));
        assertFalse(EventUtils.isEventToday(atMidnight));
        assertEquals("00:00", atMidnight.getPrintStartHour());

        assertTrue(EventUtils.isEventTomorrow(eventStartingAt(tomorrow.plusDays(1).minusMinutes(1))));
        assertFalse(EventUtils.isEventTomorrow(eventStartingAt(tomorrow.plusDays(1))));
    }

    @Test
    public void civadoMarkerAfterOtherParametersIsCut() {
        // The marker comes after another query parameter. The expected URL loses the marker and
        // its & but keeps lang=it.
        Event event = eventStartingAt(DateTime.now(), "\"detailExternalUrl\":\"https://festival.example/info?lang=it&civado=true\",");
        assertTrue(EventUtils.isCivadoEvent(event));
        assertEquals("https://festival.example/info?lang=it", EventUtils.getCivadoUrl(event));
    }

    @Test
    public void priceOrderTakesEventsWithoutSeats() {
        DateTime start = DateTime.now().plusHours(2);
        // Both events carry no seat or price fields. The price ordering must keep both, with the
        // other arguments null.
        List<Event> events = Arrays.asList(eventStartingAt(start), eventStartingAt(start));
        assertEquals(2, EventUtils.sortEvents(events, null, ClientFilter.OrderingType.PRICE, null).size());
    }
}
