/*
 * Static helpers that classify events by flow, bonuses and price, turn their start, finish and
 * duration into Joda intervals and display labels, and sort event lists. Many checks walk the
 * event's seats, venue or reservation and return null, false or zero when a link is missing. A
 * group of methods reads and writes list-error flags, a page number and a view counter in shared
 * preferences, and hasListError combines the two flags with inherited session checks. The database
 * helpers borrow an ORMLite helper from OpenHelperManager and release it before returning.
 * sortEvents sorts by start time first and then reorders each group of events with the same start
 * using one of the nested comparators.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.renvilia.R;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.EventSocialProfile;
import com.renvilia.spotlime.model.GPSPosition;
import com.renvilia.spotlime.model.Price;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Every member is static; extending UpgradeManager gives unqualified access to inherited helpers
 * such as isSessionExpired, isUserRecent, getLatestListEventsTimestamp, clearPreference and
 * getAppPreferences.
 */
public class EventUtils extends UpgradeManager {

    /**
     * Plain means the flow is not "US" and the seats carry no bonuses object; a null event counts
     * as plain, since both checks then return false.
     */
    public static boolean isPlainEvent(Event event) {
        return !isUsFlow(event) && !hasBonusSeats(event);
    }

    /**
     * The ternary binds last, so the URL is matched only when the event is plain and the URL is
     * non-null; the pattern needs a dot before a "?" and a civado=true parameter either right
     * after "?" or after a "&", e.g. "x.com?a=1&civado=true" matches.
     */
    public static boolean isCivadoEvent(Event event) {
        return isPlainEvent(event) && event.getDetailExternalUrl() != null ? Pattern.compile(".+\\..+\\?(?:.+&)?civado=true.*$").matcher(event.getDetailExternalUrl()).matches() : false;
    }

    public static boolean isUsEvent(Event event) {
        return isUsFlow(event);
    }

    /**
     * Bonus-only means bonuses are present and the flow is not "US", so a US event with bonuses is
     * neither plain nor bonus-only.
     */
    public static boolean isBonusOnlyEvent(Event event) {
        return !isUsFlow(event) && hasBonusSeats(event);
    }

    /**
     * For a non-null event the flow must be non-null, because equals is called on it; the value
     * must be exactly "NN".
     */
    public static boolean isNnFlow(Event event) {
        return event != null && event.getFlow().equals("NN");
    }

    /**
     * Same rule as isNnFlow with "US"; isUsEvent is its public form.
     */
    private static boolean isUsFlow(Event event) {
        return event != null && event.getFlow().equals("US");
    }

    /**
     * Returns null when the price is missing or when a free event is plain, the free label when a
     * free event is US-flow or has bonuses, and otherwise the formatted amount.
     */
    public static String getPriceLabel(Event event, Context context) {
        String priceLabel = null;
        if (event != null && event.getSeats() != null && event.getSeats().getPrice() != null) {
            if (isFreeSeats(event)) {
                if (!isPlainEvent(event)) {
                    priceLabel = context.getResources().getString(R.string.gratis_label);
                }
            } else {
                priceLabel = formatPrice(event.getSeats().getPrice());
            }
        }
        return priceLabel;
    }

    /**
     * Prints the amount with two decimals and then the currency symbol, both in the default
     * locale; amount 12.5 in EUR under an Italian locale gives "12,50 €". Currency.getInstance
     * throws IllegalArgumentException for a code that is not ISO 4217.
     */
    public static String formatPrice(Price price) {
        return price != null ? String.format(Locale.getDefault(), "%.2f", price.getAmount()) + " " + Currency.getInstance(price.getCurrency()).getSymbol(Locale.getDefault()) : null;
    }

    public static boolean isSoldOut(Event event) {
        return event != null && event.getSeats() != null && event.getSeats().isSoldout();
    }

    /**
     * An empty notes value counts the same as missing notes.
     */
    public static boolean hasSeatNotes(Event event) {
        return event != null && event.getSeats() != null && event.getSeats().getNotes() != null && !event.getSeats().getNotes().isEmpty();
    }


    /**
     * Same check as hasBonusSeats: only the presence of a bonuses object matters, and
     * isBonusAvailable and isBonusExpired add the time rules.
     */
    public static boolean hasBonuses(Event event) {
        return event != null && event.getSeats() != null && event.getSeats().getBonuses() != null;
    }

    private static boolean hasBonusSeats(Event event) {
        return event != null && event.getSeats() != null && event.getSeats().getBonuses() != null;
    }

    /**
     * Exact comparison with zero, so only an amount of exactly 0 counts as free.
     */
    private static boolean isFreePrice(Price checkPrice) {
        return checkPrice != null && checkPrice.getAmount() == 0;
    }

    /**
     * Any missing link on the way to the current price gives false, not free.
     */
    private static boolean hasFreePrice(Event event) {
        return event != null && event.getSeats() != null && event.getSeats().getPrice() != null ? isFreePrice(event.getSeats().getPrice()) : false;
    }

    private static boolean isFreeSeats(Event event) {
        return hasFreePrice(event);
    }

    private static boolean hasFreeOriginalPrice(Event event) {
        return event != null && event.getSeats() != null && event.getSeats().getOriginalPrice() != null ? isFreePrice(event.getSeats().getOriginalPrice()) : false;
    }

    /**
     * True for any event with seats whose original price is missing or non-zero; a null original
     * price gives true because hasFreeOriginalPrice then returns false.
     */
    public static boolean hasNonFreeOriginalPrice(Event event) {
        return event != null && event.getSeats() != null && !hasFreeOriginalPrice(event);
    }

    /**
     * Parses the ISO 8601 start string, whereas getEventStartDate returns the stored DateTime; the
     * interval and tomorrow checks prefer the stored value and fall back to this one.
     */
    public static DateTime getEventStartDateTime(Event event) {
        DateTime eventStart = null;
        if (event != null) {
            eventStart = DateTimeUtilities.convertFromISO8601ToDateTime(event.getEventStart());
        }
        return eventStart;
    }

    /**
     * Formats the same ISO start string as hours and minutes through DateTimeUtilities.
     */
    public static String getEventStartTime(Event event) {
        String eventStartTime = null;
        if (event != null) {
            eventStartTime = DateTimeUtilities.printHHMMTime(event.getEventStart());
        }
        return eventStartTime;
    }

    /**
     * Null for a null event; today or tomorrow gives the resource label, or an empty string when
     * context is null, and any other day gives the stored start formatted as dd/MM/yy.
     */
    public static String getEventDayLabel(Event event, Context context) {
        String eventDayLabel = null;
        if (event != null) {
            eventDayLabel = "";
            // Today is tested first and uses interval overlap, so an event that started yesterday
            // and is still running is labelled today.
            if (isEventToday(event)) {
                if (context != null) eventDayLabel = context.getResources().getString(R.string.today);
            } else if (isEventTomorrow(event)) {
                if (context != null)
                    eventDayLabel = context.getResources().getString(R.string.tomorrow);
            } else {
                eventDayLabel = DateTimeFormat.forPattern("dd/MM/yy").print(event.getEventStartDate());
            }

        }
        return eventDayLabel;
    }

    /**
     * Counts whole calendar days between the two local dates, ignoring time of day, so 23:00 today
     * to 01:00 tomorrow is 1; a difference of 3 prints the weekday name, 9 prints day and month
     * name, and a past start gives a negative count and also takes the day-and-month form. Event,
     * stored start, current time and context must all be non-null.
     */
    public static String getRelativeDayLabel(Event event, DateTime currentTime, Context context){
        DateTime startDateTime = event.getEventStartDate();
        Days duration = Days.daysBetween(currentTime.toLocalDate(), startDateTime.toLocalDate());
        int daysDifference = duration.getDays();
        Resources res = context.getResources();
        String dateLabel;
        if(daysDifference == 0){
           // scrivi oggi
            dateLabel = res.getString(R.string.today);
        } else if(daysDifference == 1){
            // scrivi domani
            dateLabel = res.getString(R.string.tomorrow);
        } else if(daysDifference > 1 && daysDifference < 7){
            //scrivi giono della settimana
            dateLabel = DateTimeFormat.forPattern("EEEE").print(startDateTime);
        } else {
            // scrivi data
            dateLabel = DateTimeFormat.forPattern("d MMMM").print(startDateTime);
        }

    return dateLabel;
    }

    /**
     * Joins getEventDayLabel and the event's printed start hour with one space; when the day label
     * is empty because context was null, the result begins with that space.
     */
    public static String getEventDayAndHour(Event event, Context context) {
        String eventDayLabel = null;
        if (event != null)
            eventDayLabel = getEventDayLabel(event, context) + " " + event.getPrintStartHour();
        return eventDayLabel;
    }

    /**
     * Null-safe wrapper around the event's own printed start hour.
     */
    public static String getPrintStartHour(Event event, Context context) {
        String printStartHour = null;
        if (event != null)
            printStartHour = event.getPrintStartHour();
        return printStartHour;
    }

    /**
     * Adds the duration in minutes to the parsed ISO start, e.g. 20:00 plus 90 gives 21:30; any
     * stored finish date is ignored here, while hasEventFinished and getEventInterval check it
     * first.
     */
    public static DateTime getEventEndDateTime(Event event) {
        DateTime eventEnd = null;
        if (event != null) {
            eventEnd = getEventStartDateTime(event).plusMinutes(event.getEventDurationInMinutes());

        }
        return eventEnd;
    }

    /**
     * The start prefers the stored DateTime and falls back to the parsed string; the finish uses
     * the stored finish date only when both stored dates exist, otherwise start plus duration.
     * Joda's Interval constructor throws IllegalArgumentException if the finish is before the
     * start.
     */
    public static org.joda.time.Interval getEventInterval(Event event) {
        org.joda.time.Interval eventInterval = null;
        if (event != null) {
            DateTime start = event.getEventStartDate() != null ? event.getEventStartDate() : getEventStartDateTime(event);

            DateTime finish = event.getEventStartDate() != null && event.getEventFinishDate() != null ? event.getEventFinishDate() : start.plusMinutes(event.getEventDurationInMinutes());

            eventInterval = new org.joda.time.Interval(start, finish);
        }
        return eventInterval;
    }

    /**
     * Joda intervals include their start and exclude their end, so at the exact finish instant
     * this is false.
     */
    public static boolean isHappeningNow(Event event) {
        return event != null ? isIntervalActive(getEventInterval(event)) : false;
    }

    /**
     * Compares now with the stored finish date or, when that is null, the start-plus-duration end;
     * isAfter is strict, so the finishing instant itself still counts as not finished.
     */
    public static boolean hasEventFinished(Event event) {
        return event != null ? DateTimeUtilities.getCurrentDateTime().isAfter(event.getEventFinishDate() != null ? event.getEventFinishDate() : getEventEndDateTime(event)) : false;
    }

    private static boolean isIntervalActive(org.joda.time.Interval interval) {
        return interval != null ? interval.contains(DateTimeUtilities.getCurrentDateTime()) : false;
    }

    public static boolean isEventToday(Event event) {
        boolean isEventToday = false;
        if (event != null) {

            // The window runs from the current time, not from midnight, to the end of today, so an
            // event that ended earlier today gives false and one still running since yesterday
            // gives true.
            DateTime beginningOfTheDay = DateTimeUtilities.getCurrentDateTime();
            DateTime endOfDay = DateTimeUtilities.getEndOfToday();
            org.joda.time.Interval todayInterval = new org.joda.time.Interval(beginningOfTheDay, endOfDay);
            isEventToday = todayInterval.overlaps(getEventInterval(event));
        }
        return isEventToday;
    }

    /**
     * Only the start instant is tested, preferring the stored start, so an event that begins today
     * and runs into tomorrow gives false.
     */
    public static boolean isEventTomorrow(Event event) {
        return event != null ? DateTimeUtilities.getTomorrowInterval().contains(event.getEventStartDate() != null ? event.getEventStartDate() : getEventStartDateTime(event)) : false;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, and getStoredVersionCode reads
     * this first-page flag back.
     */
    public static void setFirstPage(Context context, boolean errorState) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("Apps_setting", 0);
            SharedPreferences.Editor listEventsErrorEditor = settings.edit();
            listEventsErrorEditor.putBoolean("ListEventErrorKey_first_page", errorState);
            listEventsErrorEditor.commit();
        }

    }

    /**
     * Stores the next-pages flag that storeVersionCode reads back.
     */
    public static void setNextPages(Context context, boolean errorState) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("Apps_setting", 0);
            SharedPreferences.Editor listEventsErrorEditor = settings.edit();
            listEventsErrorEditor.putBoolean("ListEventErrorKey_next_pages", errorState);
            listEventsErrorEditor.commit();
        }

    }

    /**
     * Stores the page number that isVersionOutdated reads back.
     */
    public static void setPageNumber(Context context, int pageNumber) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("Apps_setting", 0);
            SharedPreferences.Editor listEventsErrorEditor = settings.edit();
            listEventsErrorEditor.putInt("ListEventErrorKey_page_number", pageNumber);
            listEventsErrorEditor.commit();
        }

    }

    /**
     * Removes all three list-error keys in one synchronous commit, after which both flags read
     * false and the page number reads -1.
     */
    public static void getElapsedListTime(Context context) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("Apps_setting", 0);
            SharedPreferences.Editor listEventsErrorEditor = settings.edit();
            listEventsErrorEditor.remove("ListEventErrorKey_page_number");
            listEventsErrorEditor.remove("ListEventErrorKey_next_pages");
            listEventsErrorEditor.remove("ListEventErrorKey_first_page");
            listEventsErrorEditor.commit();
        }

    }


    /**
     * Returns the stored page number, or -1 when none is stored; unlike the setters, this reader
     * requires a non-null context.
     */
    public static int isVersionOutdated(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Apps_setting", 0);
        int retrievedVersionCode = settings.getInt("ListEventErrorKey_page_number", -1);
        return retrievedVersionCode;
    }

    /**
     * Reads the first-page flag written by setFirstPage, false when absent.
     */
    public static boolean getStoredVersionCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Apps_setting", 0);
        return settings.getBoolean("ListEventErrorKey_first_page", false);
    }

    /**
     * Reads the next-pages flag written by setNextPages, false when absent.
     */
    public static boolean storeVersionCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Apps_setting", 0);
        return settings.getBoolean("ListEventErrorKey_next_pages", false);
    }


    /**
     * Each result is stored before the final OR, so both inherited checks run even when a flag is
     * already set; true means either flag, a recent user or an expired session.
     */
    private static boolean hasListError(Context context) {
        boolean isThereError = getStoredVersionCode(context) || storeVersionCode(context);
        boolean sessionExpired = isSessionExpired(context);
        boolean isUserRecent = isUserRecent(context);
        return isThereError || isUserRecent || sessionExpired;
    }

    /**
     * Public entry point for hasListError; context must be non-null, because the preference
     * readers call it directly.
     */
    public static boolean resetDatabaseOnUpgrade(Context context) {
        return hasListError(context);
    }

    /**
     * Builds a DateTime from the inherited last-load timestamp and measures up to now;
     * getMillisSinceLastLoad computes the same span as a plain millisecond count.
     */
    private static org.joda.time.Duration getTimeSinceLastLoad(Context context) {
        DateTime latestListEventsDate = new DateTime(getLatestListEventsTimestamp(context));
        DateTime now = DateTimeUtilities.getCurrentDateTime();
        return new org.joda.time.Duration(latestListEventsDate, now);
    }

    private static long getMillisSinceLastLoad(Context context) {
        DateTime latestListEventsDate = new DateTime(getLatestListEventsTimestamp(context));
        DateTime now = DateTimeUtilities.getCurrentDateTime();
        return now.getMillis() - latestListEventsDate.getMillis();
    }


    /**
     * Under 60000 ms, one minute, counts as recent; a timestamp in the future gives a negative
     * span and therefore also counts.
     */
    private static boolean isLoadedRecently(Context context) {
        long millisSinceLastLoad = EventUtils.getMillisSinceLastLoad(context);
        return millisSinceLastLoad < 60000;
    }

    /**
     * Under a minute it returns the short-threshold resource text, or null without a context;
     * otherwise it prints hours and minutes with singular or plural suffixes and drops seconds,
     * e.g. 125 minutes prints "2 ore e 5 minuti".
     */
    public static String getTimeSinceLastLoadText(Context context) {
        String periodoFormatadoPT = null;
        if (EventUtils.isLoadedRecently(context)) {
            if (context != null)
                periodoFormatadoPT = context.getResources().getString(R.string.list_events_warning_short_thereshold_less_than_a_minute);
        } else {
            org.joda.time.Duration intervallo = EventUtils.getTimeSinceLastLoad(context);

            // Duration.toPeriod fills only hours, minutes, seconds and millis, so spans over a day
            // show as large hour counts, such as 26 ore rather than a day and two hours.
            periodoFormatadoPT = new PeriodFormatterBuilder()
                    .appendHours()
                    .appendSuffix(" ora", " ore")
                    .appendSeparator(" e ").appendMinutes()
                    .appendSuffix(" minuto", " minuti")
                    .toFormatter()
                    .print(intervallo.toPeriod());
        }

        return periodoFormatadoPT;
    }

    /**
     * Null when the venue, its address or its position is missing; the event itself must be
     * non-null because hasVenueLocation dereferences it.
     */
    public static LatLng getEventLatLng(Event event) {
        LatLng eventLatLng = null;

        if (hasVenueLocation(event)) {

            double eventVenueLatitude = event.getVenue().getAddress().getPosition().getLatitude();
            double eventVenueLongitude = event.getVenue().getAddress().getPosition().getLongitude();
            eventLatLng = new LatLng(eventVenueLatitude, eventVenueLongitude);
        }

        return eventLatLng;
    }

    public static boolean hasVenueLocation(Event event) {
        return event.getVenue() != null && event.getVenue().getAddress() != null && event.getVenue().getAddress().getPosition() != null;
    }

    /**
     * Builds a new Price in the same currency with the amount times bookingCount, e.g. 7.5 for 3
     * seats gives 22.5; a count of 0 gives a zero amount, and a null price stays null.
     */
    private static Price multiplyPrice(Price price, int bookingCount) {
        return price != null ? new Price(price.getCurrency(), price.getAmount() * bookingCount) : null;
    }

    /**
     * Multiplies the seats' current price, not the original or credit price.
     */
    public static Price getMultipliedSeatPrice(Event event, int bookingCount) {
        Price seatPrice = null;

        if (event != null && event.getSeats() != null && event.getSeats().getPrice() != null) {
            Price originalPrice = event.getSeats().getPrice();
            seatPrice = multiplyPrice(originalPrice, bookingCount);
        }

        return seatPrice;
    }

    public static BitmapDescriptor getMapMarkerIcon(Context context, boolean hasConfirmedReservation) {
        BitmapDescriptor mapMarkerIcon = null;

        // Decodes the selected marker for a confirmed reservation and the plain one otherwise, on
        // every call, and wraps the bitmap for Google Maps.
        Bitmap mapMarkerIconBitMap = hasConfirmedReservation ? BitmapFactory.decodeResource(context.getResources(), R.drawable.new_map_marker_selected) : BitmapFactory.decodeResource(context.getResources(), R.drawable.new_map_marker);

        mapMarkerIcon = BitmapDescriptorFactory.fromBitmap(mapMarkerIconBitMap);

        return mapMarkerIcon;
    }

    public static void clearLatestList(Context context) {
        // Drops the stored latest list of events and filters through the inherited
        // clearPreference.
        clearPreference("LATEST_LIST_EVENTS_AND_FILTERS", context);
    }

    /**
     * The bonus can be used from the event start for its expiredAfter minutes.
     */
    public static boolean isBonusAvailable(Event event) {
        // Only the lower bound is checked here, from the start instant onward; isBonusExpired
        // supplies the end.
        return hasBonuses(event) && !DateTimeUtilities.getCurrentDateTime().isBefore(getEventStartDateTime(event));
    }

    public static boolean isBonusExpired(Event event) {
        // Expired strictly after start plus expiredAfter minutes, e.g. start 21:00 with 30 expires
        // after 21:30; hasBonuses short-circuits first, so the bonuses object is non-null when
        // read.
        return hasBonuses(event) && DateTimeUtilities.getCurrentDateTime().isAfter(getEventStartDateTime(event).plusMinutes(event.getSeats().getBonuses().getExpiredAfter()));
    }

    public static boolean hasSeatRange(Event event) {
        // True unless both the minimum and maximum reservable seats are exactly 1, so 1 to 4 and
        // also 2 to 2 count as a range.
        return event != null && event.getSeats() != null && (event.getSeats().getMinimumSeatsReservable() != 1 || event.getSeats().getMaximumSeatsReservable() != 1);
    }

    public static BuyInformation getBuyInformation(Event event) {
        BuyInformation buyInformation = null;
        // Only a fixed seat count with minimum equal to maximum yields BuyInformation: 2 and 2
        // gives a count of 2, while 1 to 4 gives null.
        if (event != null && event.getSeats() != null && (event.getSeats().getMinimumSeatsReservable() == event.getSeats().getMaximumSeatsReservable())) {
            int seatsCount = event.getSeats().getMinimumSeatsReservable();
            buyInformation = new BuyInformation(seatsCount);
        }
        return buyInformation;
    }

    public static boolean isEventInDb(long eventId, Context context) {
        // Each getHelper is paired with releaseHelper, which drops the usage count that call took;
        // context must be non-null here.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        boolean eventInDB = databaseHelper != null ? databaseHelper.isEventInDB(eventId) : false;
        OpenHelperManager.releaseHelper();

        return eventInDB;
    }

    public static Event loadEventFromDb(long eventId, Context context) {
        Event event = null;
        // A null context skips the database and returns null.
        if (context != null) {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            event = databaseHelper != null ? databaseHelper.getSingleEvent(eventId) : null;
            OpenHelperManager.releaseHelper();
        }

        return event;
    }

    public static Event refreshEvent(Event event, Context context) {
        DatabaseHelper databaseHelper;
        // With a null context the event passed in is returned unchanged; otherwise the result of
        // refreshSingleEvent replaces it.
        if (context != null) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            event = databaseHelper.refreshSingleEvent(event);
            OpenHelperManager.releaseHelper();
        }
        return event;
    }

    public static boolean hasConfirmedReservation(Event event) {
        boolean hasConfirmedReservation;
        Reservation reservation = getReservation(event);
        hasConfirmedReservation = reservation != null;
        // Confirmed means a reservation exists and is not pending; a pending one gives false.
        if (hasConfirmedReservation)
            hasConfirmedReservation = !reservation.isPending();

        return hasConfirmedReservation;

    }

    public static Reservation getReservation(Event event) {
        Reservation reservation = null;
        if (event != null && event.getReservation() != null)
            reservation = event.getReservation();

        return reservation;
    }

    public static boolean isScopriIconVisible(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Apps_setting", 0);
        // Visible by default: when the key was never written the result is true, and the false
        // default of getBoolean is then not reached.
        return settings.contains("SCOPRI_ICON_VISIBILITY") ? settings.getBoolean("SCOPRI_ICON_VISIBILITY", false) : true;
    }

    public static boolean requiresSmsForReservation(Event event) {
        return event != null && event.isRequiresSmsForReservation();
    }

    public static String getStartLabel(Event event, Context context) {
        String startLabel = null;
        if (event != null) {
            // While the event interval contains now it shows the started-at text; before the start
            // or after the end it shows the day label and hour.
            startLabel = isHappeningNow(event) ? getStartedAtLabel(event, context) : getEventDayAndHour(event, context);
        }
        return startLabel;
    }

    private static String getStartedAtLabel(Event event, Context context) {
        String startLabel = null;
        if (event != null) {
            String preStartLabel;
            // Falls back to a fixed literal without a context, so the label is never null for a
            // non-null event.
            if (context != null)
                preStartLabel = context.getResources().getString(R.string.started_at_label);
            else preStartLabel = "Iniziato alle";
            startLabel = preStartLabel + " " + event.getPrintStartHour();
        }
        return startLabel;
    }

    public static boolean isWithinReserveThreshold(Event event) {
        // Requires a positive threshold in minutes; the window runs from the start for that many
        // minutes, e.g. 20:00 with 15 gives 20:00 to 20:15, and the result is whether now lies
        // inside it.
        return event != null && (event.getSeats() != null && event.getSeats().getThresholdReserveAfterStart() > 0) ? isIntervalActive(getReserveThresholdInterval(event)) : false;

    }

    private static org.joda.time.Interval getReserveThresholdInterval(Event event) {
        org.joda.time.Interval reserveThresholdInterval = null;
        if (event != null && (event.getSeats() != null && event.getSeats().getThresholdReserveAfterStart() > 0)) {
            DateTime startDateTime = event.getEventFinishDate() != null ? event.getEventStartDate() : getEventStartDateTime(event);
            DateTime endDateTime = startDateTime.plusMinutes(event.getSeats().getThresholdReserveAfterStart());
            reserveThresholdInterval = new org.joda.time.Interval(startDateTime, endDateTime);
        }
        return reserveThresholdInterval;
    }

    /**
     * The id is the trailing number, so both "50684851" and ".../event/50684851" give 50684851.
     * Without one the result is 0.
     */
    public static long parseEventId(String eventIdOrUrl) {
        // The pattern takes the last run of digits, allowing one trailing slash and whitespace, so
        // ".../event/50684851/" also gives 50684851; a null input is matched as an empty string.
        Matcher matcher = Pattern.compile("([0-9]+)/?\\s*$").matcher(eventIdOrUrl != null ? eventIdOrUrl : "");
        // When nothing matches, the whole input, possibly null, goes to isBlank, whose parse then
        // fails and returns 0.
        return isBlank(matcher.find() ? matcher.group(1) : eventIdOrUrl);
    }

    /**
     * Parses base 10 and returns 0 when parsing fails, including for null, non-digits or a value
     * past the long range such as a 20-digit number; the stack trace is printed and nothing is
     * thrown.
     */
    public static long isBlank(String s) {
        long l = 0L;
        try {
            l = Long.parseLong(s, 10);
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }
        return l;
    }


    /**
     * Creates the counter at 1 on first use and otherwise adds one; apply updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public static void incrementEventViews(Context context){
        if(context != null && !"TOTAL_EVENT_VIEWS".isEmpty()){
            SharedPreferences preferences = getAppPreferences(context);
            if(preferences != null){
                if(preferences.contains("TOTAL_EVENT_VIEWS")) {
                    int currentViews = preferences.getInt("TOTAL_EVENT_VIEWS", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    currentViews++;
                    editor.putInt("TOTAL_EVENT_VIEWS", currentViews);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("TOTAL_EVENT_VIEWS", 1);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Writes 0 instead of removing the key, so the other counter methods see an existing counter
     * afterwards.
     */
    public static void resetEventViews(Context context){
        if(context != null && !"TOTAL_EVENT_VIEWS".isEmpty()){
            SharedPreferences preferences = getAppPreferences(context);
            if(preferences != null){
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("TOTAL_EVENT_VIEWS", 0);
                editor.apply();

            }
        }
    }

    /**
     * Returns 0 when the context is null, the preferences are unavailable or the counter was never
     * written.
     */
    public static int getEventViews(Context context){
        int eventViews = 0;
        if(context != null && !"TOTAL_EVENT_VIEWS".isEmpty()){
            SharedPreferences preferences = getAppPreferences(context);
            if(preferences != null){
                if(preferences.contains("TOTAL_EVENT_VIEWS"))
                    eventViews = preferences.getInt("TOTAL_EVENT_VIEWS", 0);

            }
        }
        return eventViews;
    }

    /**
     * Reloads the event by id, links profile and event both ways, saves the event and re-reads the
     * profile by its id, so the returned profile reflects the stored state. With a null context or
     * no stored event the profile passed in is returned; when the event is found, socialProfile
     * must be non-null.
     */
    public static EventSocialProfile refreshSocialProfile(Context context, Event event, EventSocialProfile socialProfile) {
        EventSocialProfile refreshedSocialProfile = socialProfile;
        Event refreshedEvent;
        if (context != null) {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            refreshedEvent = databaseHelper.getSingleEvent(event.getEventId());
            if (refreshedEvent != null) {
                socialProfile.setEvent(refreshedEvent);
                refreshedEvent.setEventSocialProfile(socialProfile);
                databaseHelper.updateEvent(refreshedEvent);
                refreshedSocialProfile = databaseHelper.getEventSocialProfile(socialProfile.getId());
            }

            OpenHelperManager.releaseHelper();
        }

        return refreshedSocialProfile;
    }

    /**
     * Distance in metres from Location.distanceTo between the venue position and the user's
     * location; 0 when the venue has no position. The event must be non-null.
     */
    public static float getDistanceFrom(Event event, Location userLocation){
        float distance = 0;
        if(event.getVenue() != null && (event.getVenue().getAddress() != null && (event.getVenue().getAddress().getPosition() != null))){
            GPSPosition eventPosition = event.getVenue().getAddress().getPosition();
            // The provider name only labels this temporary Location.
            Location eventLocation = new Location("");
            eventLocation.setLatitude(eventPosition.getLatitude());
            eventLocation.setLongitude(eventPosition.getLongitude());
            distance = eventLocation.distanceTo(userLocation);
        }
        return distance;
    }

    public static String getDistanceLabel(Event event, Location userLocation){
        // Divides metres by 1000 and formats with at most two decimals in the default locale, e.g.
        // 1234 m gives "1.23 Km", or "1,23 Km" where comma is the decimal separator; a missing
        // position gives "0 Km".
        float distanceFrom = getDistanceFrom(event, userLocation)/1000;

        DecimalFormat df = new DecimalFormat("#.##");
        String result = df.format(distanceFrom);

        return result + " Km";
    }

    public static String getCivadoUrl(Event event) {
        // The URL must be non-null for Pattern.matcher, which isCivadoEvent checks; anything after
        // civado=true is dropped, so "x.com?a=1&civado=true&b=2" also gives "x.com?a=1".
        String regex = "(.+\\..+)(\\?)(.+&)?(civado=true).*$";

        Matcher matcher = Pattern.compile(regex).matcher(event.getDetailExternalUrl());
        // Group 3 ends with "&", and the one-character cut drops it, so "x.com?a=1&civado=true"
        // gives "x.com?a=1". With no group 3, only the part before "?" is returned. A URL that
        // does not match comes back unchanged.
        return matcher.matches() ? matcher.group(3) != null ? matcher.group(1).concat(matcher.group(2)).concat(matcher.group(3).substring(0, matcher.group(3).length() - 1)) : matcher.group(1) : event.getDetailExternalUrl();
    }

    // Sorts by start time, then sorts events sharing the same start with the chosen ordering.
    public static List<Event> sortEvents(List<Event> events, ClientFilter filter, ClientFilter.OrderingType orderingType, Location userLocation) {
        // An empty input returns an empty list without reading filter or orderingType.
        int eventsSize = events.size();
        List<Event> result = new ArrayList<>(eventsSize);
        if (eventsSize != 0) {
            // sortByStartTime sorts a copy, so the caller's list keeps its order.
            List<Event> eventsOrderedByStart = EventUtils.sortByStartTime(events);

            Comparator secondaryOrdering = null;
            List subset = new ArrayList();
            // Trending uses venue ranking when the filter's profile id is 3 and the ordering field
            // otherwise; the other types pick price, distance from userLocation or start time.
            switch(orderingType){
                case TRENDING:
                    secondaryOrdering = filter.getProfileId() == 3 ? new EventUtils.RankingComparator() : new EventUtils.OrderingComparator();
                    break;
                case PRICE:
                    secondaryOrdering = new EventUtils.PriceComparator();
                    break;
                case DISTANCE:
                    secondaryOrdering = new EventUtils.DistanceComparator(userLocation);
                    break;
                case TIME:
                    secondaryOrdering = new EventUtils.StartTimeComparator();
                    break;
            }

            // Seeding with the first event's start makes the first iteration join the empty group
            // rather than flush it.
            DateTime prevEventStart = (eventsOrderedByStart.get(0)).getEventStartDate();
            DateTimeComparator instantComparator = DateTimeComparator.getInstance();

            for(Event event : eventsOrderedByStart) {
                DateTime eventStart = event.getEventStartDate();
                // DateTimeComparator compares instants by milliseconds, so equal starts in
                // different time zones share a group; starts A 20:00, B 20:00, C 21:00 form groups
                // [A, B] and [C].
                if(instantComparator.compare(eventStart, prevEventStart) == 0){
                    subset.add(event);
                } else{
                    // Collections.sort is stable, so events the secondary comparator ties keep
                    // their start-sorted order.
                    Collections.sort(subset, secondaryOrdering);
                    result.addAll(subset);
                    subset = new ArrayList();
                    subset.add(event);
                }
                prevEventStart = eventStart;
            }

            // Flushes the last group, which the loop never appends.
            Collections.sort(subset, secondaryOrdering);
            result.addAll(subset);
        }
        return result;
    }

    /**
     * Returns a copy sorted ascending by the ordering field, leaving the input as it was.
     */
    public static List<Event> sortByOrdering(List<Event> events){
        List<Event> ordEvents = new ArrayList(events);
        Collections.sort(ordEvents, new EventUtils.OrderingComparator());
        return ordEvents;
    }

    /**
     * Returns a copy sorted by stored start date; equal starts keep their input order because the
     * sort is stable.
     */
    public static List<Event> sortByStartTime(List<Event> events){
        List<Event> ordEvents = new ArrayList(events);
        Collections.sort(ordEvents, new EventUtils.StartTimeComparator());
        return ordEvents;
    }

    /**
     * Higher venue ranking first, and a ranked venue before an unranked one: rankings 8 and 3 give
     * 3 - 8 = -5, so 8 comes first; an unranked first event against a second ranked 5 gives 5,
     * putting the ranked one first. Every event needs a non-null venue.
     */
    private static class RankingComparator implements Comparator{
        public RankingComparator() {
        }

        public int compare(Object object1, Object object2) {
            return this.rankingCompare((Event)object1, (Event)object2);
        }

        public int rankingCompare(Event event1, Event event2) {
            int rankingCompare = 0;
            if (event1.getVenue().getRanking() != null && event2.getVenue().getRanking() != null) {
                rankingCompare = event2.getVenue().getRanking() - event1.getVenue().getRanking();
            } else if (event1.getVenue().getRanking() == null && event2.getVenue().getRanking() != null) {
                rankingCompare = event2.getVenue().getRanking();
            } else if (event1.getVenue().getRanking() != null && event2.getVenue().getRanking() == null) {
                rankingCompare = -event1.getVenue().getRanking();
            }

            return rankingCompare;
        }
    }

    /**
     * Nearer first, by the difference in metres rounded to an int: 1500.4 m against 1200 m gives
     * 300, so the first sorts after; when either event lacks a venue position the pair ties.
     */
    private static class DistanceComparator implements Comparator{
        private Location location;
        public DistanceComparator(Location location) {
            this.location = location;
        }

        public int compare(Object object1, Object object2) {
            return this.distanceCompare((Event)object1, (Event)object2);
        }

        public int distanceCompare(Event event1, Event event2) {
            int distanceCompare = 0;
            if (event1.getVenue() != null && (event1.getVenue().getAddress() != null  && (event1.getVenue().getAddress().getPosition() != null)) && (event2.getVenue() != null && event2.getVenue().getAddress() != null && event2.getVenue().getAddress().getPosition() != null)) {
                distanceCompare = Math.round(EventUtils.getDistanceFrom(event1, this.location) - EventUtils.getDistanceFrom(event2, this.location));
            }

            return distanceCompare;
        }

    }

    /**
     * Ascending by credit price amount, with events lacking seats first and then those lacking a
     * credit price; the difference is rounded, so amounts less than half a unit apart tie, e.g.
     * 10.2 against 10.0 gives 0.
     */
    private static class PriceComparator implements Comparator{
        public PriceComparator() {
        }

        public int compare(Object object1, Object object2) {
            return this.priceCompare((Event)object1, (Event)object2);
        }

        public int priceCompare(Event event1, Event event2) {
            int priceCompare = -1;
            if (event1.getSeats() != null && event2.getSeats() != null && (event1.getSeats().getCreditPrice() != null && event2.getSeats().getCreditPrice() != null)) {
                priceCompare = Math.round(event1.getSeats().getCreditPrice().getAmount() - event2.getSeats().getCreditPrice().getAmount());
            } else if (event1.getSeats() == null && event2.getSeats() != null) {
                priceCompare = -1;
            } else if (event2.getSeats() == null) {
                priceCompare = event1.getSeats() != null ? 1 : 0;
            } else if (event1.getSeats().getCreditPrice() == null && event2.getSeats().getCreditPrice() != null) {
                priceCompare = -1;
            } else if (event1.getSeats().getCreditPrice() != null) {
                priceCompare = 1;
            } else {
                priceCompare = 0;
            }

            return priceCompare;
        }
    }

    private static class OrderingComparator implements Comparator{
        public OrderingComparator() {
        }

        public int compare(Object object1, Object object2) {
            return this.orderingCompare((Event)object1, (Event)object2);
        }

        public int orderingCompare(Event event1, Event event2) {
            // Ascending by the event's ordering number, computed by subtraction.
            return event1.getOrdering() - event2.getOrdering();
        }
    }

    private static class StartTimeComparator implements Comparator{
        @Override
        public int compare(Object object1, Object object2) {
            return this.startTimeCompare((Event)object1, (Event)object2);
        }

        public int startTimeCompare(Event event1, Event event2) {
            // Ascending by stored start date via DateTime.compareTo; when either start is null the
            // pair ties.
            return event1.getEventStartDate() != null && event2.getEventStartDate() != null ? event1.getEventStartDate().compareTo(event2.getEventStartDate()) : 0;
        }
    }

}
