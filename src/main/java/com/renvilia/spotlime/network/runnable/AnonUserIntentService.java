/*
 * Creates an anonymous user in two server round trips on the IntentService worker thread. A
 * challenge request returns a nonce, and the nonce plus an optional location go into the
 * anonymous-user request. A parsed user is saved through UserManager and its token id is kept.
 * Network and server errors are only printed, so the service always goes on to refresh tracking
 * and post an AnonUserMessageEvent whose success flag says whether a token id was obtained.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.events.AnonUserMessageEvent;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.Nonce;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.parsing.ResponseParser;

import org.greenrobot.eventbus.EventBus;

public class AnonUserIntentService extends IntentService {

    public AnonUserIntentService() {
        super("AnonUserIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // load parameters if available
        String tokenId = null;
        Location location = null;

        // The location is optional; with no extras, both requests are built with a null location.
        Bundle extras = intent.getExtras();
        if(extras != null && !extras.isEmpty()) {

            if(intent.hasExtra("GEOPOSITION_LOCATION")) {
                location = extras.getParcelable("GEOPOSITION_LOCATION");
            }
        }

        NetworkRequest networkRequest = ApiRequestFactory.challengeRequest(location);
        try {
            // Any exception from the challenge request skips the user request entirely and leaves
            // tokenId null.
            Nonce server_nonce = ResponseParser.parseNonce(HttpRequestSender.sendRequest(networkRequest, this));
            networkRequest = ApiRequestFactory.createAnonUserRequest(server_nonce, location);

            // A 1.1 s pause separates the nonce reply from the user-creation request.
            pauseBeforeRetry();

            String response = HttpRequestSender.sendRequest(networkRequest, this);
            User parsedUser = ResponseParser.parseUser(response);

            // A body that parses to no user leaves tokenId null and saves nothing, even though no
            // exception was thrown.
            if(parsedUser != null) {
                // user saved
                UserManager.saveUser(response, this);
                tokenId = parsedUser.getTokenId();
            }

        } catch (GenericNetworkException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (MalformedContentException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (ResponseErrorException | NullResponseErrorException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Runs after failures as well; registerUserTracking reads the token id back from
        // UserManager rather than using its argument.
        registerUserTracking(tokenId);
        broadcastLoginResult(tokenId);
    }

    private void pauseBeforeRetry() {

        // short pause between the nonce request and the anonymous user request
        try {
            // An interrupt only prints the stack trace and ends the pause early, and the flow
            // continues.
            Thread.sleep(1100L);
        } catch (InterruptedException ex1) {
            ThrowableExtension.printStackTrace(ex1);
        }
    }

    private void registerUserTracking(String tokenId) {

        // Aggiorna il device token
        startService(new Intent(AnonUserIntentService.this, UpdateDeviceTokenIntentService.class));

        String scarletToken = UserManager.getTokenId(this);

        // Appsflyer
        AppsFlyerLib.getInstance().setCustomerUserId(scarletToken);

    }

    private void broadcastLoginResult(String tokenId) {
        // notify listeners
        EventBus eventBus;
        eventBus = EventBus.getDefault();
        if(eventBus != null) {
            // Success is tokenId != null, so subscribers receive false with a null token whenever
            // any step failed.
            eventBus.post(new AnonUserMessageEvent(tokenId != null, tokenId));
        }
    }

}
