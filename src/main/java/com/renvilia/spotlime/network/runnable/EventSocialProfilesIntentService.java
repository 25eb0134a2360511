package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.renvilia.spotlime.events.SocialMessageEvent;
import com.renvilia.spotlime.manager.EventLikeManager;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.EventSocialProfile;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.parsing.ResponseParser;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Procedure:
 * Start by reading the event IDs from the intent extras and store them into the
 * {@code events} variable. If the first page has just been loaded, the event social profiles
 * in the database are deleted. Then the social profile of each event is requested from the
 * server and posted to the listeners.
 */
public class EventSocialProfilesIntentService extends IntentService {

    private List<Event> events;
    private Location location;
    private boolean isFirstPage;


    /**
     * Constructor required by every sub-class of {@code IntentService}.
     */
    public EventSocialProfilesIntentService() {
        super("EventSocialProfilesIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is treated like one with no extras.
        Bundle bundle = intent != null ? intent.getExtras() : null;
        events = null;
        isFirstPage = false;
        if (bundle != null && !bundle.isEmpty()) {
            if (intent.hasExtra("EVENT_IDS")) {
                events = parseEventIds(bundle);
            }
            if (intent.hasExtra("GEOPOSITION_LOCATION")) {
                location = bundle.getParcelable("GEOPOSITION_LOCATION");
            }
            if (intent.hasExtra("IS_FIRST_PAGE")) {
                isFirstPage = bundle.getBoolean("IS_FIRST_PAGE");
            }
        }

        // If this is the first page the social profiles are deleted from the database.
        if (isFirstPage) {
            EventLikeManager.deleteSocialProfiles(this);
        }

        // The deletion above has already run at this point. A first-page intent therefore clears
        // stored profiles even when no event IDs were passed.
        if (events != null && events.size() > 0) {
            final String tokenId = UserManager.getTokenId(this);
            for (Event event : events) {
                String profileJsonResponse = null;
                // Each event is requested on its own. A failure is only logged, nothing is posted
                // for that event, and the loop moves on to the next event.
                NetworkRequest networkRequest = ApiRequestFactory.retrieveEventSocialProfileRequest(event, tokenId, location);
                EventSocialProfile eventSocialProfile;
                try {
                    profileJsonResponse = HttpRequestSender.sendRequest(networkRequest, this);
                } catch (GenericNetworkException | MalformedContentException |
                        ResponseErrorException | NullResponseErrorException e) {
                    e.printStackTrace();
                }
                // Parsing is skipped for a null response. A null parse result is treated the same
                // way, so nothing is posted.
                eventSocialProfile = profileJsonResponse != null ? ResponseParser.parseEventSocialProfile(profileJsonResponse) : null;
                if (eventSocialProfile != null) {
                    // The profile returned by EventUtils replaces the parsed one and is the one
                    // posted.
                    eventSocialProfile = EventUtils.refreshSocialProfile(this, event, eventSocialProfile);
                    postSocialProfile(eventSocialProfile);
                }

            }
        }
    }


    /**
     * Parse the parameter {@code bundle} in order to fetch the Event IDs. The events returned do
     * not contain all their members, but only the event ID.
     *
     * @param bundle The {@link android.os.Bundle} extracted from the {@code Intent} received by the
     *               service.
     * @return {@code List<Event>} A list of events all of which have only the event ID set, or
     * {@code null} if no IDs were passed.
     */
    private List<Event> parseEventIds(Bundle bundle) {
        List<Event> events = null;
        // A missing array gives null. An empty array gives an empty list, which onHandleIntent
        // skips.
        long[] eventIds = bundle.getLongArray("EVENT_IDS");
        if (eventIds != null) {
            events = new ArrayList<>(eventIds.length);
            Event event;
            for (long eventId : eventIds) {
                event = new Event(eventId);
                events.add(event);
            }
        }
        return events;
    }


    /**
     * Send an event notifying an event social profile has been retrieved from the server.
     *
     * @param eventSocialProfile The event social profile to be sent.
     */
    private void postSocialProfile(EventSocialProfile eventSocialProfile) {
        if (eventSocialProfile != null) {
            Event event = eventSocialProfile.getEvent();
            // The event ID keys the posted message, so profiles without an event are dropped.
            if (event != null) {
                EventBus.getDefault().post(new SocialMessageEvent(eventSocialProfile, event
                        .getEventId()));
            }
        }
    }

}
