/*
 * Sends a like or unlike for one event taken from the intent extras. If sending fails, the request
 * is handed to NetworkRequestStore. onHandleIntent resets the event ID and like flag, reads the
 * extras, builds the request with ApiRequestFactory and the session token, and sends it with
 * HttpRequestSender; the response is not used.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.renvilia.spotlime.manager.NetworkRequestStore;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;

public class LikeEventIntentService extends IntentService {
    private long eventId = 0;
    private boolean isLike = false;


    public LikeEventIntentService() {
        super("LikeEventIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = null;
        // Reset on every intent so an ID or flag read by an earlier intent on this instance cannot
        // leak into this request.
        eventId = 0;
        isLike = false;
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty()) { // Ensures that mandatory parameters have been passed
            if (intent.hasExtra("GEOPOSITION_LOCATION")) {
                location = bundle.getParcelable("GEOPOSITION_LOCATION");
            }
            if (intent.hasExtra("EVENT_ID")) {
                eventId = bundle.getLong("EVENT_ID");
            }
            if (intent.hasExtra("IS_LIKE_EVENT")) {
                // When IS_LIKE_EVENT is absent the flag stays false, so the request is sent with
                // isLike false.
                isLike = bundle.getBoolean("IS_LIKE_EVENT");
            }
        }
        // Only positive IDs are sent. A missing EVENT_ID leaves 0, and 0 or negative values skip
        // the request entirely.
        if (eventId > 0L) { // If here all the mandatory fields have been passed
            String sessionToken = UserManager.getTokenId(this);
            NetworkRequest networkRequest = ApiRequestFactory.likeEventRequest(eventId, sessionToken, isLike, location);
            try {
                String response = HttpRequestSender.sendRequest(networkRequest, this);
            } catch (GenResponseErrorException | GenericNetworkException | NullResponseErrorException | MalformedContentException e) {
                notifyLikeFailed(networkRequest);
                e.printStackTrace();
            }
        }
    }

    private void notifyLikeFailed(NetworkRequest networkRequest) {
        NetworkRequestStore.queueRequest(networkRequest, this);
    }
}
