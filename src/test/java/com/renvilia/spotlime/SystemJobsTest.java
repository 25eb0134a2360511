package com.renvilia.spotlime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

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

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.LocalDate;

import backend.StubBackend;

public class SystemJobsTest extends AppTestBase {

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
        gl.join();
        host.settle(30000);
        assertScreen(ClientFilterActivity.class);
    }

    @Test
    public void upgradeWithoutAnAccountOpensTheMigrationPage() {
        Application app = host.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        host.settle(30000);
        assertScreen(MigrationWebViewActivity.class);
        assertEquals("file:///android_asset/web_pages/migration.html",
                shadowOf((WebView) host.find("webview")).getLastLoadedUrl());
        host.tap("iv_migration_activity_close_icon");
        assertNull(host.current());
    }

    private void connectivity(NetworkInfo wifi, NetworkInfo mobile) {
        ConnectivityManager manager = (ConnectivityManager) host.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        host.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle(30000);
    }

    @Test
    public void eventViewedOfflineIsSentWhenTheNetworkReturns() {
        openHome("Milano");
        ConnectivityManager manager = (ConnectivityManager) host.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        connectivity(down, down);

        host.tap("Aperitivo al Circolo");
        assertScreen(SingleEventActivity.class);
        assertEquals(1, NetworkRequestStore.getPendingRequests(host.getApplication()).size());

        connectivity(wifi, mobile);
        assertTrue(NetworkRequestStore.getPendingRequests(host.getApplication()).isEmpty());
    }

    @Test
    public void pushTokenIsSentAndThePushDialogOpensItsEvent() {
        openHome("Milano");
        Application app = host.getApplication();
        String pushToken = GcmPreferences.getSavedToken(app);
        assertNotNull(pushToken);
        assertEquals(pushToken, StubBackend.deviceToken(UserManager.getTokenId(app)));

        Intent push = new Intent(app, GcmActivity.class)
                .putExtra("push_title", "Spotlime")
                .putExtra("push_message", "Stasera il quartetto d'archi")
                .putExtra("push_ok_button_label", "Vedi")
                .putExtra("pushIntent", new Intent(app, SplashActivity.class).putExtra("EVENT_ID_PUSH", "103"));
        host.start(push);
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
        DateTimeUtils.setCurrentMillisOffset(-8L * 24 * 60 * 60 * 1000);
        EventLikeManager.saveEventLike(aperitivo, true, app);
        DateTimeUtils.setCurrentMillisSystem();
        EventLikeManager.saveEventLike(mostra, true, app);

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
