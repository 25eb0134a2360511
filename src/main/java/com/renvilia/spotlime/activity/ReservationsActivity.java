/*
 * Lists the user's reservations stored in the local reservation database.
 * reloadListReservationFromDB runs a QueryDBAsyncTask that reads the reserved events in the
 * background and, on the main thread, puts them in a fresh EventsAdapter on the RecyclerView.
 * Tapping an item refreshes that event and opens its detail screen with a shared-image transition.
 * An EmptyEventThree message on the event bus triggers another reload, and each resume reports a
 * "MYRESERVATION" screen view.
 */
package com.renvilia.spotlime.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.events.EmptyEventThree;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.EventsAdapter;
import com.renvilia.spotlime.manager.ReservationDatabase;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.ReservedEvent;
import com.renvilia.spotlime.network.task.QueryDBAsyncTask;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReservationsActivity extends EventActivity implements EventsAdapter.EventClickListener {
    public static final String LOG_TAG = "ReservationsActivity";
    /**
     * Filled by ButterKnife.bind in onCreate; it is null before then.
     */
    @BindView(R.id.reservations_recycler_view)
    RecyclerView reservationRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reservations);

        // Must follow setContentView, since binding looks the view up in the inflated layout.
        ButterKnife.bind(this);

        setupToolbar(R.id.tb_reservation);

        doHideLeftBackIcon();
        doShowLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();

        setupDrawer(R.id.drawer_layout, R.id.ll_new_drawer);

        setProgressViewContainer(R.id.progress_reservation_list);
        doHideProgress();

        // The first load starts at once; later loads come from EmptyEventThree messages.
        reloadListReservationFromDB();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SpotlimeApp gApplication = (SpotlimeApp) getApplication();
        Tracker mTracker = gApplication.getGlobalTracker();

        // For Google Analytics
        mTracker.setScreenName("MYRESERVATION");
        mTracker
                .send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onEventClick(Event event, ImageView image, TextView heading) {
        // The event is refreshed before the single-event screen opens.
        EventUtils.refreshEvent(event, this);

        // The pair names the tapped image "eventImageTransition", which the opened screen must use
        // for its shared element to animate.
        launchSingleEventActivity(event, android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(this, //
                Pair.create(image, "eventImageTransition")));
    }

    /**
     * Each call starts a new task, and each finished task replaces the adapter and layout manager.
     */
    public void reloadListReservationFromDB() {
        // Read event user Reservations list.
        ListQueryDBAsynTask asyncTask = new ListQueryDBAsynTask(this);
        asyncTask.execute();
    }

    /**
     * Reads in doInBackground and binds views in onPostExecute, so the RecyclerView is touched
     * only on the main thread.
     */
    private class ListQueryDBAsynTask extends QueryDBAsyncTask<Void, Boolean, List<ReservedEvent>> {
        public ListQueryDBAsynTask(final Context context) {
            super(context);
        }

        @Override
        protected List<ReservedEvent> doInBackground(final Void... voids) {
            List<ReservedEvent> events = null;

            // When the context is gone, events stays null and that null is passed to
            // onPostExecute.
            if (getContext() != null) {
                events = ReservationDatabase.getReservedEvents(getContext());
            }

            return events;
        }

        @Override
        protected void onPostExecute(final List<ReservedEvent> reservations) {
            // Change animations are then turned off, so updated rows do not cross-fade; the cast
            // relies on the RecyclerView's item animator being a SimpleItemAnimator.
            EventsAdapter reservationsAdapter = new EventsAdapter(reservations);

            ((SimpleItemAnimator) reservationRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            reservationRecyclerView.setAdapter(reservationsAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(ReservationsActivity.this);

            reservationRecyclerView.setLayoutManager(layoutManager);

            // The activity handles item taps through onEventClick; the base onPostExecute runs
            // only after binding is done.
            reservationsAdapter.addClickListener(ReservationsActivity.this);

            super.onPostExecute(reservations);
        }
    }

    /**
     * Any non-null EmptyEventThree reloads the list from the database.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyEventThree event) {
        if (event != null) {
            reloadListReservationFromDB();
        }
    }
}
