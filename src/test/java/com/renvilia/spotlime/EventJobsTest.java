package com.renvilia.spotlime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.renvilia.spotlime.activity.FollowLinkActivity;
import com.renvilia.spotlime.activity.LoginActivity;
import com.renvilia.spotlime.activity.MapActivity;
import com.renvilia.spotlime.activity.SingleEventActivity;
import com.renvilia.spotlime.activity.SocialUserListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

public class EventJobsTest extends AppTestBase {

    /** Another app on the device that takes what the user sends (ACTION_SEND) or views. */
    private void installApp(String packageName, String label, String action, String type, String scheme) throws Exception {
        ShadowPackageManager packages = shadowOf(host.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        packages.addIntentFilterForActivity(component, filter);
    }

    /** The login dialog's button, then the e-mail login as Mario. */
    private void logInFromDialog() {
        host.tap("bt_panel_q_1_ok_button");
        assertScreen(LoginActivity.class);
        host.tap("bt_login_native");
        host.type("tv_login_form_email", "mario.rossi@example.com");
        host.type("tv_login_form_password", "mario123");
        host.tap("i_native_login_login_button");
    }

    @Test
    public void eventDetailLikeSocialBoxMapAndLinks() {
        openHome("Milano");
        host.tap("Aperitivo al Circolo");
        assertScreen(SingleEventActivity.class);

        // Liking needs a user: the login dialog, then back on the event, logged in.
        host.tap("iv_like");
        logInFromDialog();
        assertScreen(SingleEventActivity.class);
        assertNotNull(host.find("Ci va Giulia"));
        host.tap("iv_like");
        assertNotNull(host.find("tv_social_thank_you"));

        host.tap("social_box_view_all_button");
        assertScreen(SocialUserListActivity.class);
        assertNotNull(host.find("Giulia"));
        assertNotNull(host.find("Luca"));
        host.back();

        host.tap("ll_map_box_details");
        assertScreen(MapActivity.class);
        host.tap("iv_map_activity_close_icon");
        assertScreen(SingleEventActivity.class);

        // A web address in the details opens in the app's own link viewer.
        TextView details = (TextView) host.find("tv_event_general_details_description");
        Spanned text = (Spanned) details.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(details);
        host.settle(30000);
        assertScreen(FollowLinkActivity.class);
        assertEquals("https://www.circolomagenta.example/menu", host.current().getIntent().getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void shareEventThroughTheChooser() throws Exception {
        installApp("com.android.mms", "Messaggi", Intent.ACTION_SEND, "text/plain", null);
        openHome("Milano");
        host.tap("Aperitivo al Circolo");

        host.tap("toolbar_iv_right_icon_share");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, host.pendingPermissions()[0]);
        host.answerPermissions(true);
        File[] pictures = new File(Environment.getExternalStorageDirectory(), ".SpotlimeShare").listFiles();
        assertEquals(1, pictures.length);

        host.tap("Messaggi");
        Intent sent = host.otherApp();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.android.mms", sent.getComponent().getPackageName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.sharelink.example/event/101"));
    }

    @Test
    public void venueMapOpensTheMapsApp() throws Exception {
        installApp("com.google.android.apps.maps", "Maps", Intent.ACTION_VIEW, null, "geo");
        openHome("Milano");
        host.tap("Aperitivo al Circolo");
        host.tap("ll_map_box_details");
        assertScreen(MapActivity.class);
        // The venue's marker (the stand-in map shows it as its position).
        assertNotNull(host.find("45.46550, 9.17800"));

        host.tap("Apri in Mappe");
        Intent view = host.otherApp();
        assertEquals("com.google.android.apps.maps", view.getPackage());
        assertEquals("geo:45.4655,9.178?q=45.4655%2C9.178(Circolo%20Magenta)&z=16", view.getDataString());
    }
}
