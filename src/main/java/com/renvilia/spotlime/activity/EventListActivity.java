/*
 * Hosts the event list as three EventListFragment pages, built with arguments 0, 1 and 2, in a
 * ViewPager with a tab indicator, plus a toolbar, a drawer and an offline warning panel. The
 * selected page index is kept in base-class state through selectTabIndex, updated on every page
 * callback and read back with getIndex after list refreshes. Refresh, reset, network checks,
 * emptiness checks and scroll requests fan out from the activity to every fragment through
 * CustomPagerAdapter. Launch extras can send the user straight to a single event, to login or to
 * doLaunchSpotcoins. A filter submission arrives as an EmptyEventEight on the event bus.
 */
package com.renvilia.spotlime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.Constants;
import com.renvilia.spotlime.events.EmptyEventEight;
import com.renvilia.spotlime.fragment.EventListFragment;
import com.renvilia.spotlime.manager.ListEventsResetListener;
import com.renvilia.spotlime.manager.ListEventsWarningPresenter;
import com.renvilia.spotlime.manager.PlayServicesUtils;
import com.renvilia.spotlime.manager.UserManager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventListActivity extends EventBaseActivity implements ListEventsResetListener {
    private static final String LOG_TAG = "EventListActivity";

    private ViewPager listEventsViewPager = null;
    private CustomPagerAdapter listEventsPagerAdapter = null;
    private TabPageIndicator listEventsTitlePageIndicator = null;
    /**
     * Page titles, looked up in getPageTitle by position modulo their count.
     */
    private String[] tabLabels = null;

    /**
     * Drives the short and long offline messages; showOffline and hideOffline forward to it and do
     * nothing until onCreate has set it.
     */
    private ListEventsWarningPresenter offlineManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refactoring_list_events);

        setProgressViewContainer(R.id.progress_list_events);
        // In this file, progress is hidden only on the EVENT_ID path below when the extra matches
        // the current event.
        doShowProgress();

        setupToolbar(R.id.tb_list_events);
        doHideRightShareIcon();
        doHideLeftBackIcon();
        doShowLeftMenuIcon();
        doShowRightSwitchIcon();

        setupDrawer(R.id.drawer_layout, R.id.ll_new_drawer);
        
        tabLabels = getResources().getStringArray(R.array.new_tab_labels);
        listEventsViewPager = (ViewPager) findViewById(R.id.vp_list_events);
        listEventsTitlePageIndicator = (TabPageIndicator) findViewById(R.id.tpi_list_events);
        // The adapter swaps in the fragment instances the pager creates or restores, so the
        // refresh, reset and empty checks below reach the pages being shown.
        listEventsPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), FragmentBuilder.buildListEventFragments());
        listEventsViewPager.setAdapter(listEventsPagerAdapter);
        listEventsTitlePageIndicator.setViewPager(listEventsViewPager);
        // The listener goes on the indicator rather than the pager because TabPageIndicator
        // registers itself as the pager's listener in setViewPager and forwards each callback to
        // the listener set here.
        listEventsTitlePageIndicator.setOnPageChangeListener(new CustomOnPageChangeListener(this));
        
        // Must run after setViewPager, which builds the tab views that Tabstyler restyles.
        Tabstyler.setTabPageIndicatorFont(listEventsTitlePageIndicator, getFontMedium(),this);

        final MyOnBackStackChangedListener myOnBackStackChanged = new MyOnBackStackChangedListener();
        // Every back stack change reruns the per-page network check through doShowFilterButton.
        getSupportFragmentManager().addOnBackStackChangedListener(myOnBackStackChanged);
       
        final View offlineLayout = findViewById(R.id.i_offline_list_events);
        final TextView offlineLongTextView = (TextView) findViewById(R.id.list_event_offline_long_text);
        final TextView offlineShortTextView = (TextView) offlineLayout.findViewById(R.id.tv_offline);
                
        offlineLongTextView.setTypeface(getFontRegular());
        offlineShortTextView.setTypeface(getFontRegular());
                
        // The activity is passed twice: once as the context and once as the
        // ListEventsResetListener whose doResetListEvents clears every page.
        offlineManager = new ListEventsWarningPresenter (this,
                                                                                                                           offlineShortTextView,
                                                                                                                           offlineLongTextView,
                                                                                                                           offlineLayout,  
                                                                                                                           findViewById(R.id.offline_long_threshold),
                                                                                                                           this);

        final Intent intent = getIntent();
        // The extras are checked in order, and only the first one present is acted on. An EVENT_ID
        // that doesn't match getEvent() does nothing, and the progress view stays up.
        if (intent != null && intent.hasExtra("EVENT_ID")) {
            long eventId = intent.getExtras().getLong("EVENT_ID");

            if (getEvent() != null && getEvent().getEventId() == eventId) {
                doHideProgress();
                launchSingleEventActivity(getEvent());
            }
        } else if (intent != null && intent.hasExtra("GO_TO_LOGIN")) {
            final boolean isGoToLogin = intent.getExtras().getBoolean("GO_TO_LOGIN");
            if (isGoToLogin) {
                doLaunchLogin(false);
            }
        } else if (intent != null && intent.hasExtra("GO_TO_SPOTCOIN")) {
            final boolean isGoToSpotcoin = intent.getExtras().getBoolean("GO_TO_SPOTCOIN");
            final boolean isLoggedIn = UserManager.isLogged(this);
            if (isGoToSpotcoin) {
                // If the coins screen is requested without a logged-in user, login is launched
                // instead.
                if (isLoggedIn) {
                    doLaunchSpotcoins();
                } else {
                    doLaunchLogin(false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SpotlimeApp spotlimeApp = (SpotlimeApp) getApplication();
        Tracker mTracker = spotlimeApp.getGlobalTracker();
        // Each resume sends two screen views, first HOME and then EVENTLIST, and sets the
        // tracker's screen name before each one.
        mTracker.setScreenName("HOME");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mTracker.setScreenName("EVENTLIST");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setListEventsUpdateUI() {
        if (listEventsPagerAdapter != null) {
            listEventsPagerAdapter.updateFragmentListEvents();
            setTab();
        }
    }

    /**
     * Moves the pager and stores the same index. Does nothing before onCreate has found the pager.
     */
    public void setTab(final int tabIndexIn) {
        if (listEventsViewPager != null) {
            listEventsViewPager.setCurrentItem(tabIndexIn);
            selectTabIndex(tabIndexIn);
        }
    }

    public void setTab() {
        final int tabAlreadySelected = getIndex();
        setTab(tabAlreadySelected);
    }

    @Override
    protected void doOnRightSwitchIconClick() {
        super.doOnRightSwitchIconClick();

        // Only when Play Services are available does it store the current page, track the switch
        // with that page's day label and start EventMapActivity; otherwise the Play Services error
        // dialog is shown and nothing else changes.
        if (PlayServicesUtils.isPlayServicesAvailable(this)) {
            final int index = listEventsViewPager.getCurrentItem();
        
            selectTabIndex(index);
            
            String tabString = Constants.getDayLabel(index);
            final SpotlimeApp spotlimeApp = (SpotlimeApp) getApplication();
            final Tracker mTracker = spotlimeApp.getGlobalTracker();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("listaEventi").setAction("mappa").setLabel(tabString).build());

            mTracker.setScreenName("MAPPAEVENTI");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            final Intent intent = new Intent(this, EventMapActivity.class);
            startActivity(intent);
        } else {
            PlayServicesUtils.showPlayServicesErrorDialog(this);
        }
    }

    @Override
    public void doResetListEvents() {
        if (listEventsPagerAdapter != null) {
            listEventsPagerAdapter.resetListOfEvents();
        }
    }

    public void moveListToTop() {
        if (listEventsPagerAdapter != null) {
            listEventsPagerAdapter.moveListToTop();
        }
    }

    @Override
    protected void showOffline() {
        if (offlineManager != null) {
            offlineManager.refresh();
        }
    }

    @Override
    protected void hideOffline() {
        if (offlineManager != null) {
            offlineManager.hideAll();
        }
    }

    /**
     * Asks each page to run checkNetwork; this runs on every back stack change.
     */
    public void doShowFilterButton() {
        if (listEventsPagerAdapter != null) {
            listEventsPagerAdapter.updateFilterButtonVisibility();
        }
    }

    private class MyOnBackStackChangedListener implements FragmentManager.OnBackStackChangedListener {
        private static final String LOG_TAG = "MyOnBackStackChanged";

        public MyOnBackStackChangedListener() {
            super();
        }

        @Override
        public void onBackStackChanged() {
            doShowFilterButton();
        }
    }
    
    /**
     * Builds the three initial pages with arguments 0, 1 and 2. The pager may later replace them
     * with restored instances through instantiateItem.
     */
    private static class FragmentBuilder {
    	
    	public static List<EventListFragment> buildListEventFragments() {
    		final List<EventListFragment> fragmentList = new ArrayList<EventListFragment>();
    		
    		fragmentList.add(EventListFragment.newInstance(0));
    		fragmentList.add(EventListFragment.newInstance(1));
    		fragmentList.add(EventListFragment.newInstance(2));
    		
    		return fragmentList;
    	}

    }

    private static class Tabstyler {

        /**
         * Assumes the indicator's first child is the ViewGroup that holds the tab views, and
         * restyles only its TextView children. Text size is set in pixels because getDimension
         * already converts the dimension resource to pixels. Letter spacing is applied only on API
         * 21 and later, where setLetterSpacing exists.
         */
        public static void setTabPageIndicatorFont(final TabPageIndicator viewPagerIndicator, final Typeface fontMedium, final Context context) {

            ViewGroup vg = (ViewGroup) viewPagerIndicator.getChildAt(0);

            int tabsCount = vg.getChildCount();
            for(int j = 0; j< tabsCount; j++){
                View tabViewChild = vg.getChildAt(j);
                if( tabViewChild instanceof TextView ){
                	final TextView tv = (TextView)tabViewChild;
                    tv.setTypeface(fontMedium);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.tab_textsize));
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tv.setLetterSpacing(0.04f);
                    }
                }
            }
        }

    }

    private void storeTabIndex() {
        // Falls back to page 0 while the pager is null.
        final int index = listEventsViewPager != null ? listEventsViewPager.getCurrentItem() : 0;
        selectTabIndex(index);
    }

    /**
     * Every scroll callback stores the current page again, so the stored index follows the pager
     * even mid-swipe. Only onPageSelected also sends an analytics event, labelled with that page's
     * day label.
     */
    private class CustomOnPageChangeListener implements ViewPager.OnPageChangeListener{

        private final Activity activity;

        public CustomOnPageChangeListener(final Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            storeTabIndex();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            storeTabIndex();
        }

        @Override
        public void onPageSelected(int position) {
            storeTabIndex();

            String tabString = Constants.getDayLabel(position);
            final SpotlimeApp spotlimeApp = (SpotlimeApp) activity.getApplication();
            final Tracker mTracker = spotlimeApp.getGlobalTracker();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("listaEventi").setAction("lista").setLabel(tabString).build());
        }
    };
    
    /**
     * Keeps one fragment per page in fragmentList and runs the list-wide operations over all of
     * them in index order. A null list gives zero pages and turns every operation into a no-op.
     */
    private class CustomPagerAdapter extends FragmentPagerAdapter {
    	private final List<EventListFragment> fragmentList;
    	
    	public CustomPagerAdapter(final FragmentManager fragmentManager, final List<EventListFragment> fragmentList) {
    		super(fragmentManager);
    		this.fragmentList = fragmentList;
    	}

		@Override
		public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // for this page yet.
            return fragmentList != null ? fragmentList.get(position) : null;
		}

		@Override
		public int getCount() {
			return fragmentList != null ? fragmentList.size() : 0;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Object item = super.instantiateItem(container, position);
			if (fragmentList != null && item instanceof EventListFragment) {
				fragmentList.set(position, (EventListFragment) item);
			}
			return item;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles wrap by modulo: with three labels page 2 shows label 2, and with two labels
			// it would show label 0. Upper-casing uses the Italian locale, so the result doesn't
			// depend on the device language.
			return tabLabels[position % tabLabels.length].toUpperCase(Locale.ITALY);
		}
		
   		public void updateFragmentListEvents() {
    		if (fragmentList != null) {
    			final int size = fragmentList.size();
    			for (int index = 0; index < size; index++) {
    				final EventListFragment fragment = fragmentList.get(index);
    				fragment.refreshList();
    			}
    		}
    	}

		public void updateFilterButtonVisibility() {
			if (fragmentList != null) {
    			final int size = fragmentList.size();
    			for (int index = 0; index < size; index++) {
					final EventListFragment fragment = fragmentList.get(index);
					fragment.checkNetwork();
    			}
    		}	
		}

		public void resetListOfEvents() {
			if (fragmentList != null) {
    			final int size = fragmentList.size();
    			for (int index = 0; index < size; index++) {
    				final EventListFragment fragment = fragmentList.get(index);
    				fragment.clearList();
    			}
    		}
		}

		public void moveListToTop() {
			if (fragmentList != null) {
    			final int size = fragmentList.size();
    			for (int index = 0; index < size; index++) {
					final EventListFragment fragment = fragmentList.get(index);
					fragment.isUiAttached();
    			}
    		}
		}
		
		/**
		 * Returns true when at least one page's list is empty. Once a page reports empty, the flag
		 * short-circuits, so isListEmpty isn't called on the pages after it. For pages reporting
		 * non-empty, empty and non-empty, the result is true and the third page is never asked.
		 */
		public boolean areListEmpty() {
			boolean isAtLeastOneListEmpty = false;
			
			if (fragmentList != null) {
    			final int size = fragmentList.size();
    			for (int index = 0; index < size; index++) {
    				final EventListFragment fragment = fragmentList.get(index);
    				if (isAtLeastOneListEmpty || fragment.isListEmpty()) {
    					isAtLeastOneListEmpty = true;
    				}
    			}
    		}
			
			return isAtLeastOneListEmpty;
		}
    }
    
    @Override 
    protected boolean isUISynchWithList() {
    	final boolean areListsEmpty = areListEmpty();
    	final boolean areListsInAdapterEmpty = areListInAdapterEmpty();
    	return (areListsEmpty == areListsInAdapterEmpty);
    }

    private boolean areListInAdapterEmpty() {
    	// With no adapter yet, the lists count as empty.
    	return listEventsPagerAdapter != null ? listEventsPagerAdapter.areListEmpty() : true;
	}

	/**
     * EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final EmptyEventEight event) {
        // FilterActivity posts this when filters are submitted. It is delivered on the main
        // thread, shows progress, runs moveListToTop over the pages and turns on the base class's
        // automatic tab change.
        if (event != null) {
            doShowProgress();
            moveListToTop();

            setShouldAutomaticallyChangeTab(true);
        }
    }
}
