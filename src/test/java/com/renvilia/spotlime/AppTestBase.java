package com.renvilia.spotlime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renvilia.host.AppHost;
import com.renvilia.spotlime.activity.EventActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.StubBackend;

/**
 * Job tests drive the app as a user does, through the host, on a phone set to Italian, against the backend stand-in
 * with its seed data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public abstract class AppTestBase {

    protected AppHost host;

    @Before
    public void startApp() throws Exception {
        StubBackend.start();
        StubBackend.reset();
        // A new process: the event an earlier test opened from a link is not kept for the home list.
        EventActivity.setHomeTopEvent(null);
        host = new AppHost();
    }

    @After
    public void endApp() {
        // The bus outlives the run: screens left on it would answer the messages of the next test.
        host.end();
        System.clearProperty("facebook.userId");
    }

    /** On the login screen: Facebook sign-in as the identity with this id, which the device now has. */
    protected void signInWithFacebook(String facebookId) {
        System.setProperty("facebook.userId", facebookId);
        host.tap("bt_custom_fb_button");
        host.tap("tv_fb_popup_link");
    }

    /** From the launcher: the location permission, then the town; ends on the home list of that town. */
    protected Activity openHome(String town) {
        host.launch();
        host.tap("request");
        host.answerPermissions(true);
        host.tap(town);
        return host.current();
    }

    /** The device's location, as its GPS reports it. */
    protected void deviceAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Scrolls the screen down, then up, until the view with this id or text shows, as a user looks for it. */
    protected void scrollTo(String target) {
        for (boolean down : new boolean[]{true, false}) {
            try {
                while (host.find(target) == null) {
                    host.scroll(down);
                }
                return;
            } catch (IllegalArgumentException endOfScreen) {
                // Nothing more to scroll this way.
            }
        }
        throw new AssertionError("\"" + target + "\" shows nowhere on " + host.current());
    }

    protected void assertScreen(Class<? extends Activity> expected) {
        assertEquals(expected, host.current() == null ? null : host.current().getClass());
    }
}
