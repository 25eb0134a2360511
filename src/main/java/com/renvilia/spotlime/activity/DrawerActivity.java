/*
 * Base activity for screens with a navigation drawer. A subclass sets its layout and then calls
 * setupDrawer, which finds the drawer views, gives each entry a click handler that closes the
 * drawer and navigates, starts PopulateDrawerIntentService and registers a SharedPreferences
 * listener. The drawer's name, picture, counters and visibility are not filled by that call. They
 * change only when the logged or unlogged event messages below arrive on the main thread.
 * Preference changes and other events trigger a new populate request. Navigation finishes the
 * current screen unless it is HomeActivity. Logout clears local user data on a background thread,
 * then logs out of Facebook and relaunches the splash.
 */
package com.renvilia.spotlime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.dialog.OptionDialog;
import com.renvilia.spotlime.events.DrawerInfoLoggedUserEventMessage;
import com.renvilia.spotlime.events.DrawerInfoUnloggedUserEventMessage;
import com.renvilia.spotlime.events.EmptyEventThree;
import com.renvilia.spotlime.events.FollowingUsersEvent;
import com.renvilia.spotlime.events.UpdateUserMessageEvent;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.manager.ReferralPreferences;
import com.renvilia.spotlime.manager.SocialFollowing;
import com.renvilia.spotlime.manager.LanguageManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.manager.LocalityManager;
import com.renvilia.spotlime.manager.PreferenceStore;
import com.renvilia.spotlime.network.runnable.PopulateDrawerIntentService;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.tracking.MixpanelTracker;
import com.renvilia.spotlime.utils.FBUtilities;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrawerActivity extends SpotlimeToolbarActivity{
	
	private static final String LOG_TAG 									= DrawerActivity.class.getSimpleName();
	
	/**
	 * Static, so all drawer activity instances share this one reference. Each setupDrawer call
	 * reassigns it before registering that instance's own listener.
	 */
	private static SharedPreferences 										preferences 								= null;
	/**
	 * Stays null until setupDrawer runs. onBackPressed and closeDrawer check for null, so screens
	 * without a drawer still behave normally. lockDrawer, unlockDrawer and doOnLeftMenuIconClick
	 * do not check, so they need setupDrawer to have run first.
	 */
	private DrawerLayout                                                   	drawerLayout                                = null;
	private LinearLayout                                                   	drawerLinearLayout                          = null;
	private ActionBarDrawerToggle                                          	actionBarDrawerToggle                       = null;
	
	private LinearLayout													scopriLinearLayout							= null;
	private LinearLayout													reservationLinearLayout						= null;
	private LinearLayout													spotcoinLinearLayout						= null;
	private LinearLayout													followingLinearLayout						= null;
	private LinearLayout													tutorialLinearLayout						= null;
	private LinearLayout													aboutLinearLayout							= null;
	private LinearLayout                                                    cityLinearLayout                       		= null;
	private LinearLayout                                                    languageLinearLayout                        = null;
	private LinearLayout                                                    entityLinearLayout                          = null;
	private TextView                                                        scopriTextView                          	= null;
	private TextView                                                        reservationTextView                         = null;
	private TextView                                                        spotcoinTextView                            = null;
	private TextView                                                        tutorialTextView                            = null;
	private TextView                                                        aboutTextView                               = null;
	private TextView                                                        cityTextView                             	= null;
	private TextView                                                        languageTextView                            = null;
	private TextView                                                        entityTextView                              = null;
	private TextView                                                        reservationNumberTextView                   = null;
	private TextView                                                        spotcoinNumberTextView                      = null;
	private TextView                                                        followingNumberTextView                     = null;
	
	private LinearLayout                                                    drawerUnloggedLinearLayout                  = null;
	private LinearLayout                                                    drawerLoggedLinearLayout                    = null;  
	private View                                                          	drawerLogoutView                            = null;
	private ImageView                                                       drawerProfilePictureImageView               = null;
	private TextView                                                        drawerProfileNameTextView                   = null;
	private TextView                                                        logoutTextView                              = null;
	private TextView                                                        loginTextView                               = null;
	
	 /**
	  * Set to true only by setupDrawer. It gates unregistering in onDestroy and every reaction of
	  * the preference listener, so a subclass that never sets up a drawer ignores preference
	  * changes entirely.
	  */
	 private boolean                                                        isDrawerEnable                              = false;
	
	// custom SharedPreferencesChangedListener 
	private CustomSharedPreferencesChangedListener 							customSharedPreferencesChangedListener 		= null;
	
	// ***************************************************************************************************************************************
	// SuperClass
	// ***************************************************************************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The listener is unregistered before super.onDestroy so a destroyed activity stops
	 * repopulating its drawer when preferences change.
	 */
	@Override
	protected void onDestroy() {
		
		// disable SharedPreferences change listener
		if (isDrawerEnable()) {
			doDisableSharePrefListener();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		// An open drawer absorbs the first back press and only closes. With no drawer set up
		// (drawerLayout null), back falls through to the default behaviour.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerLinearLayout)) {
			closeDrawer();
		}else {
			super.onBackPressed();
		}
	}
	
	// ***************************************************************************************************************************************
	// Private Methods
	// ***************************************************************************************************************************************
	
	private void doEnableSharePrefListener() {
		
		// The null check that follows covers a null return from PreferenceStore. In that case the
		// listener is created but never registered.
		preferences = PreferenceStore.getAppPreferences(this);
		customSharedPreferencesChangedListener = new CustomSharedPreferencesChangedListener();
		
		if (preferences != null && customSharedPreferencesChangedListener != null) {
			preferences.registerOnSharedPreferenceChangeListener(customSharedPreferencesChangedListener);
		}
	}
	
	/**
	 * The isDrawerEnable check repeats the one in onDestroy, so a direct call on an activity that
	 * never ran setupDrawer does nothing.
	 */
	private void doDisableSharePrefListener() {
		
		if (isDrawerEnable() && preferences != null && customSharedPreferencesChangedListener != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(customSharedPreferencesChangedListener);
		}
	}
	
    // ***************************************************************************************************************************************
    // Drawer Custom Objects
    // ***************************************************************************************************************************************
	
	// local SharedPreferences chage listener
 	private class CustomSharedPreferencesChangedListener implements OnSharedPreferenceChangeListener {

 		private static final String LOG_TAG = "CustomSPChangedListener";
 		
 		@Override
 		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
 			
 			// Keys are compared as exact literal strings, so they must match the keys the
 			// preference writers store, character for character. Every branch ends in
 			// populateDrawer. The split only lets subclasses override doOnLocalityChanged,
 			// doOnReservationChanged or doOnUserChanged separately. An unlisted key, null or empty
 			// key is ignored.
 			if (isDrawerEnable() && key != null && !key.isEmpty()) {
 				
	 			if (key.equals("DEAFULT_LOCALITY_ID")) {
	 				
	 				doOnLocalityChanged();
	 			
	 			}else if (key.equals("RESERVATION_DB_UPDATED_RECENTLY") || key.equals("NUMBER_OF_SPOTCOIN")) {
	 				
	 				doOnReservationChanged();
	 			
	 			}else if (key.equals("IS_LOGGED")) {
	 				
	 				doOnUserChanged();
	 			}
	 		}
	 	}
	}
	
	// drawer custom toggle
	private class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {
		
		public CustomActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
			super(activity, drawerLayout, R.string.app_name, R.string.app_name);
		}
		
		@Override
		public void onDrawerClosed(View drawerView) {
			// Rebuilds the options menu so it can reflect the drawer's new open or closed state.
			invalidateOptionsMenu();
		}
		
		@Override
		public void onDrawerOpened(View drawerView) {
			invalidateOptionsMenu();
		}
	}
    
    // ***************************************************************************************************************************************
    // Drawer Methods
    // ***************************************************************************************************************************************
	
	protected boolean isDrawerEnable() {
		return isDrawerEnable;
	}
	
	/**
	 * Must run after the subclass's setContentView. Every lookup below uses findViewById, and any
	 * missing id leaves a null that the following setOnClickListener calls dereference. The flag
	 * is set to true before the listener is registered at the end, so the listener reacts from its
	 * first callback.
	 */
	protected void setupDrawer(int drawerLayoutId, int drawerLinearLayoutId) {
		
		this.drawerLayout = (DrawerLayout) findViewById(drawerLayoutId);
		this.isDrawerEnable = true;
		this.drawerLinearLayout = (LinearLayout) findViewById(drawerLinearLayoutId);
		this.actionBarDrawerToggle = new CustomActionBarDrawerToggle(this, drawerLayout);
		// Routes the drawer's open and close callbacks to the custom toggle above.
		this.drawerLayout.setDrawerListener(actionBarDrawerToggle);
		
		this.scopriLinearLayout = (LinearLayout) findViewById(R.id.ll_drawer_single_entry_icon_scopri);
		this.reservationLinearLayout = (LinearLayout) findViewById(R.id.ll_drawer_single_entry_icon_reservation);
		this.spotcoinLinearLayout = (LinearLayout) findViewById(R.id.ll_drawer_single_entry_icon_spotcoin);
		this.followingLinearLayout = (LinearLayout) findViewById(R.id.ll_drawer_single_entry_icon_following);
		this.tutorialLinearLayout = (LinearLayout) findViewById(R.id.ll_drawer_single_entry_icon_tutorial);
		this.aboutLinearLayout = (LinearLayout) findViewById(R.id.ll_drawer_single_entry_icon_about);
		this.cityLinearLayout = (LinearLayout) findViewById(R.id.ll_drawer_single_entry_icon_city);
		this.languageLinearLayout = (LinearLayout) findViewById(R.id.ll_drawer_single_entry_icon_language);
		this.entityLinearLayout = (LinearLayout) findViewById(R.id.ll_drawer_single_entry_icon_entity);
		
		this.scopriTextView = (TextView) findViewById(R.id.tv_drawer_single_entry_text_scopri);
		this.reservationTextView = (TextView) findViewById(R.id.tv_drawer_single_entry_text_reservation);
		this.spotcoinTextView = (TextView) findViewById(R.id.tv_drawer_single_entry_text_spotcoin);
		this.tutorialTextView = (TextView) findViewById(R.id.tv_drawer_single_entry_text_tutorial);
		this.aboutTextView = (TextView) findViewById(R.id.tv_drawer_single_entry_text_about);
		this.cityTextView = (TextView) findViewById(R.id.tv_drawer_single_entry_text_city);
		this.languageTextView = (TextView) findViewById(R.id.tv_drawer_single_entry_text_language);
		this.entityTextView = (TextView) findViewById(R.id.tv_drawer_single_entry_text_entity);
		
		this.reservationNumberTextView = (TextView) findViewById(R.id.tv_drawer_single_entry_number_reservation);
		this.spotcoinNumberTextView = (TextView) findViewById(R.id.tv_drawer_single_entry_number_spotcoin);
		this.followingNumberTextView = (TextView) findViewById(R.id.tv_drawer_single_entry_number_following);
		
		// +++++++++++++++++++++ CLICK +++++++++++++++++++++++++++
		
		this.scopriLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				closeDrawer();
				doLaunchScopri();
			}
		});
		
		this.cityLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				closeDrawer();
				doLaunchCity();
			}
		});

		this.reservationLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				closeDrawer();
				doLaunchListReservations();
			}
		});
		
		this.spotcoinLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Logged-out users get a dialog first. Its option closes the drawer and opens
				// login with IS_SKIPPABLE false. Logged-in users go straight to the spotcoin
				// screen. The check is needed because the unlogged drawer state never hides this
				// entry.
				if (!isUserLogged()) {
					DialogFactory.createSpotcoinLoginDialog(DrawerActivity.this, new OptionDialog.OnOptionListener() {
						@Override
						public void onClick() {
							closeDrawer();
							doLaunchLogin(false);
						}
					}).show();
				}else {
					closeDrawer();
					doLaunchSpotcoins();
				}
			}
		});
		
		this.followingLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				closeDrawer();
				doLaunchFollowing();
			}
		});
		
		this.tutorialLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				closeDrawer();
				doLaunchTutorial();
			}
		});
		
		this.aboutLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				closeDrawer();
				doLaunchAbout();
			}
		});
		
		this.languageLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				closeDrawer();
				doLaunchLanguage();
			}
		});
		
		this.entityLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				closeDrawer();
				doLaunchEntity();
			}
		});
		
		// ++++++++++++++++++++++++++++++++++++++++++++++++++
		
		this.drawerProfilePictureImageView = (ImageView) findViewById(R.id.ll_drawer_unlogged_profile_image);
		this.drawerProfileNameTextView = (TextView) findViewById(R.id.ll_drawer_unlogged_profile_name);
		
		this.drawerUnloggedLinearLayout = (LinearLayout) findViewById(R.id.ll_drawer_unlogged_container_above);
		this.drawerLoggedLinearLayout = (LinearLayout) findViewById(R.id.ll_drawer_logged_container_above);
		// The login text is looked up inside the unlogged container and gets no listener of its
		// own. The container's click handler below handles login. The logout text is looked up
		// inside the included logout view.
		this.loginTextView = (TextView) drawerUnloggedLinearLayout.findViewById(R.id.tv_drawer_login);
		this.drawerLogoutView = (View) findViewById(R.id.i_drawer_logout);
		this.logoutTextView = (TextView) drawerLogoutView.findViewById(R.id.tv_logout);
		
		// +++++++++++++++++++++ CLICK +++++++++++++++++++++++++++
		
		this.drawerLoggedLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Login state is rechecked at click time. Container visibility changes only when a
				// populate event arrives, so it can lag behind the real state; a click on a stale
				// container then does nothing.
				if (isUserLogged()) {
					closeDrawer();
					doLaunchSettings();
				}
			}
		});
		
		this.drawerUnloggedLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (!isUserLogged()) {
					closeDrawer();
					doLaunchLogin(false);
				}
			}
		});
		
		// Only the logout text is clickable, not the whole logout view. The listener holds this
		// activity to reach its Application.
		LogoutOnClickListener logoutOnClickListener = new LogoutOnClickListener(this);
		this.logoutTextView.setOnClickListener(logoutOnClickListener);
		
		// ++++++++++++++++++++++++++++++++++++++++++++++++++
		
		// populate data
		
		populateDrawer();
		doSetLanguageVisibility(false);
		doSetEntityVisibility(false);
		
		doEnableSharePrefListener();
	}

	/**
	 * The three counter setters null-check because an event can arrive on an activity whose
	 * setupDrawer never ran, leaving the fields null. The text is applied as given, so an empty
	 * string clears the badge.
	 */
	private void setDrawerNumberOfReservations(String numberOfReservations){
		
		if (reservationNumberTextView != null) {
			reservationNumberTextView.setText(numberOfReservations);
		}
	}
	
	private void setDrawerNumberOfSpotcoins(String numberOfSpotcoins){
		
		if (spotcoinNumberTextView != null) {
			spotcoinNumberTextView.setText(numberOfSpotcoins);
		}
	}
	
	private void setDrawerNumberOfFollowing(String numberOfFollowing){
		
		if (followingNumberTextView != null) {
			followingNumberTextView.setText(numberOfFollowing);
		}
	}
	
	/**
	 * A count of zero or less becomes an empty string, so no "0" badge appears: 3 shows "3", 0
	 * shows nothing. The view is looked up again and not null-checked, so the layout must contain
	 * that id.
	 */
	protected void updateDrawerNumberOfFollowing(){
		
		String numberOfFollowing = "";
		int followingCount = SocialFollowing.getFollowedCount(this);
		if ( followingCount > 0) { numberOfFollowing = String.valueOf( followingCount ); }
		
		followingNumberTextView = (TextView) findViewById(R.id.tv_drawer_single_entry_number_following); 
		followingNumberTextView.setText(numberOfFollowing);
	}

	private void lockDrawer() {
		// LOCKED_CLOSED keeps the drawer shut and blocks opening it by swipe until unlockDrawer
		// runs.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLinearLayout);
	}
	
	private void unlockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLinearLayout);
	}
	
	/**
	 * Calling this when the drawer is already closed or absent does nothing, so every click
	 * handler can call it without checking.
	 */
	private void closeDrawer() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerLinearLayout)) {
			drawerLayout.closeDrawer(drawerLinearLayout);
		}
	}
	
	// ***************************************************************************************************************************************
	// NAVIGATION METHODS
	// ***************************************************************************************************************************************
	
	protected void doLaunchLogin(boolean isSkippable) {
		// Every call in this class passes false for the IS_SKIPPABLE extra.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("IS_SKIPPABLE", isSkippable);
		startActivity(intent);
	}
	
	protected void doLaunchLogout() {
		// With no connection, only the network warning dialog is shown and no local data is
		// cleared.
		if (ConnectivityUtils.isConnected(this)) {
			new PerformLogoutAsynTask(this).execute();
		} else {
			doShowNetworkWarningDialog();
		}
	}

    /**
     * Does nothing on HomeActivity. Anywhere else it finishes the current screen, returning to the
     * activity below it in the back stack.
     */
    protected void doLaunchScopri() {
    	if (!(this instanceof HomeActivity)) finish();
    }

	/**
	 * This pattern repeats in the launchers below. Selecting the screen already shown does
	 * nothing. Otherwise the target starts and the current screen finishes unless it is
	 * HomeActivity, so Home stays underneath and drawer screens do not pile up. Example: Home,
	 * then Reservations, then Spotcoins finishes Reservations, so back from Spotcoins returns to
	 * Home.
	 */
	protected void doLaunchCity() {
		
		if (!(this instanceof MultiTownMenuActivity)) {
			
			startActivity(new Intent(this, MultiTownMenuActivity.class));
			if (!(this instanceof HomeActivity)) finish();
		}
	}

    /**
     * Language and entity screens start with no instanceof check and no finish, so the current
     * screen stays beneath them.
     */
    protected void doLaunchLanguage() { startActivity(new Intent(this, LanguageSwitcherActivity.class)); } 

    protected void doLaunchEntity() { startActivity(new Intent(this, EntitySwitcherActivity.class)); } 

	protected void doLaunchListReservations() {
		if (!(this instanceof ReservationsActivity)) {
			startActivity(new Intent(this, ReservationsActivity.class));
			if (!(this instanceof HomeActivity)) finish();
		}
	}
	
	protected void doLaunchSpotcoins() {
		if (!(this instanceof SpotcoinsActivity)) {
			startActivity(new Intent(this, SpotcoinsActivity.class));
			if (!(this instanceof HomeActivity)) finish();
		}
	}

	protected void doLaunchFollowing() {
		if (!(this instanceof FollowingActivity)) {
			startActivity(new Intent(this, FollowingActivity.class));
			if (!(this instanceof HomeActivity)) finish();
		}
	}

	protected void doLaunchTutorial() {
		if (!(this instanceof TutorialWebViewActivity)) {
			startActivity(new Intent(this, TutorialWebViewActivity.class));
			if (!(this instanceof HomeActivity)) finish();
		}
	}

	protected void doLaunchAbout() {
		if (!(this instanceof AboutActivity)) {
			startActivity(new Intent(this, AboutActivity.class));
			if (!(this instanceof HomeActivity)) finish();
		}
	}
	
	/**
	 * Settings likewise keeps the current screen beneath it and skips the duplicate check.
	 */
	protected void doLaunchSettings() { startActivity(new Intent(this, UserDataActivity.class)); }


    // ***************************************************************************************************************************************
 	// DRAWER LOG OUT
 	// ***************************************************************************************************************************************
 	 
 	private class PerformLogoutAsynTask extends AsyncTask<Void, Void, Boolean> {
 	 	
 		/**
 		 * Always the activity that started the task, since doLaunchLogout passes this.
 		 */
 		private final Context context;
 		
 		public PerformLogoutAsynTask(Context context) {
 			this.context = context;
 		}

 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 	 	}
 		
 		@Override
 		protected Boolean doInBackground(Void... params) {
 			
 			SocialFollowing.clearSocialData(context);
 			
 			UserManager.logout(context);
 	 		
 			LocalityManager.clearSavedLocality(context);
 			
 			// In OrmLite, getHelper and releaseHelper are reference-counted pairs. The release
 			// right after the reset keeps the count balanced for this call.
 			DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
 	    	databaseHelper.resetDatabase();
 	    	OpenHelperManager.releaseHelper();

 	    	LanguageManager.resetLanguage(context);
 	    	
 	    	ReferralPreferences.removeReferralSet(context);
 	    	ReferralPreferences.removeReferralFirstTime(context);
 	    	
 	    	return null;
 		}
 	 	
 		@Override
 		protected void onPostExecute(Boolean result) {
 			// Runs on the main thread after every local clear has finished. The Facebook logout
 			// and the splash relaunch therefore never see the old data.
 			super.onPostExecute(result);

 			FBUtilities.callFacebookLogout(context);
 	    	
 			doRelaunchSplash();
 		}
 	}
 	
 	/**
 	 * The stored activity is used only to reach its Application. The cast to SpotlimeApp throws
 	 * ClassCastException if the application is of any other class.
 	 */
 	private class LogoutOnClickListener implements OnClickListener {
 		
 		private Activity activity;
 		
 		public LogoutOnClickListener(Activity activity){
 			this.activity = activity;
 		}
 		
 		@Override
 		public void onClick(View v) {
 			
 	     	// Send Google Analytics
 			com.google.android.gms.analytics.HitBuilders.EventBuilder facebookLogoutEvent = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("logout").setAction("goOutOFacebook").setLabel("goOutOFacebook");
 			((SpotlimeApp) activity.getApplication()).getGlobalTracker().send(facebookLogoutEvent.build());
 			
 			// track logout event
 			MixpanelTracker.trackLogout(v.getContext());

 	 		closeDrawer();
 			doLaunchLogout();
 		}
 	}
    
    // ***************************************************************************************************************************************
 	// POPULATE DRAWER
 	// ***************************************************************************************************************************************

 	private void populateDrawer() {
 		// Every refresh path in this class ends here. Repeated calls start the service again.
 		startService(new Intent(this, PopulateDrawerIntentService.class));
 	}
 	
 	/**
 	 * The three change hooks are protected so subclasses can add work. By default each one only
 	 * asks for a fresh populate.
 	 */
 	protected void doOnLocalityChanged() {
 		// populate drawer info
 		populateDrawer();
 	}
 	
     protected void doOnReservationChanged() {
 		// update drawer reservation num
 		populateDrawer();
 	}
 	 
 	protected void doOnUserChanged() {
 		// update drawer user info
 		populateDrawer();
 	}
 	
 	/**
 	 * The argument only decides whether to update. A non-empty value sets the text to the
 	 * drawer_label_home string, never to the value itself. For example, "Explore" yields the
 	 * drawer_label_home string, while null or "" leaves the current text.
 	 */
 	private void doSetScopriLabel(String scopriLabel){
 		
 		if (scopriTextView != null && scopriLabel != null && !scopriLabel.isEmpty()) {
 			scopriTextView.setText(getString(R.string.drawer_label_home));
 		}
 	}
 	
 	/**
 	 * A null or empty name keeps whatever name was shown before. A null or empty URL hides the
 	 * picture with INVISIBLE, which keeps its layout space.
 	 */
 	private void doSetUserData(String fullName, String profilePictureUrl) {
 		
 		// set full name
 		if (drawerProfileNameTextView != null && fullName != null && !fullName.isEmpty()){
 			drawerProfileNameTextView.setText(fullName);
 		}

 		// set profile picture
 		if (drawerProfilePictureImageView != null) {
	 		if (profilePictureUrl != null && !profilePictureUrl.isEmpty()) {
	 			drawerProfilePictureImageView.setVisibility(View.VISIBLE);
	 			// A new random signature on every load gives Glide a fresh cache key. The picture
	 			// is fetched again each time instead of served from a cached entry under the same
	 			// URL.
	 			Glide.with(this)
					.load(profilePictureUrl)
					.centerCrop()
					.signature(new StringSignature(UUID.randomUUID().toString()))
					.into(drawerProfilePictureImageView);
	 		
	 		}else {
	 			drawerProfilePictureImageView.setVisibility(View.INVISIBLE);
	 		}
 		}
 	}
 	
 	/**
 	 * GONE removes the entry's space from the list, unlike INVISIBLE.
 	 */
 	private void doSetTownVisibility(boolean townVisibility) {
 		if (cityLinearLayout != null) {
 			
 			if (townVisibility) {
 				cityLinearLayout.setVisibility(View.VISIBLE);
 			}else {
 				cityLinearLayout.setVisibility(View.GONE);
 			}
 		}
 	}
 	
 	private void doSetLanguageVisibility(boolean languageVisibility) {
 		if (languageLinearLayout != null) {
 			
 			if (languageVisibility) {
 				languageLinearLayout.setVisibility(View.VISIBLE);
 			}else {
 				languageLinearLayout.setVisibility(View.GONE);
 			}
 		}
 	}
 	
 	private void doSetEntityVisibility(boolean entityVisibility) {
 		if (entityLinearLayout != null) {
 			
 			if (entityVisibility) {
 				entityLinearLayout.setVisibility(View.VISIBLE);
 			}else {
 				entityLinearLayout.setVisibility(View.GONE);
 			}
 		}
 	}
 	
 	/**
 	 * The logged state shows the logged header, the reservation, spotcoin and following entries,
 	 * and logout. The unlogged state hides all of these except the spotcoin entry, whose
 	 * visibility it leaves unchanged.
 	 */
 	private void doSetLoginVisibility(boolean showAsLogged) {
 		if (showAsLogged) {
	 		if (drawerUnloggedLinearLayout != null) {
	 			drawerUnloggedLinearLayout.setVisibility(View.GONE);
	 		}
	 		if (drawerLoggedLinearLayout != null) {
	 			drawerLoggedLinearLayout.setVisibility(View.VISIBLE);
	 		}
	 		if (reservationLinearLayout != null) {
	 			reservationLinearLayout.setVisibility(View.VISIBLE);
	 		}
	 		if (spotcoinLinearLayout != null) {
	 			spotcoinLinearLayout.setVisibility(View.VISIBLE);
	 		}
	 		if (followingLinearLayout != null) {
	 			followingLinearLayout.setVisibility(View.VISIBLE);
	 		}
	 		if (drawerLogoutView != null) {
	 			drawerLogoutView.setVisibility(View.VISIBLE);
	 		}
 			
 		}else {
	 		if (drawerUnloggedLinearLayout != null) {
	 			drawerUnloggedLinearLayout.setVisibility(View.VISIBLE);
	 		}
	 		if (drawerLoggedLinearLayout != null) {
	 			drawerLoggedLinearLayout.setVisibility(View.GONE);
	 		}
	 		if (reservationLinearLayout != null) {
	 			reservationLinearLayout.setVisibility(View.GONE);
	 		}
	 		if (followingLinearLayout != null) {
	 			followingLinearLayout.setVisibility(View.GONE);
	 		}
	 		if (drawerLogoutView != null) {
	 			drawerLogoutView.setVisibility(View.GONE);
	 		}
 		}
 	}
 	
 	
 	// ***************************************************************************************************************************************
 	// ACTION BAR BUTTONS
 	// ***************************************************************************************************************************************
 	
 	@Override
 	protected void doOnLeftMenuIconClick() {
 		
 		// The parent handler runs first. The drawer is not null-checked here, so the menu icon
 		// needs setupDrawer to have run.
 		super.doOnLeftMenuIconClick();
 		
 		if (drawerLayout.isDrawerOpen(drawerLinearLayout)) {
	    	drawerLayout.closeDrawer(drawerLinearLayout);
	    } else {
	    	drawerLayout.openDrawer(drawerLinearLayout);
	    }
 	}
 	
 	@Override
 	protected void doOnLeftBackIconClick() {
 		super.doOnLeftBackIconClick();
 	}
 	
 	@Override
 	protected void doOnRightShareIconClick() {
 		super.doOnRightShareIconClick();
 	}
	
 	@Override
 	protected void doOnRightSwitchIconClick() {
 		super.doOnRightSwitchIconClick();
 	}
 	
 	
 	// ***************************************************************************************************************************************
 	// EVENTS AND COUNTER UPDATE
 	// ***************************************************************************************************************************************
 	
 	@Subscribe(threadMode = ThreadMode.MAIN)
 	public void onEventMainThread(EmptyEventThree emptyEventThree) {
 		
 		// This event triggers the same repopulate as a reservation or spotcoin preference change.
 		if (emptyEventThree != null) {
 			doOnReservationChanged();
 		}
 	}
 	
 	@Subscribe(threadMode = ThreadMode.MAIN)
 	public void onEventMainThread(DrawerInfoLoggedUserEventMessage drawerInfoLoggedUserEventMessage) {
 		
 		if (drawerInfoLoggedUserEventMessage != null) {
 			
 			doSetLoginVisibility(true);
 			doSetUserData(drawerInfoLoggedUserEventMessage.getFullName(), drawerInfoLoggedUserEventMessage.getProfilePictureUrl());
 			setDrawerNumberOfReservations(drawerInfoLoggedUserEventMessage.getNumberOfReservationsString());
 			setDrawerNumberOfSpotcoins(drawerInfoLoggedUserEventMessage.getNumberOfSpotcoinsString());
 			setDrawerNumberOfFollowing(drawerInfoLoggedUserEventMessage.getExtraLabel());
 			doSetTownVisibility(drawerInfoLoggedUserEventMessage.shouldShowTown());
 			doSetScopriLabel(drawerInfoLoggedUserEventMessage.getScopriLabel());
 		}
 	}
 	
 	@Subscribe(threadMode = ThreadMode.MAIN)
 	public void onEventMainThread(DrawerInfoUnloggedUserEventMessage drawerInfoUnloggedUserEventMessage) {
 		
 		if (drawerInfoUnloggedUserEventMessage != null) {
 			
 			doSetLoginVisibility(false);
 			doSetTownVisibility(drawerInfoUnloggedUserEventMessage.shouldShowTown());
 			doSetScopriLabel(drawerInfoUnloggedUserEventMessage.getScopriLabel());
 		}
 	}
 	
 	@Subscribe(threadMode = ThreadMode.MAIN)
 	public void onEventMainThread(UpdateUserMessageEvent updateUserMessageEvent) {
 		populateDrawer();
 	}
 	
 	/**
 	 * A sticky subscription means EventBus also delivers the last posted FollowingUsersEvent when
 	 * the subscriber registers, so a late screen still gets the badge. The event is not
 	 * null-checked.
 	 */
 	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFollowingUsersEvent(FollowingUsersEvent followingUsersEvent) {
 		
 		// If users are followed but the stored count is 0, the badge is left unchanged rather than
 		// cleared. With no followed users it is always cleared.
 		if ( followingUsersEvent.hasFollowingUsers() ) {
 			
 			int followingCount = SocialFollowing.getFollowedCount(this);
 			
	 		if ( followingCount > 0)
	 			setDrawerNumberOfFollowing(String.valueOf(followingCount) );
		 
 		}else {
	 		setDrawerNumberOfFollowing("".toString());
 		}
 	}
}
