/*
 * Works out which event a launch refers to and loads it for subclasses. onCreate checks the intent
 * in a fixed order: the push extra, the plain event-id extra, the Spotcoin flag, then the data
 * URI. An id from any of these is parsed and passed to doRetrieveSingleEvent, while a dated link
 * is handed to EventDeepLinkFetcher. Results arrive as event bus messages on the main thread; they
 * update the shared event state and call empty hooks that subclasses override.
 */
package com.renvilia.spotlime.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renvilia.spotlime.events.SingleEventRetrievedErrorMessage;
import com.renvilia.spotlime.events.SingleEventRetrievedEventMessage;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.network.request.EventDeepLinkFetcher;
import com.renvilia.spotlime.tracking.MixpanelTracker;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class is extended by other event activities; it extracts the event id from push or intent extras
 * or, by means of regular expressions, from deep link URLs and retrieves the respective event.
 */
public class AppLinkActivity extends EventActivity implements Callback {
    private static final String LOG_TAG = AppLinkActivity.class.getSimpleName();
    /**
     * Static, so it outlives this instance and can be read from elsewhere in the package. The code
     * here only ever sets it to true.
     */
    static boolean eventFromPush = false;

    /**
     * Zero means no event id was found; isDeepLink treats any other value as a deep link.
     */
    private long deepLinkEventId = 0;
    private boolean isEventAvailable = false;
    private boolean isGoToSpotcoin = false;

    /**
     * True if this app is being started via a deep link.
     */
    private boolean isDeepLink = false;

    /**
     * Sample shapes of event links, one for each of the three patterns tried in onCreate; toString
     * returns the sample.
     */
    private enum EventLinkType {

        TYPE_1(".../milano/Event+Title-Venue+Name-57287215"),
        TYPE_2(".../event/50684851"),
        TYPE_3(".../event/city/2016-07-08/Event+Title"),;

        private final String example;

        EventLinkType(String example) {
            this.example = example;
        }

        @Override
        public String toString() {
            return this.example;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        String eventIdString = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            Uri intentUri = intent.getData();
            // hasExtra being true means getExtras returned a bundle, so bundle is not null in the
            // two branches that read it.
            if (intent.hasExtra("EVENT_ID_PUSH")) {
                eventIdString = bundle.getString("EVENT_ID_PUSH");
                MixpanelTracker.trackPushOpened(this, eventIdString);

                eventFromPush = true;
            } else if (intent.hasExtra("EVENT_ID")) {
                eventIdString = bundle.getString("EVENT_ID");
            } else if (intent.hasExtra("GO_TO_SPOTCOIN")) {
                isGoToSpotcoin = true;
            } else if (intentUri != null) {
                // This is where deep linking is handled.  Most of the pages
                // have configurable path segments, so we're using regular
                // expressions.
                Matcher eventIdMatcher = null;

                // Example: .../milano/Event+Title-Venue+Name-57287215 matches. The capture group
                // repeats, so group 1 keeps its last match, 57287215, the digits after the final
                // dash.
                String eventLinkNew = ".+(?:milano|roma|firenze)/(?:.*?)(?:-([0-9]+))+/?$";
                eventIdMatcher = Pattern.compile(eventLinkNew).matcher(intentUri
                        .toString());
                Matcher eventIdMatcherMobilePage = null;
                // Example: .../event/50684851 gives group 1 = 50684851, and one trailing slash is
                // allowed.
                String eventLinkMobilePage = ".+/event/([0-9]+)/?$";
                eventIdMatcherMobilePage = Pattern.compile(eventLinkMobilePage)
                        .matcher(intentUri.toString());

                Matcher eventIdMatcherTypeDate = null;
                // Example: .../event/city/2016-07-08/Event+Title gives group 1 =
                // /city/2016-07-08/Event+Title. This form carries no id, so the path itself is
                // sent to the fetcher.
                String eventLinkTypeDate = ".+/event(/.+/.+/.+)$";
                eventIdMatcherTypeDate = Pattern.compile(eventLinkTypeDate)
                        .matcher(intentUri.toString());


                // The patterns are tried in this order and the first match wins. The dated branch
                // leaves eventIdString null, so no retrieval starts below and only isDeepLink is
                // set.
                if (eventIdMatcher.matches()) {
                    // Link pattern with city and trailing event id
                    eventIdString = eventIdMatcher.group(1);
                } else if (eventIdMatcherMobilePage.matches()) {
                    // Link pattern /event/<id>
                    eventIdString = eventIdMatcherMobilePage.group(1);
                } else if (eventIdMatcherTypeDate.matches()) {
                    // This page pattern is the link pattern with date
                    EventDeepLinkFetcher.fetchEvent(eventIdMatcherTypeDate.group(1),
                            this);
                    this.isDeepLink = true;
                }


            }

        }

        if (eventIdString != null) {
            // The flag is cleared before the request, so it turns true only when a result message
            // arrives.
            isEventAvailable = false;
            deepLinkEventId = EventUtils.parseEventId(eventIdString);
            doRetrieveSingleEvent(deepLinkEventId, true);
        }


    }

    protected boolean isDeepLink() {
        // Any nonzero id, whether found in onCreate or set through setDeepLinkEventId, also
        // latches isDeepLink to true.
        if (deepLinkEventId != 0) {
            isDeepLink = true;
        }
        return isDeepLink;
    }

    protected long getDeepLinkEventId() {
        return deepLinkEventId;
    }

    public void setDeepLinkEventId(final long deepLinkEventId) {
        this.deepLinkEventId = deepLinkEventId;
    }

    /**
     * These hooks are left empty here for subclasses. They run after a result message has been
     * applied.
     */
    protected void doOnSingleEventRetrievedSuccess() {
    }

    protected void doOnSingleEventRetrievedError() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SingleEventRetrievedEventMessage message) {
        // As for errors below: a screen under others (an earlier splash) does not act on it.
        if (message != null && isVisible()) {
            isEventAvailable = true;
            this.setEvent(message.getEvent());
            this.setHomeTopEvent(message.getEvent());
            doOnSingleEventRetrievedSuccess();
            decrementIdlingResource();
        }

    }

    public boolean isEventAvailable() {
        return isEventAvailable;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SingleEventRetrievedErrorMessage errorMessage) {
        if (errorMessage != null && isVisible()) {
            // The flag is set on failure as well, so it signals that the lookup has ended rather
            // than that an event was loaded.
            isEventAvailable = true;
            doOnSingleEventRetrievedError();
        }
    }

    public boolean isGoToSpotcoin() {
        return isGoToSpotcoin;
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
    }
}
