/*
 * Checks that the spotcoins screen lists pockets stored in the local database and reloads when an
 * EmptyEventTwo is posted on the default EventBus. Before each test, the app's bound network
 * service is wired into Robolectric. Pockets are written straight through the ORMLite helper, not
 * fetched from the network.
 */
package com.renvilia.spotlime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.renvilia.R;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.events.EmptyEventTwo;
import com.renvilia.spotlime.model.SpotcoinLightPocket;
import com.renvilia.spotlime.network.service.NetworkBindedService;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpotcoinsActivityTest {

    private Application app;

    /**
     * Registers the binder of a created NetworkBindedService for this intent, so a bind from the
     * activity receives that binder.
     */
    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, NetworkBindedService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, NetworkBindedService.class),
                Robolectric.buildService(NetworkBindedService.class, intent).create().get().onBind(intent));
    }

    /**
     * accrualId serves as the day in June 2017 and as both trailing ids, so distinct ids give
     * distinct dates. Values above 30 would be an invalid day, and DateTime would throw. Each
     * getHelper is paired with releaseHelper.
     */
    private void storePocket(long accrualId, long spotcoins, boolean pending) {
        OpenHelperManager.getHelper(app, DatabaseHelper.class).addSingleSpotcoinPocket(
                new SpotcoinLightPocket(accrualId, new DateTime(2017, 6, (int) accrualId, 21, 0), spotcoins, "Concerto", "Teatro", pending, accrualId, accrualId));
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void listsStoredPocketsAndRefreshesAfterSync() {
        storePocket(1, 30, false);
        storePocket(2, 50, true);
        ActivityController<SpotcoinsActivity> controller = Robolectric.buildActivity(SpotcoinsActivity.class).setup();
        SpotcoinsActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.lv_spotcoins_pockets);
        // A pending accrual is not listed.
        assertEquals(1, list.getAdapter().getCount());

        storePocket(3, 20, false);
        EventBus.getDefault().post(new EmptyEventTwo());
        assertEquals(2, list.getAdapter().getCount());
        // The newest pocket, 20 coins on June 3, comes first, so the list is ordered by date
        // descending.
        assertEquals(20L, ((SpotcoinLightPocket) list.getAdapter().getItem(0)).getSpotcoinsAccrued());

        // Takes the activity through pause, stop and destroy so its teardown callbacks run before
        // the next test.
        controller.pause().stop().destroy();
    }
}
