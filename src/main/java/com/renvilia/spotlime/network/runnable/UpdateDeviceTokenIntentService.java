/*
 * Registers the device for GCM push messages and reports the token to the server and to Mixpanel.
 * Nothing runs unless the Play Services check passes. A freshly registered token is preferred, and
 * the saved one is the fallback when registration gives nothing or no GCM instance exists. A
 * non-empty token is saved when an instance exists and is then sent to the API and used to
 * identify the current user. An IOException is printed, while a NullPointerException is sent to
 * analytics with its stack trace as the label.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.manager.PlayServicesChecker;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.push.GcmPreferences;
import com.renvilia.spotlime.tracking.MixpanelTracker;
import com.renvilia.spotlime.network.request.ApiRequestFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Responsible for updating the device token of the current user
 */
public class UpdateDeviceTokenIntentService extends IntentService {

    public UpdateDeviceTokenIntentService(){
        super("UpdateDeviceTokenIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When this check fails the intent is dropped with no fallback to a saved token.
        if (PlayServicesChecker.checkPlayServicesWithAnalytics(this, getApplication())) {

            try {
                final GoogleCloudMessaging instanceID = GoogleCloudMessaging.getInstance(this);
                String token = null;

                if (instanceID != null){
                    // register can throw IOException, which jumps to the catch below and skips
                    // both server updates.
                    token = instanceID.register(GcmPreferences.getSenderId());

                    if (token == null || token.isEmpty()) {
                        // Check if a token has already been saved
                        if (GcmPreferences.isTokenSaved(this)) {
                            // retrieve the saved token
                            token = GcmPreferences.getSavedToken(this);
                        }
                    }
                } else {
                    // Check if a token has already been saved
                    if (GcmPreferences.isTokenSaved(this)) {
                        // retrieve the saved token
                        token = GcmPreferences.getSavedToken(this);
                    }
                }

                // A null or empty token means no save, no API call and no identify call.
                if (token != null) {
                    if (!token.isEmpty()) {
                        // Also true when the token came from the saved fallback, so that token is
                        // written back unchanged.
                        if (instanceID != null){
                            // Store the token received from the instance
                            GcmPreferences.saveToken(this, token);
                        }
                        // update gcm token with server
                        fetchGcmToken(token);
                        // identify the current user together with the token
                        registerTokenWithServer(token);
                    }
                }
            } catch (IOException e){
                ThrowableExtension.printStackTrace(e);
            } catch (NullPointerException npError){

                // The stack trace is written to text so that its first 200 characters can be used
                // as the event label.
                StringWriter errors = new StringWriter();
                ThrowableExtension.printStackTrace(npError, new PrintWriter(errors));

                ((SpotlimeApp) getApplication()).getGlobalTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("errore")
                        .setAction("UpdateDeviceTokenIntentService")
                        .setLabel(errors.toString().substring(0, 200))
                        .build());
            }
        }
    }

    /**
     * Sends the given token of the current user to the server
     */
    private String fetchGcmToken(String freshGcmToken) {
        // Returns the raw response, or null when sending fails.
        String rawApiResponse = null;
        // request creation
        final NetworkRequest request = ApiRequestFactory.updateDeviceTokenRequest(UserManager.getCurrentUser(this), freshGcmToken);
        try {
            rawApiResponse = HttpRequestSender.sendRequest(request, this);
        } catch (GenericNetworkException | ResponseErrorException | MalformedContentException gr) {
            // These three are printed, while NullResponseErrorException below is swallowed without
            // output.
            ThrowableExtension.printStackTrace(gr);
        } catch (NullResponseErrorException rne){
        }
        return rawApiResponse;
    }

    /**
     * Identifies the current user together with the given token
     */
    private void registerTokenWithServer(String freshGcmToken){
        // Reads the current user at call time, the same source used for the update request.
        MixpanelTracker.identifyUserAndFlush(this, UserManager.getCurrentUser(this), freshGcmToken);
    }
}
