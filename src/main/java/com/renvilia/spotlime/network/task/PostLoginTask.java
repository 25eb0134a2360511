/*
 * Runs a login request built by a subclass and parses the user. For a user not yet marked as
 * logged in locally, it stores that user, and when the token differs from the stored one it first
 * refreshes the local reserved events and accrued spotcoins from the server. The result is true
 * only on that not-yet-logged path with no thrown error, and a user already logged in gives false.
 * On a true result the UI thread refreshes the device token, resets the language and fires the
 * registration conversion and tracking events. Errors go through the superclass dialog path.
 */
package com.renvilia.spotlime.network.task;

import android.location.Location;

import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.activity.NetworkBindedActivity;
import com.renvilia.spotlime.manager.LanguageManager;
import com.renvilia.spotlime.manager.ReservationDatabase;
import com.renvilia.spotlime.manager.SpotcoinManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.parsing.ResponseParser;

import java.lang.ref.WeakReference;

public abstract class PostLoginTask extends ErrorHandlingProgressAsyncTask<Void, NetworkRequest, Boolean> {

    private static final String LOG_TAG = "PostLoginAsynTask";
    protected final Location location;
    /**
     * Separate weak reference typed to NetworkBindedActivity, so onPostExecute can call
     * doUpdateDeviceToken. The superclass keeps only a plain Activity reference.
     */
    private final WeakReference<NetworkBindedActivity> activityWeakReference;
    /**
     * Set from the parsed login response in doInBackground.
     */
    private User user;


    public PostLoginTask(final Location location, final NetworkBindedActivity activity) {
        super(activity);
        this.location = location;
        this.user = null;
        if (activity != null) {
            this.activityWeakReference = new WeakReference<NetworkBindedActivity>(activity);
        } else {
            this.activityWeakReference = null;
        }
    }

    /**
     * Called on the background thread at the start of doInBackground, and decides the endpoint and
     * payload of the login call.
     */
    protected abstract NetworkRequest buildLoginNetworkRequest();

    @Override
    protected Boolean doInBackground(final Void... params) {

        boolean isUserValid = false;

        final NetworkRequest request = this.buildLoginNetworkRequest();
        try {
            String response = null;
            try {
                // A NullResponseErrorException here is swallowed and the null response is passed
                // to the parser. Other send errors jump to the outer catch.
                response = HttpRequestSender.sendRequest(request, getContext());
            } catch (final NullResponseErrorException e) {
                response = null;
                ThrowableExtension.printStackTrace(e);
            }
            this.user = ResponseParser.parseUser(response);
            // Checked before saveUser below, so it reflects the stored state from before this
            // login.
            final boolean userAlreadyLogged = UserManager.isLogged(super.getContext());
            if (!userAlreadyLogged) {
                // Compares the new token with the stored one. Only a change triggers the
                // reservation and spotcoin downloads.
                final boolean userTokenChanged = UserManager.isTokenChanged(getContext(), user.getTokenId());
                if (userTokenChanged) {
                    final NetworkRequest reservationsRequest = ApiRequestFactory.retrieveReservationsRequest(user.getTokenId(), location);
                    String reservationsResponse = null;
                    try {
                        reservationsResponse = HttpRequestSender.sendRequest(reservationsRequest, getContext());
                    } catch (final NullResponseErrorException ex) {
                        reservationsResponse = null;
                    }
                    // A null reservations body skips the replacement, leaving the stored reserved
                    // events as they were.
                    if (reservationsResponse != null) {
                        ReservationDatabase.replaceReservedEvents(ResponseParser.parseReservedEvents(reservationsResponse), getContext());
                    }

                    // Spotcoin accruals are fetched the same way, and a null body skips the save.
                    final NetworkRequest sconsRequest = ApiRequestFactory.retrieveUserSpotcoinsAccrualsRequest(user.getTokenId(), location);
                    String consResponse = null;
                    try {
                        consResponse = HttpRequestSender.sendRequest(sconsRequest, getContext());
                    } catch (final NullResponseErrorException ex) {
                        //THIS ERROR IS MANAGED LOCALLY WITHOUT PASSING IT AS A BLOCKER
                        consResponse = null;
                    }
                    if (consResponse != null) {
                        SpotcoinManager.saveAccruedSpotcoins(ResponseParser.parseSpotcointPockets(consResponse), getContext());
                    }

                    // The raw login response string is what gets stored, and in this branch only
                    // after both refresh attempts.
                    UserManager.saveUser(response, getContext());
                } else {
                    UserManager.saveUser(response, getContext());
                }

                isUserValid = true;
            } else {
                isUserValid = false;
            }

        } catch (final GenericNetworkException | MalformedContentException | ResponseErrorException e) {
            // Any of the three failures shows a dialog if reporting is enabled and makes the
            // result false. Data already saved earlier in the try stays saved.
            super.doNotifyError(e);
            ThrowableExtension.printStackTrace(e);
            isUserValid = false;
        }

        return isUserValid;

    }


    @Override
    protected void onPostExecute(final Boolean isExpectedUser) {
        // Only a true result with a stored activity reference triggers the follow-up. The tracking
        // calls still run if the weakly held activity was collected.
        if (isExpectedUser && this.activityWeakReference != null) {

            // Updates the device token once the user is logged in
            final NetworkBindedActivity activity = this.activityWeakReference.get();
            if (activity != null) {
                activity.doUpdateDeviceToken();
            }
            LanguageManager.resetLanguage(activity);

            //WE FIRE GOOGLE CONVERSION TRACKING: REGISTRATION COMPLETED
            AdWordsConversionReporter.reportWithConversionId(getContext(), "CONVERSION_ID_PLACEHOLDER", "CONVERSION_LABEL_PLACEHOLDER", "3.00", true);

            //WE FIRE THE APPSFLYER EVENT: REGISTRATION COMPLETE
            AppsFlyerLib.getInstance().trackEvent(getContext().getApplicationContext(), "registration", null);
        }

        // super hides progress and clears isWorking after the follow-up calls.
        super.onPostExecute(isExpectedUser);
    }



}
