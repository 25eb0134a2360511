/*
 * Refreshes the social profile of an event that is already stored locally. The event is loaded by
 * EVENT_ID, its profile is requested with the user token and location, and the parsed profile is
 * merged through EventUtils.refreshSocialProfile. The merged profile is then posted as a
 * SocialMessageEvent tagged with the event id. Failures are only logged, and in that case no event
 * is posted.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.events.SocialMessageEvent;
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

public class SocialIntentService extends IntentService {

    /**
     * eventId is kept as a field because postEventSocialProfile attaches it to the posted message.
     */
    private long eventId = 0;
    private Event event = null;
    private Location location = null;

    public SocialIntentService() {
        super("SocialIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle b = null;
        // A null intent leaves b null, so no extras are read.
        if( intent != null ) {
            b = intent.getExtras();
        }
        if( b != null && !b.isEmpty() ){
            if( intent.hasExtra( "EVENT_ID" ) ) {
                eventId = b.getLong( "EVENT_ID" );

                //get event from DB
                event = EventUtils.loadEventFromDb( eventId, this );
            }
            if( intent.hasExtra( "GEOPOSITION_LOCATION" ) ) {
                location = b.getParcelable( "GEOPOSITION_LOCATION" );
            }
        }

        // The network request is made only for an event found in the local database; an id with no
        // stored event produces no request.
        if( event != null ) {
            //get user details (token)
            String userToken = UserManager.getTokenId( this );

            //get social info from network
            NetworkRequest retrieveEventSocialProfileRequest = ApiRequestFactory.retrieveEventSocialProfileRequest( event, userToken, location );

            // Stays null when any catch branch runs, which skips parsing and posting.
            String retrieveEventSocialProfileResponse = null;
            try {
                retrieveEventSocialProfileResponse = HttpRequestSender.sendRequest( retrieveEventSocialProfileRequest, this );
            }
            catch( GenericNetworkException e ) {
                ThrowableExtension.printStackTrace( e );
            } catch( MalformedContentException e ) {
                ThrowableExtension.printStackTrace( e );
            } catch( ResponseErrorException e ) {
                ThrowableExtension.printStackTrace( e );
            } catch( NullResponseErrorException e ) {
                ThrowableExtension.printStackTrace( e );
            }

            EventSocialProfile refreshedSocialProfile = null;
            if( retrieveEventSocialProfileResponse != null ){
                refreshedSocialProfile = ResponseParser.parseEventSocialProfile( retrieveEventSocialProfileResponse );
            }

            if( refreshedSocialProfile != null ) {
                // The profile returned by refreshSocialProfile is posted, not the freshly parsed
                // one.
                postEventSocialProfile( EventUtils.refreshSocialProfile( this, event, refreshedSocialProfile ) );
            }
        }
    }

    private void postEventSocialProfile( EventSocialProfile eventSocialProfile ){
        // A null merged profile is dropped silently, with no error event.
        if( eventSocialProfile != null ) {
            EventBus.getDefault().post( new SocialMessageEvent( eventSocialProfile, eventId ) );
        }
    }
}
