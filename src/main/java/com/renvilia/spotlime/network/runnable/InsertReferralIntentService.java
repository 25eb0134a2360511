package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.renvilia.spotlime.events.InsertReferralErrorMessage;
import com.renvilia.spotlime.events.InsertReferralEventMessage;
import com.renvilia.spotlime.manager.ReferralPreferences;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;

import org.greenrobot.eventbus.EventBus;

/**
 * This intent service tries to post the referral to the server. If the operation succeeds, it
 * signals the referral has been inserted, otherwise it posts an error message.
 */
public class InsertReferralIntentService extends IntentService {

    /**
     * Constructor required by every sub-class of {@code IntentService}.
     */
    public InsertReferralIntentService() {
        super("InsertReferralIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        Location location = null;
        String referredNickname = null;
        if (bundle != null && !bundle.isEmpty()) {
            if (intent.hasExtra("GEOPOSITION_LOCATION")) {
                location = bundle.getParcelable("GEOPOSITION_LOCATION");
            }
            if (intent.hasExtra("REFERRED_NICKNAME")) {
                referredNickname = bundle.getString("REFERRED_NICKNAME");
            }
        }
        // The token is read even when no nickname was passed.
        final String tokenId = UserManager.getTokenId(this);
        // A null or empty nickname never reaches the network. Listeners get the empty-referral
        // message instead.
        if (referredNickname != null && !referredNickname.isEmpty()) {
            NetworkRequest networkRequest = ApiRequestFactory.insertReferralRequest(tokenId, referredNickname, location);
            try {
                String response = HttpRequestSender.sendRequest(networkRequest, this);
                // Only an exact "{}" body counts as success. Any other body posts no message at
                // all.
                if (response.equals("{}")) {
                    onReferralInserted();
                }
            } catch (GenResponseErrorException e) {
                postReferralServerError(networkRequest, e);
                e.printStackTrace();
            } catch (GenericNetworkException | MalformedContentException e) {
                postReferralNetworkError();
                e.printStackTrace();
            } catch (NullResponseErrorException e) {
                onReferralInserted();
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            postReferralEmpty();
        }
    }


    /**
     * Post an event letting listeners know an empty referral has been attempted. Only parties
     * interested in retrieving this event can register to the EventBus and receive it.
     */
    private void postReferralEmpty() {
        EventBus.getDefault()
                .post(new InsertReferralErrorMessage(false, true, null));
    }


    /**
     * Posts the same flags as postReferralEmpty. Listeners receive identical messages for an empty
     * nickname and a network or malformed-content failure.
     */
    private void postReferralNetworkError() {
        EventBus.getDefault()
                .post(new InsertReferralErrorMessage(false, true, null));
    }


    /**
     * Post an event letting listeners know the referral has not been properly inserted, due to a
     * server error, a generic one, or with additional information about the error that has occurred.
     *
     * @param networkRequest The {@link com.renvilia.spotlime.model.NetworkRequest} object that
     *                       generated the error.
     * @param exception      A {@link com.renvilia.spotlime.network.exception.GenResponseErrorException}
     *                       that has been raised by the server and that could contain information
     *                       useful to solve the cause of the error.
     */
    private void postReferralServerError(NetworkRequest networkRequest, GenResponseErrorException exception) {
        // Without an exception the server-error flag is still set, just with no error details.
        InsertReferralErrorMessage insertReferralErrorMessage = exception != null
                ? new InsertReferralErrorMessage(true, false, exception.getError())
                : new InsertReferralErrorMessage(true, false, null);
        EventBus.getDefault()
                .post(insertReferralErrorMessage);

    }


    /**
     * Actions to be performed when a referral has successfully been inserted into the server.
     * They are also performed when the server returned a null response. This is the procedure
     * followed:
     * <br><br>
     * * Set a {@code SharedPreferences} entry signalling the referral has been inserted;<br>
     * * Set a {@code SharedPreferences} entry signalling the welcome message should be displayed
     * just this time;<br>
     * * Send an event signalling the referral has been inserted.
     */
    private void onReferralInserted() {
        EventBus eventBus = EventBus.getDefault();
        // Both preferences are written before the event is posted. Subscribers reading them on
        // receipt therefore see the referral already marked.
        ReferralPreferences.markReferralSet(this);
        ReferralPreferences.markReferralFirstTime(this);
        eventBus.post(new InsertReferralEventMessage(true));
    }

}
