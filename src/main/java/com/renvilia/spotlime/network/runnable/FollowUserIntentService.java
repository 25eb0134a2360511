/*
 * Sends a follow or unfollow request for one user, identified by an app user ID or a Facebook ID
 * from the intent extras, and reports the outcome on the default EventBus. onHandleIntent reads
 * the extras, builds the request through ApiRequestFactory with the session token, sends it with
 * HttpRequestSender and parses the reply into a SocialUser. Success posts a SocialUserStatusEvent
 * and failure a SocialUserEvent; both carry the socialFollow flag held in the field that the post
 * methods read.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.renvilia.spotlime.events.SocialUserEvent;
import com.renvilia.spotlime.events.SocialUserStatusEvent;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.SocialUser;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.parsing.ResponseParser;

import org.greenrobot.eventbus.EventBus;

public class FollowUserIntentService extends IntentService {

    /**
     * Boxed, so null marks an absent USER_SOCIAL_FOLLOW extra. It is reset at the start of each
     * intent and must be set before either post method runs.
     */
    private Boolean socialFollow;

    public FollowUserIntentService() {
        super("FollowUserIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        socialFollow = null;
        Bundle bundle = intent != null ? intent.getExtras() : null;
        Location location;
        Long userId, facebookId;
        if (bundle != null && !bundle.isEmpty()) {
            location = intent.hasExtra("GEOPOSITION_LOCATION") ? (Location) bundle.getParcelable("GEOPOSITION_LOCATION") : null;
            // Boxed Long: null when the extra is absent, so an explicit 0 stays distinct from a
            // missing ID.
            userId = intent.hasExtra("USER_ID") ? bundle.getLong("USER_ID") : null;
            facebookId = intent.hasExtra("FACEBOOK_ID") ? bundle.getLong("FACEBOOK_ID") : null;
            if (intent.hasExtra("USER_SOCIAL_FOLLOW")) {
                socialFollow = bundle.getBoolean("USER_SOCIAL_FOLLOW");
            }
        } else {
            location = null;
            userId = null;
            facebookId = null;
        }

        // Needs at least one ID and the follow flag; otherwise nothing is sent and no event is
        // posted.
        if ((userId != null || facebookId != null) && socialFollow != null) {
            NetworkRequest networkRequest;
            String sessionToken = UserManager.getTokenId(this);
            // The user ID takes precedence. For example, with USER_ID 5 and FACEBOOK_ID 99 the
            // request carries user ID 5 and a null Facebook ID.
            if (userId != null) {
                networkRequest = ApiRequestFactory.followUserRequest(sessionToken, location, userId, null, socialFollow);
            } else {
                networkRequest = ApiRequestFactory.followUserRequest(sessionToken, location, null, facebookId, socialFollow);
            }

            try {
                String response = HttpRequestSender.sendRequest(networkRequest, this);
                SocialUser user = ResponseParser.parseFollowedUser(response);
                postFollowSucceeded(user);
            } catch (GenericNetworkException | NullResponseErrorException | MalformedContentException | GenResponseErrorException e) {
                // Built from both IDs as received, so one of them may be null.
                SocialUser userFail = new SocialUser(userId, facebookId);
                userFail.initializeId();
                postFollowFailed(userFail);
            }

        }
    }

    private void postFollowSucceeded(SocialUser user) {
        EventBus.getDefault().post(new SocialUserStatusEvent(user, socialFollow));
    }


    private void postFollowFailed(SocialUser user) {
        EventBus.getDefault().post(new SocialUserEvent(user, socialFollow));
    }
}
