/*
 * Covers app behaviour driven by the system rather than by taps: a crash on a maps render thread,
 * an upgrade that opens the migration page, requests queued while offline, push registration and
 * delivery, the start-up purge of old likes, and share links. Most tests open a session through
 * openHome, then trigger the system event directly. They use Robolectric shadows for the web view
 * and the stub backend for server-side checks. The like test moves Joda time with an offset and
 * restores the system clock before going on.
 */
package com.renvilia.spotlime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renvilia.spotlime.activity.ClientFilterActivity;
import com.renvilia.spotlime.activity.EventMapActivity;
import com.renvilia.spotlime.activity.MigrationWebViewActivity;
import com.renvilia.spotlime.activity.SingleEventActivity;
import com.renvilia.spotlime.activity.SplashActivity;
import com.renvilia.spotlime.manager.EventLikeManager;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.NetworkRequestStore;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.push.GcmActivity;
import com.renvilia.spotlime.push.GcmPreferences;
import com.renvilia.spotlime.utils.WebAppInterfaceJavascript;

import org.joda.time.DateTimeUtils;
import org.junit.Test;

import java.time.LocalDate;

import backend.StubBackend;

public class SystemJobsTest extends AppTestBase {

    /**
     * Reads the text of a view found by id. The cast throws if the id names something other than a
     * TextView.
     */
    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void mapsCrashOnTheGlThreadClosesTheMap() throws Exception {
        openHome("Milano");
        host.tap("Mostra categorie");
        host.tap("Oggi");
        host.tap("toolbar_iv_right_icon");
        assertScreen(EventMapActivity.class);

        // Builds a thread whose name and single stack frame look like a maps renderer failure. The
        // test then expects the app to leave the map and land on the client filter screen rather
        // than crash.
        Thread gl = new Thread(new Runnable() {
            @Override
            public void run() {
                NullPointerException npe = new NullPointerException();
                npe.setStackTrace(new StackTraceElement[]{
                        new StackTraceElement("com.google.android.gms.maps.internal.MapRenderer", "onDrawFrame", null, -1)});
                throw npe;
            }
        }, "GLThread 7");
        gl.start();
        // Joining first ensures the uncaught exception has been raised before the host settles.
        gl.join();
        host.settle(30000);
        assertScreen(ClientFilterActivity.class);
    }

    @Test
    public void upgradeWithoutAnAccountOpensTheMigrationPage() {
        host.upgrade();
        assertScreen(MigrationWebViewActivity.class);
        assertEquals("file:///android_asset/web_pages/migration.html",
                shadowOf((WebView) host.find("webview")).getLastLoadedUrl());
        host.tap("iv_migration_activity_close_icon");
        // Closing the page leaves no current activity.
        assertNull(host.current());

        // The old web app hands over its user, empty fields and all, and the page closes.
        host.upgrade();
        ((WebAppInterfaceJavascript) shadowOf((WebView) host.find("webview")).getJavascriptInterface("Android"))
                .retrieveUser("{\"userId\":7,\"tokenId\":\"migrated-token\",\"email\":null}");
        host.settle(30000);
        assertNull(host.current());
        // No activity is left, so the migrated token is read through the application.
        assertEquals("migrated-token", UserManager.getTokenId(host.getApplication()));
    }

    @Test
    public void eventViewedOfflineIsSentWhenTheNetworkReturns() {
        openHome("Milano");
        // With the network off, opening an event queues exactly one request instead of sending it.
        host.network(false);

        host.tap("Aperitivo al Circolo");
        assertScreen(SingleEventActivity.class);
        assertEquals(1, NetworkRequestStore.getPendingRequests(host.getApplication()).size());

        host.network(true);
        // The queue must already be empty right after the network returns, since nothing is
        // settled in between.
        assertTrue(NetworkRequestStore.getPendingRequests(host.getApplication()).isEmpty());
    }

    @Test
    public void pushTokenIsSentAndThePushDialogOpensItsEvent() {
        openHome("Milano");
        Application app = host.getApplication();
        String pushToken = GcmPreferences.getSavedToken(app);
        assertNotNull(pushToken);
        // The stub backend holds the same device token under this user's session token, which
        // shows registration reached the server.
        assertEquals(pushToken, StubBackend.deviceToken(UserManager.getTokenId(app)));

        Bundle push = new Bundle();
        push.putString("message", "Stasera il quartetto d'archi");
        push.putString("event_id", "103");
        // Delivers the push straight to the app under the configured sender id. Event id 103 is
        // the event the dialog's button opens.
        assertTrue(GoogleCloudMessaging.deliver(app, GcmPreferences.getSenderId(), push));
        host.settle(30000);
        assertScreen(GcmActivity.class);
        assertNotNull(host.find("Stasera il quartetto d'archi"));
        host.tap("Vedi");
        assertScreen(SingleEventActivity.class);
        assertEquals("Concerto: Quartetto d'archi", text("tv_event_general_title"));
    }

    @Test
    public void nextStartPurgesLikesOlderThanAWeek() {
        openHome("Milano");
        Application app = host.getApplication();
        Event aperitivo = EventUtils.loadEventFromDb(101, app);
        Event mostra = EventUtils.loadEventFromDb(102, app);
        // Shifts Joda's clock back eight days, 8 × 86,400,000 = 691,200,000 ms, so the first like
        // is stored as older than a week. The system clock is restored before the second like, so
        // that like carries the current time.
        DateTimeUtils.setCurrentMillisOffset(-8L * 24 * 60 * 60 * 1000);
        EventLikeManager.saveEventLike(aperitivo, true, app);
        DateTimeUtils.setCurrentMillisSystem();
        EventLikeManager.saveEventLike(mostra, true, app);

        // Restarting from the splash screen runs the purge: the eight-day-old like is gone and the
        // fresh one stays.
        host.start(new Intent(app, SplashActivity.class));
        assertFalse(EventLikeManager.isEventLiked(aperitivo, app));
        assertTrue(EventLikeManager.isEventLiked(mostra, app));
    }

    @Test
    public void shareLinksOpenTheirEvent() {
        openHome("Milano");
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sharelink.example/event/103")));
        assertScreen(SingleEventActivity.class);
        assertEquals("Concerto: Quartetto d'archi", text("tv_event_general_title"));

        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://www.sharelink.example/event/milano/" + LocalDate.now() + "/Mostra+Milano+di+notte")));
        assertScreen(SingleEventActivity.class);
        assertEquals("Mostra: Milano di notte", text("tv_event_general_title"));
    }
}
