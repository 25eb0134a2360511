/*
 * Fetches the user's spotcoin accruals and user data on the IntentService worker thread, one
 * intent at a time. The location comes from the optional "GEOPOSITION_LOCATION" extra, and the
 * stored token decides whether anything is sent. A single raw response is parsed twice, into
 * spotcoin pockets and into a user. The pockets are always saved and the user only when parsed,
 * then a login-state change is tracked and a sync event is posted. Network, content and response
 * errors are printed, and only after they reach the failure handler.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.events.EmptyEventTwo;
import com.renvilia.spotlime.manager.SpotcoinManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.SpotcointPocket;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.parsing.ResponseParser;

import org.greenrobot.eventbus.EventBus;

/**
 * Responsible for retrieving user's spotcoins
 */
public class SpotcoinIntentService extends IntentService {

    public SpotcoinIntentService() {
        super("SpotcoinIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null){
            Location location = null;

            final Bundle extras = intent.getExtras();
            // The location stays null when there are no extras or the key is absent, and that null
            // is passed to the request factory as is.
            if (extras != null && !extras.isEmpty()) {
                if (intent.hasExtra("GEOPOSITION_LOCATION")) {
                    location = extras.getParcelable("GEOPOSITION_LOCATION");
                }
            }

            User user = null;
            final String tokenId = UserManager.getTokenId(this);
            // Read before the response is saved, so it can be compared with the state after
            // saving.
            final boolean wasLogged = UserManager.isLogged(this);

            // Without a token no request is sent and no sync event is posted.
            if (tokenId != null) {
                // request creation
                final NetworkRequest request = ApiRequestFactory.retrieveUserSpotcoinsAccrualsRequest(tokenId, location);

                try {
                    // request sending
                    final String rawApiResponse = HttpRequestSender.sendRequest(request, this);

                    // response parsing
                    final SpotcointPocket[] spotcointPockets = ResponseParser.parseSpotcointPockets(rawApiResponse);
                    // Pockets and user come from the same raw response, so one network call fills
                    // both.
                    user = ResponseParser.parseUser(rawApiResponse);

                    // Runs before the user null check, so pockets are saved even when no user
                    // could be parsed.
                    SpotcoinManager.saveAccruedSpotcoins(spotcointPockets, this);

                    if (user != null) {
                        // response saving
                        UserManager.saveUserWithToken(rawApiResponse, this);

                        // if changed -> track
                        final boolean isLogged = UserManager.isLogged(this);
                        // Only a flip in either direction is tracked. For example, false before
                        // and true after sends "unloggedTOlogged".
                        if (isLogged != wasLogged) {
                            trackLoginStateChange(tokenId, wasLogged, isLogged);
                        }
                    }

                    // notifies actors that user has been synced
                    postUserSyncedEvent();

                } catch (GenericNetworkException e) {
                    handleRequestFailure(request);
                    ThrowableExtension.printStackTrace(e);
                } catch (MalformedContentException e) {
                    handleRequestFailure(request);
                    ThrowableExtension.printStackTrace(e);
                } catch (ResponseErrorException e) {
                    handleRequestFailure(request);
                    ThrowableExtension.printStackTrace(e);
                } catch (NullResponseErrorException e) {
                    // This exception is only printed and does not reach handleRequestFailure,
                    // unlike the three above.
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    private void handleRequestFailure(NetworkRequest errorRequest) {
    }

    private void postUserSyncedEvent() {
        EventBus.getDefault().post(new EmptyEventTwo());
    }

    /**
     * Repeats the change check, so a call with equal flags sends nothing. Any change other than
     * false to true counts as "loggedTOunlogged", and the label is empty.
     */
    private void trackLoginStateChange(String token, boolean wasLogged, boolean isLogged) {
        if (isLogged != wasLogged) {
            final String eventCategory = "synchronizeUser";
            String eventAction;
            String eventLabel = "";

            if (!wasLogged && isLogged) {
                eventAction = "unloggedTOlogged";
            } else {
                eventAction = "loggedTOunlogged";
            }

            sendAnalyticsEvent(eventCategory, eventAction, eventLabel);
        }
    }


    /**
     * The cast requires the running Application to be SpotlimeApp, whose global tracker sends the
     * hit.
     */
    private void sendAnalyticsEvent(String eventCategory, String eventAction, String eventLabel){
        // Build and send an Event.
        ((SpotlimeApp) getApplication()).getGlobalTracker().send(new HitBuilders.EventBuilder()
                .setCategory(eventCategory)
                .setAction(eventAction)
                .setLabel(eventLabel)
                .build());
    }
}
