/*
 * Drives the event-detail jobs: a like that needs a login, the social box, the venue map, links in
 * the description, sharing through the chooser after the storage permission, and the handoff to
 * the maps app. logInFromDialog finishes the login that a gated action asks for, as the seeded
 * e-mail user.
 */
package com.renvilia.spotlime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.renvilia.spotlime.activity.FollowLinkActivity;
import com.renvilia.spotlime.activity.LoginActivity;
import com.renvilia.spotlime.activity.MapActivity;
import com.renvilia.spotlime.activity.SingleEventActivity;
import com.renvilia.spotlime.activity.SocialUserListActivity;

import org.junit.Test;

import java.io.File;

public class EventJobsTest extends AppTestBase {

    /** The login dialog's button, then the e-mail login as Mario. */
    private void logInFromDialog() {
        host.tap("bt_panel_q_1_ok_button");
        assertScreen(LoginActivity.class);
        host.tap("bt_login_native");
        host.type("tv_login_form_email", "mario.rossi@example.com");
        host.type("tv_login_form_password", "mario123");
        // The login button is found by its id here, not by its label.
        host.tap("i_native_login_login_button");
    }

    @Test
    public void eventDetailLikeSocialBoxMapAndLinks() {
        openHome("Milano");
        host.tap("Aperitivo al Circolo");
        assertScreen(SingleEventActivity.class);

        // Liking needs a user: the login dialog, then back on the event, logged in.
        scrollTo("iv_like");
        host.tap("iv_like");
        logInFromDialog();
        // After the login the app comes back to the same event, so the like can be tried again.
        assertScreen(SingleEventActivity.class);
        // The social box lists another seeded user who is going.
        assertNotNull(host.find("Ci va Giulia"));
        host.tap("iv_like");
        assertNotNull(host.find("tv_social_thank_you"));

        scrollTo("social_box_view_all_button");
        host.tap("social_box_view_all_button");
        assertScreen(SocialUserListActivity.class);
        assertNotNull(host.find("Giulia"));
        assertNotNull(host.find("Luca"));
        host.back();

        scrollTo("ll_map_box_details");
        host.tap("ll_map_box_details");
        assertScreen(MapActivity.class);
        host.tap("iv_map_activity_close_icon");
        assertScreen(SingleEventActivity.class);

        // A web address in the details opens in the app's own link viewer.
        scrollTo("tv_event_general_details_description");
        // The address is tapped as text inside the description, where it shows as a link.
        host.tap("https://www.circolomagenta.example/menu");
        assertScreen(FollowLinkActivity.class);
        // The viewer receives the address in its WEBPAGE_URL extra.
        assertEquals("https://www.circolomagenta.example/menu", host.current().getIntent().getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void shareEventThroughTheChooser() {
        openHome("Milano");
        host.tap("Aperitivo al Circolo");

        host.tap("toolbar_iv_right_icon_share");
        // A refusal asks no more until the next tap.
        host.answerPermissions(false);
        // After a refusal no permission request is pending.
        assertNull(host.pendingPermissions());
        host.tap("toolbar_iv_right_icon_share");
        // Asking again on the next tap shows that the refusal was not remembered.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, host.pendingPermissions()[0]);
        host.answerPermissions(true);
        // Once granted, the picture to share is written to a hidden folder on external storage;
        // exactly one file is expected.
        File[] pictures = new File(Environment.getExternalStorageDirectory(), ".SpotlimeShare").listFiles();
        assertEquals(1, pictures.length);

        host.tap("Messaggi");
        Intent sent = host.otherApp();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Picking Messaggi targets the system messaging app's package directly.
        assertEquals("com.android.mms", sent.getComponent().getPackageName());
        // The shared text carries the event's share link.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.sharelink.example/event/101"));
    }

    @Test
    public void venueMapOpensTheMapsApp() {
        openHome("Milano");
        host.tap("Aperitivo al Circolo");
        scrollTo("ll_map_box_details");
        host.tap("ll_map_box_details");
        assertScreen(MapActivity.class);
        // The venue's marker (the stand-in map shows it as its position).
        assertNotNull(host.find("45.46550, 9.17800"));

        host.tap("Apri in Mappe");
        Intent view = host.otherApp();
        // The intent is aimed at the maps app's package, not at a chooser.
        assertEquals("com.google.android.apps.maps", view.getPackage());
        // In the geo URI the coordinates lose their trailing zeros (45.46550 becomes 45.4655), the
        // q label is URL-encoded (comma as %2C, space as %20) and the zoom is fixed at 16.
        assertEquals("geo:45.4655,9.178?q=45.4655%2C9.178(Circolo%20Magenta)&z=16", view.getDataString());
    }
}
