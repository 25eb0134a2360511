/*
 * Supplies one event by id, preferring the copy already in the local database. Only when the event
 * is not stored, a user token exists and the device is connected does it fetch the event from the
 * server, parse it and store it through DatabaseHelper. Each handled intent ends by posting either
 * SingleEventRetrievedEventMessage with the event or SingleEventRetrievedErrorMessage with the
 * requested id, provided the default EventBus is non-null.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.events.SingleEventRetrievedErrorMessage;
import com.renvilia.spotlime.events.SingleEventRetrievedEventMessage;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.parsing.ResponseParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.greenrobot.eventbus.EventBus;

public class RetrieveSingleEventIntentService extends IntentService {

    /**
     * Kept as fields because postSingleEventResult needs eventId for the error message.
     * persistentInDb starts as true.
     */
    private long eventId = 0;
    private boolean persistentInDb = true;

    public RetrieveSingleEventIntentService() {
        super("RetrieveSingleEventIS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = null;

        if( intent == null ) {
            return;
        }

        Bundle b = intent.getExtras();
        if( b != null && !b.isEmpty() ){
            if( intent.hasExtra( "GEOPOSITION_LOCATION" ) ) {
                location = b.getParcelable( "GEOPOSITION_LOCATION" );
            }
            if( intent.hasExtra( "EVENT_ID") ) {
                eventId = b.getLong( "EVENT_ID" );
            }
            if( intent.hasExtra( "IS_EVENT_PERSISTENT_IN_DB") ) {
                persistentInDb = b.getBoolean( "IS_EVENT_PERSISTENT_IN_DB" );
            }
        }

        Event event = null;
        // The database check comes first, so a stored event is returned without any network call.
        if( !EventUtils.isEventInDb( eventId, this ) ) {
            String userToken = UserManager.getTokenId( this );

            // Without a token or a connection, event stays null and the error message is posted.
            if( userToken != null  && ConnectivityUtils.isConnected( this ) ){
                NetworkRequest retrieveSingleEventRequest = ApiRequestFactory.retrieveEventRequest( userToken, eventId, location );

                try{
                    String retrievedEventData = HttpRequestSender.sendRequest(retrieveSingleEventRequest, this);

                    event = ResponseParser.parseEvent(retrievedEventData);

                    // The flag from the extras is passed through to addSingleEvent. A null parse
                    // result is skipped inside saveEventToDb.
                    saveEventToDb( event, persistentInDb, this );

                } catch( GenericNetworkException | MalformedContentException | ResponseErrorException | NullResponseErrorException e ){
                    // After any caught failure, event stays null and the error message is posted
                    // with eventId.
                    ThrowableExtension.printStackTrace( e );
                }
            }
        } else {
            event = EventUtils.loadEventFromDb( eventId, this );
        }

        postSingleEventResult( event );
    }

    private void postSingleEventResult( Event event ) {
        final EventBus eventBus = EventBus.getDefault();
        if( eventBus != null ) {
            if( event != null ) {
                eventBus.post( new SingleEventRetrievedEventMessage( event ) );
            } else {
                eventBus.post( new SingleEventRetrievedErrorMessage( eventId ) );
            }
        }
    }

    /**
     * Each getHelper call is paired with releaseHelper, which keeps OrmLite's reference-counted
     * helper balanced.
     */
    private static void saveEventToDb( Event event, boolean persistentInDb, Context context ) {
        if( event != null ) {
            OpenHelperManager.getHelper(context, DatabaseHelper.class).addSingleEvent( event, persistentInDb );
            OpenHelperManager.releaseHelper();
        }
    }
}
