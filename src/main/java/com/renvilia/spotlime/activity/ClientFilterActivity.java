/*
 * Shows the events of one stored filter and lets the user reorder them by trending, price,
 * distance or time. The filter comes from an id in the intent extras or in saved state; without a
 * match the activity finishes. Events are loaded from the database by a background task once the
 * full event list is marked downloaded; otherwise a sticky bus event received in onEventListReady
 * triggers the same load. Loading builds every enabled ordering list up front and then attaches
 * the adapter on the UI thread. The chosen ordering and the scroll position survive saved state,
 * and the map button passes on the trending event ids.
 */
package com.renvilia.spotlime.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvilia.R;
import com.renvilia.spotlime.events.EmptyEventFour;
import com.renvilia.spotlime.events.ListEventErrorEvent;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.manager.EventListAdapter;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.FilterManager;
import com.renvilia.spotlime.manager.ListEventsWarningPresenter;
import com.renvilia.spotlime.manager.PlayServicesUtils;
import com.renvilia.spotlime.manager.UpgradeManager;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.tracking.GoogleAnalyticsTracker;
import com.renvilia.spotlime.tracking.MixpanelTracker;
import com.renvilia.spotlime.widget.AdapterItemDecoration;
import com.renvilia.spotlime.widget.FilterOrderingActionMenu;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientFilterActivity extends AppLinkActivity implements EventListAdapter.OnEventClickListener,
        FilterOrderingActionMenu.OrderingListener {

    private static final String LOG_TAG = "ClientFilterActivity";

    /**
     * Null only before onCreate resolves it; onCreate finishes the activity when no filter
     * matches.
     */
    ClientFilter pageFilter;

    /**
     * Holds only latitude and longitude copied from getLocation(), or null when no location is
     * known, which disables the distance ordering.
     */
    private Location userLocation;

    /**
     * Scroll state from saved instance state; it is applied only once a layout manager exists.
     */
    private Parcelable eventRecyclerViewState;
    private LoadClientFilterAsyncTask loadClientFilterAsyncTask;

    @BindView(R.id.filter_event_recycler_view)
    RecyclerView eventRecyclerView;
    EventListAdapter eventRecyclerViewAdapter;
    LinearLayoutManager eventRecyclerViewLayoutManager;

    @BindView(R.id.filter_toolbar)
    View toolbar;

    @BindView(R.id.toolbar_tv_title)
    TextView toolbarTitle;

    private ListEventsWarningPresenter offlineManager;

    @BindView(R.id.filter_offline)
    View offlineShortPanel;

    @BindView(R.id.tv_offline)
    TextView offlineShortTextView;

    @BindView(R.id.filter_offline_long_threshold)
    View offlineLongScreen;

    /**
     * Mirrors UpgradeManager's persisted flag and decides whether the database already holds
     * events to load.
     */
    private boolean eventListCompleted;

    /**
     * Database order for the filter; the three lists below are sorted copies and stay null when
     * the filter does not enable that ordering.
     */
    private List<Event> trendingList;
    private List<Event> priceList;
    private List<Event> distanceList;
    private List<Event> timeList;

    @BindView(R.id.filter_ordering_menu)
    FilterOrderingActionMenu filterOrderingActionMenu;

    /**
     * Ordinal of ClientFilter.OrderingType; it defaults to 0 and is restored from saved state
     * before the list is built.
     */
    int orderingTypeState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        GoogleAnalyticsTracker.trackCategoryScreen(getApplication());

        setContentView(R.layout.activity_client_filter);
        ButterKnife.bind(this);
        setProgressViewContainer(R.id.filter_list_progress);
        doShowProgress();
        setupToolbar(R.id.filter_toolbar);
        doHideRightShareIcon();
        doShowLeftBackIcon();
        doHideLeftMenuIcon();
        doShowRightSwitchIcon();
        // Kept disabled until addEventToList has filled trendingList, which the map click reads.
        rightIconMapToolbarImageView.setEnabled(false);
        TextView offlineLongTextView = (TextView) findViewById(R.id.list_event_offline_long_text);
        offlineManager = new ListEventsWarningPresenter(this, offlineShortTextView,
                offlineLongTextView, offlineShortPanel, offlineLongScreen, null);
        // The lookup must run before any view setup that reads the filter, hence the early return.
        pageFilter = getPageFilter(savedInstanceState);
        if (pageFilter == null) {
            finish();
            return;
        }
        toolbarTitle.setText(pageFilter.getDescription());
        MixpanelTracker.trackViewCategory(this, pageFilter);
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Re-read on every start because the download can complete while the activity is stopped.
        eventListCompleted = UpgradeManager.isDownloadListComplete(this);
        if (getLocation() != null) {
            // A fresh Location with an empty provider keeps only the coordinates.
            userLocation = new Location("");
            userLocation.setLatitude(getLocation().getLatitude());
            userLocation.setLongitude(getLocation().getLongitude());
        }
        if (isOnline()) {
            if (eventListCompleted) {
                // Any earlier task is cancelled and replaced so only the newest task is tracked.
                if (loadClientFilterAsyncTask != null) {
                    loadClientFilterAsyncTask.cancel(true);
                }
                loadClientFilterAsyncTask = new LoadClientFilterAsyncTask();
                loadClientFilterAsyncTask.execute();
            }
        } else {
            if (eventListCompleted) {
                // Offline, cached events are shown only while the list is not long stale;
                // otherwise nothing is loaded here.
                if (!EventUtils.isListStaleLong(this)) {
                    if (loadClientFilterAsyncTask != null) {
                        loadClientFilterAsyncTask.cancel(true);
                    }
                    loadClientFilterAsyncTask = new LoadClientFilterAsyncTask();
                    loadClientFilterAsyncTask.execute();
                }
            }
        }
    }

    @Override
    protected void onPause() {

        if (filterOrderingActionMenu.isOpened()) {
            filterOrderingActionMenu.close(false);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle instance) {

        super.onSaveInstanceState(instance);
        if (pageFilter != null) {
            // Lets getPageFilter recover the filter when the activity is recreated without the
            // intent extra.
            instance.putInt("FILTER_ID", pageFilter.getFilterId());
        }
        if (eventRecyclerViewLayoutManager != null) {
            eventRecyclerViewState = eventRecyclerViewLayoutManager.onSaveInstanceState();
            instance.putParcelable("eventRecyclerViewState", eventRecyclerViewState);
        }
        instance.putInt("eventListOrderingType", orderingTypeState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle instance) {

        super.onRestoreInstanceState(instance);
        if (instance != null) {
            eventRecyclerViewState = instance.getParcelable("eventRecyclerViewState");
            orderingTypeState = instance.getInt("eventListOrderingType");
        }
    }

    @Override
    protected void showOffline() {

        if (offlineManager != null) {
            offlineManager.refresh();
        }
        // With no downloaded list there is nothing cached to show, so the full-screen notice
        // covers the content.
        if (!eventListCompleted) {
            offlineLongScreen.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideOffline() {

        if (offlineManager != null) {
            offlineManager.hideAll();
        }
        // Back online without a downloaded list, the events are requested for the filter's profile
        // and arrive through onEventListReady; with a list, a load starts only if no adapter
        // exists and no task is still pending or running.
        if (!eventListCompleted) {
            if (pageFilter != null) {
                doRetrieveListEvents(pageFilter.getProfileId());
            }
        } else if (eventRecyclerViewAdapter == null
                && (loadClientFilterAsyncTask == null
                || loadClientFilterAsyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
            loadClientFilterAsyncTask = new LoadClientFilterAsyncTask();
            loadClientFilterAsyncTask.execute();
        }
    }

    @Override
    protected void doOnRightSwitchIconClick() {

        super.doOnRightSwitchIconClick();

        if (PlayServicesUtils.isPlayServicesAvailable(this)) {
            GoogleAnalyticsTracker.trackMapCategoryClick(getApplication());
            Intent mapIntent = new Intent(this, EventMapActivity.class);
            // Event ids go to the map in trending order, whatever ordering is on screen.
            long[] eventsLong = new long[trendingList.size()];
            for (int i = 0; i < eventsLong.length; i++) {
                eventsLong[i] = trendingList.get(i).getEventId();
            }
            mapIntent.putExtra("EVENT_IDS", eventsLong);
            mapIntent.putExtra("FILTER_TITLE", pageFilter.getDescription());
            mapIntent.putExtra("FILTER_TYPE", FilterManager.getFilterType(pageFilter));
            mapIntent.putExtra("IS_HOME_FILTER", false);
            // Scene transitions need API 21; older devices get a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle options = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
                startActivity(mapIntent, options);
            } else {
                startActivity(mapIntent);
            }
        } else {
            PlayServicesUtils.showPlayServicesErrorDialog(this);
        }
    }

    private ClientFilter getPageFilter(Bundle instance) {

        // 0 means no id, and only positive ids are looked up; the intent extra wins over saved
        // state.
        int filterId = 0;
        if (getIntent() != null && getIntent().hasExtra("FILTER_ID")) {
            Bundle extras = getIntent().getExtras();
            filterId = extras.getInt("FILTER_ID");
        } else if (instance != null) {
            filterId = instance.getInt("FILTER_ID");
        }
        ClientFilter pageFilter = null;
        if (filterId > 0) {
            // The database helper is acquired and released around this single query.
            pageFilter = OpenHelperManager.getHelper(this, DatabaseHelper.class)
                    .getFilterById(filterId);
            OpenHelperManager.releaseHelper();
        }

        return pageFilter;
    }

    void setupFilterOrderingLayout(ClientFilter filter) {

        filterOrderingActionMenu.setupOrderingFabs(filter, userLocation);
        if (eventRecyclerViewState != null && eventRecyclerViewLayoutManager != null) {
            eventRecyclerViewLayoutManager.onRestoreInstanceState(eventRecyclerViewState);
        }
        filterOrderingActionMenu.setOnFABClickListener(this);
    }

    private void generateOrderingLists() {

        // Each ordering flag may be null, which counts as disabled; distance also needs a known
        // location.
        if (pageFilter.getPriceOrdering() != null && pageFilter.getPriceOrdering()) {
            priceList = EventUtils.sortEvents(trendingList,
                    pageFilter,
                    ClientFilter.OrderingType.PRICE,
                    null);
        }
        if (pageFilter.getDistanceOrdering() != null && pageFilter.getDistanceOrdering() && userLocation != null) {
            distanceList = EventUtils.sortEvents(trendingList,
                    pageFilter,
                    ClientFilter.OrderingType.DISTANCE,
                    userLocation);
        }
        if (pageFilter.getTimeOrdering() != null && pageFilter.getTimeOrdering()) {
            timeList = EventUtils.sortEvents(trendingList,
                    pageFilter,
                    ClientFilter.OrderingType.TIME,
                    null);
        }
    }

    private void addEventToList() {

        if (pageFilter == null) {
            finish();
        }
        trendingList = OpenHelperManager.getHelper(this, DatabaseHelper.class)
                .getEventOfFilter(pageFilter);
        OpenHelperManager.releaseHelper();
        generateOrderingLists();

        // An ordinal matching no case leaves the trending list selected.
        List<Event> listToDisplay = trendingList;
        if (orderingTypeState == ClientFilter.OrderingType.TRENDING.ordinal()) {
            listToDisplay = trendingList;
        } else if (orderingTypeState == ClientFilter.OrderingType.PRICE.ordinal()) {
            listToDisplay = priceList;
        } else if (orderingTypeState == ClientFilter.OrderingType.DISTANCE.ordinal()) {
            listToDisplay = distanceList;
        } else if (orderingTypeState == ClientFilter.OrderingType.TIME.ordinal()) {
            listToDisplay = timeList;
        }

        // Built on the calling thread, possibly a background one, but attached to the view only
        // inside the runnable.
        eventRecyclerViewAdapter = new EventListAdapter(pageFilter, listToDisplay, userLocation);
        // May run on a background thread; the views are set up on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // On the first load the layout manager is still null here, so the scroll state is
                // restored later in onPostExecute.
                setupFilterOrderingLayout(pageFilter);
                if (orderingTypeState == ClientFilter.OrderingType.DISTANCE.ordinal()) {
                    eventRecyclerViewAdapter.setShowDistance(true);
                }
                ((SimpleItemAnimator) eventRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                eventRecyclerView.setAdapter(eventRecyclerViewAdapter);
                eventRecyclerViewLayoutManager = new LinearLayoutManager(ClientFilterActivity.this);
                eventRecyclerView.addItemDecoration(new AdapterItemDecoration(eventRecyclerViewAdapter));
                eventRecyclerView.setLayoutManager(eventRecyclerViewLayoutManager);
                eventRecyclerViewAdapter.addOnEventClickListener(ClientFilterActivity.this);
                doHideProgress();
                // trendingList is set now, so the map click can read it.
                rightIconMapToolbarImageView.setEnabled(true);
            }
        });
    }

    /**
     * BACKGROUND delivery lets the database read in addEventToList run off the main thread; sticky
     * delivery means a post made before registration still arrives. The flag check makes the load
     * happen once, and persisting the flag lets later starts load directly.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEventListReady(EmptyEventFour event) {

        if (!eventListCompleted) {
            eventListCompleted = true;
            UpgradeManager.setDownloadListComplete(true, this);
            addEventToList();
        }
    }

    /**
     * Sticky and delivered on the main thread, so an error posted earlier still reveals the long
     * offline screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onListEventError(ListEventErrorEvent event) {

        offlineLongScreen.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEventClick(Event event, ImageView eventImage, TextView eventTitle) {

        // The tapped image is paired with the transition name for the shared-element animation
        // into the event screen.
        EventUtils.refreshEvent(event, this);
        String transitionName = "eventImageTransition";
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this, Pair.<View, String>create(eventImage, transitionName));
        launchSingleEventActivity(event, options);
    }

    /**
     * Loads only when no adapter exists yet, so repeated starts do not rebuild the list.
     */
    private class LoadClientFilterAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            if (eventRecyclerViewAdapter == null) {
                addEventToList();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // This runs after the runnable posted from addEventToList, because both go through the
            // main looper in order, so the layout manager now exists and the saved scroll position
            // can be applied.
            if (eventRecyclerViewState != null && eventRecyclerViewLayoutManager != null) {
                eventRecyclerViewLayoutManager.onRestoreInstanceState(eventRecyclerViewState);
            }
            doHideProgress();
        }
    }

    @Override
    public void onOrderingFABClick(ClientFilter.OrderingType orderingType) {

        // Only the distance ordering shows distances; each case reuses a list precomputed by
        // generateOrderingLists.
        switch (orderingType) {
            case TRENDING:
                eventRecyclerViewAdapter.setShowDistance(false);
                eventRecyclerViewAdapter.setEvents(trendingList);
                break;
            case PRICE:
                eventRecyclerViewAdapter.setShowDistance(false);
                eventRecyclerViewAdapter.setEvents(priceList);
                break;
            case DISTANCE:
                eventRecyclerViewAdapter.setShowDistance(true);
                eventRecyclerViewAdapter.setEvents(distanceList);
                break;
            case TIME:
                eventRecyclerViewAdapter.setShowDistance(false);
                eventRecyclerViewAdapter.setEvents(timeList);
                break;
        }
        // Recorded as an ordinal so onSaveInstanceState can keep it; the list jumps to the top for
        // the new order.
        orderingTypeState = orderingType.ordinal();
        eventRecyclerView.scrollToPosition(0);
        GoogleAnalyticsTracker.trackOrderingSelect(getApplication(), orderingType);

    }
}
