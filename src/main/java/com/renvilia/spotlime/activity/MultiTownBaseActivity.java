/*
 * Shared base for town-picker screens. It loads every locality from the database each time the
 * screen starts and shows them in a ListView. A tap either shows a network warning when offline,
 * or saves the chosen locality, applies its language and opens HomeActivity. Subclasses must call
 * setupLocalityListView in onCreate, which runs before onStart, so the adapter exists when the
 * query result arrives. The list, ListView and adapter fields are shared by setup, the query
 * callback and the click listener, and each subclass supplies the analytics category for click
 * events.
 */
package com.renvilia.spotlime.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.manager.LanguageManager2;
import com.renvilia.spotlime.manager.LocalityListAdapter;
import com.renvilia.spotlime.manager.LocalityManager;
import com.renvilia.spotlime.manager.UpgradeManager;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.network.task.ErrorHandlingProgressAsyncTask;
import com.renvilia.spotlime.network.task.QueryDBAsyncTask;
import com.renvilia.spotlime.utils.DateTimeUtilities;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiTownBaseActivity extends DrawerActivity
{
    // TODO configure loggging
    private static final String LOG_TAG = "TownBaseActivity";

    private List<Locality> listLocality = null;
    private ListView listView = null;
    private LocalityListAdapter localityAdapter = null;

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reloads localities every time the activity becomes visible, so returning to this screen
        // refreshes the list.
        doQueryDB();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A screen-view hit under the "MULTITOWN" screen name is sent on every resume, not only on
        // first creation.
        final SpotlimeApp application = (SpotlimeApp) getApplication();
        Tracker tracker = application.getGlobalTracker();
        tracker.setScreenName("MULTITOWN");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void setupLocalityListView(int viewId)
    {
        // Overload with no header, footer or empty view.
        setupLocalityListView(viewId, null, null, null);
    }

    protected void setupLocalityListView(int viewId, View vHeader, View vFooter, View vEmpty)
    {
        // The ListView is looked up inside the viewId container. If either view is missing,
        // listView stays null and every later use of it is guarded, but the adapter is still built
        // so setListLocality has a target.
        View view = findViewById(viewId);
        if (view != null)
        {
            listView = (ListView) view.findViewById(R.id.lv_town);
        }

        if (listView != null)
        {
            // Header and footer are added before setAdapter, which older Android releases require.
            if (vHeader != null)
            {
                listView.addHeaderView(vHeader);
            }
            if (vFooter != null)
            {
                listView.addFooterView(vFooter);
            }
        }

        // Starts empty; the database task later supplies the real contents.
        listLocality = new ArrayList<>();
        localityAdapter = new LocalityListAdapter(this, R.layout.single_city_row, listLocality);

        if (listView != null)
        {
            listView.setAdapter(localityAdapter);
        }

        if (vEmpty != null && listView != null)
        {
            listView.setEmptyView(vEmpty);
        }

        LocalityOnItemClickListener itemListener = new LocalityOnItemClickListener(this);

        if (listView != null)
        {
            listView.setOnItemClickListener(itemListener);
        }
    }

    private void doQueryDB()
    {
        LocalityQueryDBAsynTask task = new LocalityQueryDBAsynTask(this);
        task.execute();
    }

    private void selectLocality(Locality locality)
    {
        SelectLocalityAsynTask task = new SelectLocalityAsynTask(locality, this);
        task.execute();
    }

    private void setListLocality(List<Locality> listLocality)
    {
        // Receives the query result. Before setupLocalityListView runs the adapter is null and
        // only the field changes, so nothing is displayed.
        this.listLocality = listLocality;
        if (localityAdapter != null)
        {
            localityAdapter.setLocalities(listLocality);
            localityAdapter.notifyDataSetChanged();
        }
    }

    protected void doLaunchHomeActivity()
    {
        // Progress stays visible until this screen finishes.
        doShowProgress();

        Intent intent = new Intent(this, HomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing HomeActivity in the task and clears screens
        // above it; finish() then removes this picker so Back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    protected void doProcessOfflineData(Locality locality)
    {
        // Offline taps save nothing and ignore the locality; subclasses may override this.
        doShowNetworkWarningDialog();
    }

    protected void doProcessOnlineData(Locality locality)
    {
        selectLocality(locality);
    }

    private void doSetLanguage(Locality locality)
    {
        LanguageManager2.setLanguageFromLocality(locality, this);
    }

    private void launchActivity()
    {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void doFireGAOnClick(Locality locality)
    {
        if (locality != null) {
            doFireGAOnClick("MULTITOWN", getGACategory(), locality.getName());
        }
    }

    private void doFireGAOnClick(String screenName, String category, String label)
    {
        final SpotlimeApp application = (SpotlimeApp) getApplication();
        // The screen name becomes the event category, the subclass category becomes the action,
        // and the locality name becomes the label.
        application.getGlobalTracker().send(
                new HitBuilders.EventBuilder()
                        .setCategory(screenName)
                        .setAction(category)
                        .setLabel(label)
                        .build()
        );
    }

    protected abstract String getGACategory();

    private class SelectLocalityAsynTask extends ErrorHandlingProgressAsyncTask<Void, Void, Boolean>
    {
        private final Context context;
        private final Locality locality;

        public SelectLocalityAsynTask(Locality locality, Context context)
        {
            super(context);
            this.locality = locality;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            Locality selectedLocality = LocalityManager.getSelectedLocality(context);
            // The town is only saved when it differs from the stored one, and then the events
            // timestamp and download-complete flag are reset so data is fetched again for the new
            // town. Reselecting the current town keeps that state.
            if (!LocalityManager.isSameLocality(selectedLocality, locality))
            {
                LocalityManager.saveSelectedLocality(locality, context);
                UpgradeManager.resetListEventsTimestamp(getContext());
                UpgradeManager.clearDownloadListComplete(getContext());
            }
            // The result is always true; onPostExecute does not check it and always sets the
            // language and opens home.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            doSetLanguage(locality);
            doLaunchHomeActivity();
        }
    }

    private class LocalityQueryDBAsynTask extends QueryDBAsyncTask<Void, Void, List<Locality>>
    {
        private final Context context;

        public LocalityQueryDBAsynTask(Context context)
        {
            super(context);
            this.context = context;
        }

        @Override
        protected List<Locality> doInBackground(Void... params)
        {
            return LocalityManager.getAllLocalities(context);
        }

        @Override
        protected void onPostExecute(List<Locality> listLocality)
        {
            super.onPostExecute(listLocality);
            setListLocality(listLocality);
        }
    }

    private class LocalityOnItemClickListener implements AdapterView.OnItemClickListener
    {
        private final Context context;
        /**
         * Minimum gap between accepted taps, used to drop repeated taps while the selection is
         * running.
         */
        private final static long THRESHOLD_IN_MILLISECONDS = 2000;
        private long lastClickTime;

        public LocalityOnItemClickListener(Context context)
        {
            this.context = context;
            lastClickTime = 0;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Ignored taps do not update lastClickTime. For example, a tap accepted at 10000 ms
            // blocks a tap at 11500 ms (elapsed 1500), while a tap at 12000 ms passes (elapsed
            // 2000).
            if ( isElapsedTimeAboveThereshold() )
            {
                updateClickTime();

                Locality locality = null;
                if (listView != null)
                {
                    // Positions count header rows; getItemAtPosition resolves them through the
                    // list's own adapter.
                    locality = (Locality) listView.getItemAtPosition(position);
                }

                // A null context is handled as offline.
                if (context == null || !ConnectivityUtils.isConnected(context))
                {
                    doProcessOfflineData(locality);
                }
                else
                {
                    doProcessOnlineData(locality);
                }

                // Analytics is sent after navigation starts; a null locality sends no event.
                doFireGAOnClick(locality);
            }
        }

        private void updateClickTime()
        {
            lastClickTime = DateTimeUtilities.getCurrentTimestampMilliseconds();
        }

        private boolean isElapsedTimeAboveThereshold()
        {
            long currentTimestamp = DateTimeUtilities.getCurrentTimestampMilliseconds();
            long elapsedTime = currentTimestamp - lastClickTime;
            // Because the test is >=, a tap exactly 2000 ms after the last accepted one is
            // accepted.
            return elapsedTime >= THRESHOLD_IN_MILLISECONDS;
        }

    }
}
