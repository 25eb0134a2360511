/*
 * Drives a signed-in user through the following screens in one session: sign in with Facebook from
 * the home drawer, unfollow one user from a profile detail, follow all Facebook friends from the
 * suggestion list, then open an event's attendee list. Each step checks the visible screen. Where
 * following changes, the test also reads the followed list back from the server through
 * followedOnServer, so the UI and the stored state are checked against each other. The steps must
 * run in this order, because the later checks assume the unfollow and the follow-all have already
 * happened.
 */
package com.renvilia.spotlime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvilia.spotlime.activity.FollowingActivity;
import com.renvilia.spotlime.activity.HomeActivity;
import com.renvilia.spotlime.activity.SingleEventActivity;
import com.renvilia.spotlime.activity.SocialProfileDetailActivity;
import com.renvilia.spotlime.activity.SocialUserListActivity;
import com.renvilia.spotlime.manager.UserManager;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class SocialJobsTest extends AppTestBase {

    /** The users the signed-in user follows, as the server keeps them. */
    private String followedOnServer() throws Exception {
        // Posts the current user's token as a JSON body and returns the raw response text. The
        // test matches names against this text with contains rather than parsing it.
        HttpURLConnection call = (HttpURLConnection) new URL("https://secure.example/api/retrieveFollowedUsers").openConnection();
        call.setDoOutput(true);
        // Turning on output makes the connection send a POST. The token is read from whatever
        // activity is on screen, so this call needs a signed-in session to be open.
        call.getOutputStream().write(("{\"tokenId\":\"" + UserManager.getTokenId(host.current()) + "\"}").getBytes("UTF-8"));
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token. An empty body makes next() throw.
        return new Scanner(call.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void followingFacebookFriendsAndProfileDetail() throws Exception {
        openHome("Milano");
        host.tap("toolbar_iv_left_icon");
        host.tap("tv_drawer_login");
        signInWithFacebook("1001");
        host.tap("toolbar_iv_left_icon");
        host.tap("Seguiti");
        assertScreen(FollowingActivity.class);
        assertNotNull(host.find("Paolo Gallo"));

        // Unfollow from the profile detail: the result goes back to the list and to the server.
        host.tap("Giulia Bianchi");
        assertScreen(SocialProfileDetailActivity.class);
        assertNotNull(host.find("Bianchi"));
        host.tap("social_profile_detail_unfollow_button");
        host.back();
        assertScreen(FollowingActivity.class);
        // A view with the not-following label id appears once the unfollow made on the detail
        // screen reaches the list.
        assertNotNull(host.find("row_following_false_label"));
        assertTrue(!followedOnServer().contains("Giulia Bianchi"));

        // Facebook friends: follow them all, back on the reloaded list.
        host.tap("Trova i tuoi amici di Facebook");
        assertScreen(SocialUserListActivity.class);
        assertNotNull(host.find("Anna"));
        host.tap("Segui tutti");
        assertScreen(FollowingActivity.class);
        assertNotNull(host.find("Anna Neri"));
        // No not-following label is left, because follow-all also re-followed the user unfollowed
        // above. The server check below confirms this.
        assertNull(host.find("row_following_false_label"));
        String followed = followedOnServer();
        assertTrue(followed, followed.contains("Anna Neri") && followed.contains("Giulia Bianchi") && followed.contains("Paolo Gallo"));

        // Who goes to an event: Giulia is followed now, Luca not yet.
        host.back();
        assertScreen(HomeActivity.class);
        host.tap("Aperitivo al Circolo");
        assertScreen(SingleEventActivity.class);
        scrollTo("social_box_view_all_button");
        host.tap("social_box_view_all_button");
        assertScreen(SocialUserListActivity.class);
        // Only the first follow label found is read. It must still offer to follow, since an
        // attendee who is not yet followed is listed here.
        assertEquals("Segui", ((android.widget.TextView) host.find("cell_social_user_follow_label")).getText().toString());
        assertNotNull(host.find("Verdi"));
    }
}
