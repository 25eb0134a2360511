/*
 * Tests two behaviours through concrete screens: the map's offline view follows connectivity, and
 * a second quick tap on a button is ignored. setOnline rewrites both Wi-Fi and mobile network info
 * on the shadowed ConnectivityManager. A NetworkMessageEvent on the default EventBus then tells
 * the open activity about the change. Each test stores its controller in the field so the @After
 * step can close the activity.
 */
package com.renvilia.spotlime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.renvilia.R;
import com.renvilia.host.AppHost;
import com.renvilia.spotlime.events.NetworkMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SpotlimeBaseUIActivityTest {

    private Application app;
    private ActivityController<?> controller;

    @Before
    public void bindService() throws Exception {
        // The host binds the app's bound service as the system would.
        app = new AppHost().getApplication();
    }

    @After
    public void stopActivity() {
        controller.pause().stop().destroy();
    }

    /**
     * Both network types get the same state, so neither can still report the old one. The true
     * argument marks the network as available.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    @Test
    public void offlineViewFollowsConnectivity() {
        setOnline(false);
        controller = Robolectric.buildActivity(EventMapActivity.class).setup();
        EventMapActivity activity = (EventMapActivity) controller.get();
        View offline = activity.findViewById(R.id.i_offline_map);
        assertEquals(View.VISIBLE, offline.getVisibility());

        setOnline(true);
        // Changing the shadow alone is not checked. The posted event is what the activity reacts
        // to when it hides the offline view.
        EventBus.getDefault().post(new NetworkMessageEvent(true, true));
        assertEquals(View.GONE, offline.getVisibility());
    }

    @Test
    public void quickSecondTapIsDropped() {
        setOnline(false);
        controller = Robolectric.buildActivity(VerifyPhoneActivity.class).setup();
        VerifyPhoneActivity activity = (VerifyPhoneActivity) controller.get();
        // The clickable button sits inside an included layout, so it is found in two steps.
        View askCode = activity.findViewById(R.id.i_verify_phone_ask_code_button).findViewById(R.id.bt_active_button);
        // Two clicks come in a row with no time passing between them. A single dialog below shows
        // the second click was dropped.
        askCode.performClick();
        askCode.performClick();
        // Offline, an accepted tap shows the network warning.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
