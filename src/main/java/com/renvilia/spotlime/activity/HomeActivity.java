package com.renvilia.spotlime.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvilia.R;
import com.renvilia.spotlime.events.EmptyEventFour;
import com.renvilia.spotlime.events.EmptyEventSix;
import com.renvilia.spotlime.events.ListEventErrorEvent;
import com.renvilia.spotlime.events.ListEventMessage;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.dialog.ReviewDialog;
import com.renvilia.spotlime.manager.EventListAdapter2;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.FilterListAdapter;
import com.renvilia.spotlime.manager.ListEventsWarningPresenter;
import com.renvilia.spotlime.manager.PlayServicesChecker;
import com.renvilia.spotlime.manager.PlayServicesUtils;
import com.renvilia.spotlime.manager.ReviewPrompt;
import com.renvilia.spotlime.manager.UpgradeManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.tracking.GoogleAnalyticsTracker;
import com.renvilia.spotlime.tracking.MixpanelTracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This Activity manages the home screen, with the list of events which are associated to the current
 * home filter.
 * It enables the user to open the filter menu with a {@link SlidingUpPanelLayout}, and pick a
 * category from the {@link ClientFilter} list shown with a {@link FilterListAdapter}.
 * It also manages the offline warnings and the review dialog.
 */

public class HomeActivity extends AppLinkActivity implements ReviewDialog.ReviewCallback, FilterListAdapter.OnFilterClickListener, EventListAdapter2.EventListener{

	private static final  String LOG_TAG                = "HomeActivity";

	/**
	 * Whether the event list in the home is being downloaded.
	 */
	boolean eventListLoading;

	/**
	 * Whether this device has completed his event list download,
	 * fetching all of the remaining pages.
	 */
	boolean eventListCompleted;

	/**
	 * The list which displays the events of the home filter.
	 */
	@BindView(R.id.home_recycler_view)
    RecyclerView homeRecyclerView;
	EventListAdapter2 homeRecyclerViewAdapter;
	List<Event> homeEventList;
	ClientFilter homeFilter;
	/**
	 * The manager to show, hide and refresh the warning which notifies the user that he is offline.
	 */
	private ListEventsWarningPresenter offlineManager;

	/**
	 * The background job in which is loaded the event list associated to the
	 * filter that is selected in the home and the filter list.
	 */
	private LoadHomeAsyncTask loadHomeAsyncTask;

	/**
	 * The index of the last page downloaded in the event list, -1 if none was downloaded.
	 */
	private int     lastPageDownloaded;
	@BindView(R.id.tv_offline)
	TextView offlineTextView;
	@BindView(R.id.home_offline_long_threshold)
	View offlineLongScreen;

	/**
	 * The linear layout manager of the recyclerview {@link #homeRecyclerView}
	 */
	LinearLayoutManager  homeRecyclerViewLayoutManager;

	/**
	 * The saved recyclerview state, restored when the list is loaded again
	 */
	Parcelable  homeRecyclerViewState;
	@BindView(R.id.home_toolbar)
	Toolbar toolbar;
	@BindView(R.id.toolbar_tv_title)
	TextView toolbarTitle;
	@BindView(R.id.home_filter_menu)
	SlidingUpPanelLayout filterMenu;
	@BindView(R.id.filter_menu_category_text)
	TextView categoryMenuTextView;
	/**
	 * The arrow of the {@link SlidingUpPanelLayout} for the filter menu animated with a rotation
	 * from 0 to 180 degrees
	 */
	@BindView(R.id.filter_menu_arrow)
	ImageView filterArrow;
	/**
	 * The list filter which displays all the filters.
	 */
	@BindView(R.id.filter_menu_list_view)
	ListView homeFilterListView;
	/**
	 * The saved list state, restored when the list is loaded again
	 */
	Parcelable  homeFilterListViewState;

	@BindView(R.id.home_list_not_completed)
	View listNotCompleted;
	/**
	 * Whether the home event list has downloading errors.
	 */
	private boolean downloadError;
	@BindView(R.id.ll_drawer_single_entry_icon_city)
	View localityButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		PlayServicesChecker.checkPlayServices(this);
		GoogleAnalyticsTracker.trackHomeScreen(getApplication());
		MixpanelTracker.trackViewHome(this);
		// Runs before setContentView, so it must not touch bound views. Its result is ignored: the
		// home keeps loading even when it has already launched another screen.
		checkIfTransitory();
		setContentView(R.layout.activity_home);
		// Must precede every use of the @BindView fields, including setupFilterMenu and the
		// offline presenter below.
		ButterKnife.bind(this);
		setProgressViewContainer(R.id.home_list_progress);
		setupToolbar(R.id.home_toolbar);
		doHideRightShareIcon();
		doHideLeftBackIcon();
		doShowLeftMenuIcon();
		doHideRightSwitchIcon();
		// The map icon and locality button stay disabled until a load finishes or fails. They are
		// re-enabled in onPostExecute, onEventListReady and the error handlers.
		rightIconMapToolbarImageView.setEnabled(false);
		localityButton.setEnabled(false);
		setupDrawer(R.id.home_drawer_layout, R.id.ll_new_drawer);
		setupFilterMenu();
		// This local shadows the offlineTextView field. The presenter receives both: the field
		// (short text) and this long-warning text.
		TextView offlineTextView =(TextView)  findViewById(R.id.list_event_offline_long_text);
		offlineManager = new ListEventsWarningPresenter(this, this.offlineTextView,offlineTextView, findViewById(R.id.home_offline), offlineLongScreen,null);
		eventListLoading = false;
		// -1 means no page has arrived yet. onListEventError relies on this to choose the
		// full-screen error.
		lastPageDownloaded = -1;
		downloadError = false;
		doShowProgress();
		if (ReviewPrompt.shouldPromptReview(this)) {
			ReviewDialog mReview = new ReviewDialog(this);
			mReview.setListener(this);
			mReview.show();
			// The point threshold is checked first, so when both thresholds are met only the point
			// event is tracked.
			if (ReviewPrompt.meetsPointThreshold(this)) {
				GoogleAnalyticsTracker.trackThirtyEventViewsReviewShow(getApplication());
			} else if (ReviewPrompt.meetsVisitThreshold(this)) {
				GoogleAnalyticsTracker.trackTwoBilledReviewShow(getApplication());
			}
		}
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Re-read from storage because onStop persists it.
		eventListCompleted = UpgradeManager.isDownloadListComplete(this);
		boolean retrieveEvents = doRetrieveEventsAndFiltersIfNeeded();
		// Online with nothing to retrieve, or offline, loads from the database. Online with a
		// retrieval started, pages come through onListEventMessage instead.
		if (!isOnline() || !retrieveEvents) {
			// Cancels any earlier load so that two loads do not both rebuild the adapter fields.
			if (loadHomeAsyncTask != null)
				loadHomeAsyncTask.cancel(true);
			loadHomeAsyncTask = new LoadHomeAsyncTask();
			loadHomeAsyncTask.execute();
		} else if(isOnline() && retrieveEvents){
			// Both flags must be set for onListEventMessage to accept pages. Persisting false
			// makes the next start treat the list as incomplete.
			eventListLoading =true; eventListCompleted =false;
			UpgradeManager.setDownloadListComplete(false, this);
		}
		updateDrawerNumberOfFollowing();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Read back by onStart and doNotifyOnline.
		UpgradeManager.setDownloadListComplete(eventListCompleted, this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The layout manager exists only after the first list has been built, so until then only
		// the filter list state is saved.
		if(homeRecyclerViewLayoutManager!=null) {
			homeRecyclerViewState = homeRecyclerViewLayoutManager.onSaveInstanceState();
			outState.putParcelable("homeRecyclerViewState", homeRecyclerViewState);
		}
		homeFilterListViewState=homeFilterListView.onSaveInstanceState();
		outState.putParcelable("homeFilterListViewState",homeFilterListViewState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		if(savedState != null) {
			// These states are applied in LoadHomeAsyncTask.onPreExecute.
			homeRecyclerViewState = savedState.getParcelable("homeRecyclerViewState");
			homeFilterListViewState = savedState.getParcelable("homeFilterListViewState");
		}
	}
	/**
	 * Check if the activity was started to open an event, the login or the spotcoins, and open it
	 * @return true if another screen was launched
	 */
	private boolean checkIfTransitory(){
		// Only the first extra present, in the order EVENT_ID, GO_TO_LOGIN, GO_TO_SPOTCOIN, is
		// considered. EVENT_ID opens the event only when it matches homeTopEvent.
		Intent i = getIntent();
		if (i !=null && i.hasExtra("EVENT_ID")) {
			long id = i.getExtras().getLong("EVENT_ID");
			if(homeTopEvent != null && homeTopEvent.getEventId() == id){
				launchSingleEventActivity(homeTopEvent);
				MixpanelTracker.trackViewEvent(this, homeTopEvent,eventFromPush);
				eventFromPush=false;
				return true;
			}
		}
		else if(i !=null && i.hasExtra("GO_TO_LOGIN")) {
			boolean login = i.getExtras().getBoolean("GO_TO_LOGIN");
			if(login) { doLaunchLogin(true); return true; }
		}
		else if(i !=null && i.hasExtra("GO_TO_SPOTCOIN")) {
			boolean spotCoin = i.getExtras().getBoolean("GO_TO_SPOTCOIN");
			boolean logged = UserManager.isLogged(this);
			// A logged-out user gets the login screen instead of the spotcoins.
			if(spotCoin){ if(logged){doLaunchSpotcoins();} else {doLaunchLogin(false);}
				return true;
			}
		}
		return false;
	}

	@Override
    protected void showOffline() {
        if (offlineManager != null) {
		offlineManager.refresh();}
		// While the list is incomplete, the "not completed" view takes the place of the offline
		// text.
		if(!eventListCompleted){
			offlineTextView.setVisibility(View.INVISIBLE);
			listNotCompleted.setVisibility(View.VISIBLE);
		}
		else {
			offlineTextView.setVisibility(View.VISIBLE);
			listNotCompleted.setVisibility(View.GONE);
		}
    }

    @Override
    protected void hideOffline() {
        if (offlineManager != null)
            offlineManager.hideAll();
		// The "not completed" banner shows only when the list is incomplete and no download is
		// running.
		if (!eventListCompleted && !eventListLoading)
			listNotCompleted.setVisibility(View.VISIBLE);
		else listNotCompleted.setVisibility(View.INVISIBLE);
    }

	@Override
	public void doNotifyOnline() {
		super.doNotifyOnline();
		eventListCompleted = UpgradeManager.isDownloadListComplete(this);
		// Same rule as onStart: with nothing to retrieve, reload from the database. Otherwise mark
		// loading so that incoming pages are accepted.
		if (!doRetrieveEventsAndFiltersIfNeeded()) {
			if (loadHomeAsyncTask != null)
				loadHomeAsyncTask.cancel(true);
			loadHomeAsyncTask = new LoadHomeAsyncTask();
			loadHomeAsyncTask.execute();
		}else{
			eventListLoading = true; eventListCompleted = false;}
	}

	/**
	 * When play services are available, opens the map with the home events;
	 * otherwise, shows the play service error dialog.
	 */
	@Override
	protected void doOnRightSwitchIconClick() {
		super.doOnRightSwitchIconClick();
		if (PlayServicesUtils.isPlayServicesAvailable(this)) {
			GoogleAnalyticsTracker.trackMapClick(getApplication());
			Intent intent = new Intent(HomeActivity.this, EventMapActivity.class);
			// Needs homeEventList and homeFilter from a finished load; the map icon is disabled at
			// creation until then.
			long[] ids = new long[homeEventList.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = homeEventList.get(i).getEventId();
			}
			intent.putExtra("EVENT_IDS", ids);
			intent.putExtra("FILTER_TITLE", homeFilter.getDescription());
			intent.putExtra("FILTER_TYPE", ClientFilter.Type.EVENT_CATEGORY);
			intent.putExtra("IS_HOME_FILTER", true);
			// Scene transitions need API 21.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
			} else {
				startActivity(intent);
			}
		} else {
			PlayServicesUtils.showPlayServicesErrorDialog(this);
		}
	}

	float alpha ;
	/**
	 * Setup the filter menu and set on it an on panel slide and an on panel state changed listeners.
	 */
	private void setupFilterMenu(){
		alpha = 1.0f;
		// Stays disabled until the filter adapter is attached in addHomeEventAndFilterToList.
		filterMenu.setEnabled(false);
		filterMenu.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// Alpha falls to 0 at the halfway point and rises again, so the label swaps while
				// invisible. Offset 0.25 gives alpha 0.5 with "show"; 0.75 gives alpha 0.5 with
				// "hide".
				if (slideOffset < 0.5f) {
					rotateFilterArrow(slideOffset);
					alpha =  1f - 2 * slideOffset;
					filterArrow.setAlpha(alpha);
					categoryMenuTextView.setAlpha(alpha);
					categoryMenuTextView.setText(R.string.show_categories);
				} else {
					rotateFilterArrow(slideOffset);
					alpha = (slideOffset - 0.5f) * 2;
					filterArrow.setAlpha(alpha);
					categoryMenuTextView.setAlpha(alpha);
					categoryMenuTextView.setText(R.string.hide_categories);
				}
			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				switch (newState){
					case EXPANDED:
					GoogleAnalyticsTracker.trackCategoryButtonClick(getApplication());
					GoogleAnalyticsTracker.trackListCategoriesScreen(getApplication());break;
					case COLLAPSED: GoogleAnalyticsTracker.trackHomeCategorySelect(getApplication());break;}}
		});
	}

	public void searchMoreClick(View view) {
		if(filterMenu.getPanelState()!= SlidingUpPanelLayout.PanelState.EXPANDED){
			filterMenu.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			GoogleAnalyticsTracker.trackMoreCategoriesClick(getApplication());
			GoogleAnalyticsTracker.trackListCategoriesScreen(getApplication());
		}
	}

	/**
	 * Rotate the filter arrow for this percentage.
	 * @param percentage the fraction of the 180 degrees rotation
	 */
	void rotateFilterArrow(float percentage){
		// Offset 0 gives 0°, 0.5 gives 90°, 1 gives 180°.
		filterArrow.setRotation(180*percentage);
	}

	/**
	 * Set in the toolbar the title for this home filter with an animation
	 * @param filterDescription the home filter description
	 */
	void setToolbarTitle(String filterDescription){
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		// fillAfter keeps the title at full alpha after the 500 ms fade.
		anim.setDuration(500); anim.setFillAfter(true);
		toolbarTitle.setVisibility(View.INVISIBLE);
		toolbarTitle.setText(filterDescription);
		toolbarTitle.startAnimation(anim);
	}

	/**
	 * Retrieve the home filter event list and create a new event list adapter to be assigned to
	 * the recycler view, and the adapter of the filter list.
	 */
	void addHomeEventAndFilterToList(){
		// Called off the main thread, from the AsyncTask or the BACKGROUND subscriber. The helper
		// is released on every path, and view work is posted to the UI thread.
		DatabaseHelper help = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		homeFilter = help.getHomeFilter();
		// With no home filter nothing is built and the adapter stays null, so the next load tries
		// this path again.
		if(homeFilter ==null){
			OpenHelperManager.releaseHelper(); return;
		}else  {
			List<ClientFilter> listFilter = help.getHomeFiltersByPosition();
			homeEventList = help.getEventOfFilter(homeFilter);
			final List<ClientFilter> allfilters = help.getAllFiltersByOrdering();
			OpenHelperManager.releaseHelper();
			homeRecyclerViewAdapter = new EventListAdapter2(homeEventList, listFilter, homeFilter.getProfileId());
			runOnUiThread(() -> {
				setToolbarTitle(homeFilter.getDescription());
				if(homeTopEvent != null) {
					homeRecyclerViewAdapter.moveEventToTop(homeTopEvent);
				}
				((SimpleItemAnimator) homeRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
				homeRecyclerView.setAdapter(homeRecyclerViewAdapter);
				// A fresh layout manager is made each time. A saved scroll state is restored only
				// onto an existing manager in onPreExecute.
				homeRecyclerViewLayoutManager = new LinearLayoutManager(HomeActivity.this);
				homeRecyclerView.setLayoutManager(homeRecyclerViewLayoutManager);
				homeRecyclerViewAdapter.addListener(HomeActivity.this);
				FilterListAdapter filterListAdapter = new FilterListAdapter(HomeActivity.this,allfilters);
				homeFilterListView.setAdapter(filterListAdapter);
				filterListAdapter.addOnFilterClickListener(HomeActivity.this);
				filterMenu.setEnabled(true);
				doHideProgress();
			});
		}
	}

	/**
	 * Assign a new event list of the home filter to the existing recycler view adapter.
	 * When there is a home top event, it moves the event to the top.
	 */
	void updateHomeEventAndFilterList(){
		DatabaseHelper help = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		// Assumes homeFilter and homeRecyclerViewAdapter were already set by an earlier build.
		homeEventList = help.getEventOfFilter(homeFilter);
		OpenHelperManager.releaseHelper();
		runOnUiThread(() -> {
			homeRecyclerViewAdapter.setEvents(homeEventList);
			if(homeTopEvent != null){
				homeRecyclerViewAdapter.moveEventToTop(homeTopEvent);
			}
		});
	}

	@Override
	public void onEventClick(Event event, ImageView eventImage, TextView eventName) {
		// Refreshes the event before it is opened.
		EventUtils.refreshEvent(event, this);
		launchSingleEventActivity(event,
				ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create(eventImage, "eventImageTransition")));
	}

	@Override
	public void onFilterClick(ClientFilter clientFilter) {
		GoogleAnalyticsTracker.trackCategorySelect(getApplication(),clientFilter.getName());
		Intent intent = new Intent(this, ClientFilterActivity.class);
		intent.putExtra("FILTER_ID", clientFilter.getFilterId());
		// Tells the filter screen whether the full event list is available.
		intent.putExtra("EVENT_READY", eventListCompleted);
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Sticky, so a completion posted before this activity registered is still delivered.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
	@Override
	public void onEventListReady(EmptyEventFour event) {
		super.onEventListReady(event);
		eventListCompleted = true;
		listNotCompleted.setVisibility(View.GONE);
		eventListLoading = false; downloadError = false;
		rightIconMapToolbarImageView.setEnabled(true);
		localityButton.setEnabled(true);
		decrementIdlingResource();
	}
	/**
	 * When a new page of the event list has been retrieved, connects with the database and
	 * builds the lists for the first page, or updates the event list for the next pages.
	 * @param background the message with the retrieved page
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onListEventMessage(ListEventMessage background){
		// Pages are ignored unless a download is running and the list is incomplete. Page 0 builds
		// the adapters; later pages only refresh the events.
		if(!eventListCompleted && eventListLoading) {
			if (background.getPageNumber() == 0) addHomeEventAndFilterToList();
			else  updateHomeEventAndFilterList();
			lastPageDownloaded = background.getPageNumber();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
	public void onListEventError(ListEventErrorEvent errorEvent){
		// With no page received yet, the error is treated as fatal: downloadError makes closing
		// the error dialog finish the activity.
		if(lastPageDownloaded < 0){ downloadError = true; offlineLongScreen.setVisibility(View.VISIBLE); }
		else{ offlineTextView.setVisibility(View.GONE); listNotCompleted.setVisibility(View.VISIBLE); }
		localityButton.setEnabled(true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
	public void onFilterListError(EmptyEventSix errorEvent){
		// A filter list failure is always treated as fatal.
		downloadError = true;
		offlineLongScreen.setVisibility(View.VISIBLE);
		localityButton.setEnabled(true);
	}

	@Override
	public void onPositiveReview(int score) {

		Intent goToMarket = new Intent(Intent.ACTION_VIEW)
				.setData(Uri.parse("market://details?id=com.renvilia"));
		startActivity(goToMarket);
		ReviewPrompt.markReviewInserted(this);
		GoogleAnalyticsTracker.trackRedirectStore(getApplication());
		GoogleAnalyticsTracker.trackReviewStars(getApplication(),score);
	}

	@Override
	public void onNegativeReview(int stars) {
		String[] TO = { getString(R.string.spotlime_mail_info)};
		String subject = getString(R.string.panel_review_spotlime_feedback);
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Skips launching when no mail app can handle the intent, but the review is still marked
		// as inserted.
		if (emailIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(emailIntent);
		}
		ReviewPrompt.markReviewInserted(this);
		GoogleAnalyticsTracker.trackFeedbackViaMail(getApplication());
		GoogleAnalyticsTracker.trackReviewStars(getApplication(),stars);
	}

	@Override
	public void onReviewDialogClose() {
		ReviewPrompt.resetReviewState(this);
		GoogleAnalyticsTracker.trackReviewPanelClosed(getApplication());
	}

	@Override
	public void doOnCloseErrorDialog() {
		if(downloadError) finish();
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded filter panel before leaving.
		if(filterMenu.getPanelState()== SlidingUpPanelLayout.PanelState.EXPANDED){
			filterMenu.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			GoogleAnalyticsTracker.trackHomeCategorySelect(getApplication());
		}else super.onBackPressed();
	}
	/**
	 * Loads the home event list and the filter list from the database out of the main thread
	 */
	private class LoadHomeAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the load, restoring the scroll positions saved in
			// onSaveInstanceState.
			if (homeRecyclerViewState != null && homeRecyclerViewLayoutManager != null) {
				homeRecyclerViewLayoutManager.onRestoreInstanceState(homeRecyclerViewState);
			}
			if(homeFilterListViewState !=null){
				homeFilterListView.onRestoreInstanceState(homeFilterListViewState);
			}
		}
		@Override
		protected Void doInBackground(Void... voids) {
			if (homeRecyclerViewAdapter == null) {
				addHomeEventAndFilterToList();
			} else {
				updateHomeEventAndFilterList();
			}
			// Read after the database load. onPostExecute uses it to decide whether to fetch the
			// remaining pages.
			eventListCompleted = UpgradeManager.isDownloadListComplete(HomeActivity.this);
			eventListLoading = false;
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			rightIconMapToolbarImageView.setEnabled(homeFilter != null);
			localityButton.setEnabled(true);
			// Starts the network retrieval for the home filter's profile and marks loading, so
			// that its pages pass the onListEventMessage check.
			if (!eventListCompleted && homeFilter != null) {
				doRetrieveListEvents(homeFilter.getProfileId());
				eventListLoading =true;
			}
			doHideProgress();
		}
	}
}
