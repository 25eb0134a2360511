/*
 * Base for screens that show events in three tabs: today, tomorrow and the day after. The three
 * lists and the selected tab index are static, so every subclass instance shares them. On start,
 * the lists are reloaded from the local database through LoadEventsTask unless the download is
 * complete, and a network refresh runs whenever the device is online. When a list message arrives
 * or connectivity returns, the lists are reloaded or refreshed again. A per-instance flag lets
 * only the first load that finds all lists empty request an automatic tab switch.
 */
package com.renvilia.spotlime.activity;

import android.os.Bundle;

import com.renvilia.R;
import com.renvilia.spotlime.fragment.EventListProvider;
import com.renvilia.spotlime.events.ListEventErrorEvent;
import com.renvilia.spotlime.events.ListEventMessage;
import com.renvilia.spotlime.events.LocalityRetrievedEvent;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.MemoryLogger;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.network.task.LoadEventsTask;
import com.renvilia.spotlime.location.LocationUtilities;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class EventBaseActivity extends AppLinkActivity
        implements EventListProvider {

    private final static String LOG_TAG = "EventBaseActivity";

    /**
     * Static, so a tab chosen in one instance is what getIndex returns in every other.
     */
    private static int index = 0;

    /**
     * These lists are shared by all instances and stay in memory across activities until replaced
     * through the setters.
     */
    private static List<Event> listToday = null;

    private static List<Event> listTomorrow = null;

    private static List<Event> listAfterTomorrow = null;

    /**
     * Positions of the three day tabs.
     */
    protected static class Status {

        protected static final int TODAY = 0;

        protected static final int TOMORROW = 1;

        protected static final int AFTER_TOMORROW = 2;
    }

    // Whether the tab may still be switched automatically on the next load.
    private boolean shouldAutomaticallyChangeTab = true;

    /**
     * Accessors
     */
    protected static int getIndex() {
        return index;
    }

    protected abstract boolean isUISynchWithList();

    /**
     * True only when all three lists are null or have no items.
     */
    protected static boolean areListEmpty() {
        boolean todaysListIsEmpty = isListEmpty( listToday );
        boolean listTomorrowIsEmpty = isListEmpty( listTomorrow );
        boolean dayAfterTomorrowEmpty = isListEmpty( listAfterTomorrow );
        return todaysListIsEmpty && listTomorrowIsEmpty && dayAfterTomorrowEmpty;
    }

    private static boolean isListEmpty(List<Event> list) {
        return !(list != null && list.size() > 0);
    }

    private static int getListSize(List<Event> list) {
        int size = 0;
        if ( list != null && list.size() > 0 )
            size = list.size();
        return size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // The activity launch, the variable is reset to true.
        shouldAutomaticallyChangeTab = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Update the list if needed at start.
        doUpdateListEventsOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Class BusinessLogic and methods NOT related to activity LifeCycle
     */
    protected boolean isShouldAutomaticallyChangeTab() {
        return shouldAutomaticallyChangeTab;
    }

    protected void setShouldAutomaticallyChangeTab(boolean shouldAutomaticallyChangeTab) {
        this.shouldAutomaticallyChangeTab = shouldAutomaticallyChangeTab;
    }

    // Selected TabPage
    @Override
    public void selectTabIndex(int index) {
        // Writes the shared static index, not a per-instance value.
        this.index = index;
    }

    /**
     * Hides the progress and reloads the lists from the local database.
     */
    public void notifyEventListInProgress(String message) {
        // If any message, just hide and query.
        doHideProgress();
        queryListEventsFromDB();
    }

    private void queryListEventsFromDB() {
        // Worked case: at first start all lists are empty and the flag is true, so the task gets
        // (true, true) and the flag is cleared. A later call with filled lists gets (false,
        // false). Once cleared, the flag stays false until the next onCreate, so a later empty
        // load still passes false for the switch.
        boolean isFirstLoading = areListEmpty();
        boolean shouldSwitchTabs = false;
        // Check if first load and if there is at least an event in the lists.
        if ( shouldAutomaticallyChangeTab && areListEmpty() )
        {
            // Switch the tab only once.
            shouldAutomaticallyChangeTab = false;
            shouldSwitchTabs = true;
        }
        // Load the lists from the local db in background.
        new LoadEventsTask( isFirstLoading, shouldSwitchTabs, this, this ).execute();
    }

    /**
     * Check the need of the list to be reloaded.
     * Update the list if needed.
     */
    private void doUpdateListEventsOnStart() {
        // A finished download skips the database read and only hides the progress.
        if ( !EventUtils.isDownloadListComplete( this ) )
        {
            // Load the list from local db.
            queryListEventsFromDB();
        } else {
            doHideProgress();
        }
        // The online refresh runs whichever branch was taken above.
        if ( isOnline() )
        {
            // Retrieve async possible new list.
            doRetrieveEventsAndFiltersIfNeeded();
        }
    }


    @Override
    public List<Event> getListEventsToday() {
        return listToday;
    }

    @Override
    public void setListEventsToday(List<Event> todayEvents) {
        // Each setter writes the shared static field, so the new list is what every instance
        // reads.
        this.listToday = todayEvents;
    }

    @Override
    public List<Event> getListEventsTomorrow() {
        return listTomorrow;
    }

    @Override
    public void setListEventsTomorrow(List<Event> tomorrowEvents) {
        this.listTomorrow = tomorrowEvents;
    }

    @Override
    public List<Event> getListEventsAfterTomorrow() {
        return listAfterTomorrow;
    }

    @Override
    public void setListEventsAfterTomorrow(List<Event> afterTomorrowEvents) {
        this.listAfterTomorrow = afterTomorrowEvents;
    }

    /**
     * Debug info about the loaded lists and the device state.
     */
    @Override
    protected String doPrintDebugString() {
        // Null or empty lists count as 0. For example, lists of 3, 0 and 2 events give a total of
        // 5.
        int todayList = 0;
        if ( getListEventsToday() != null && getListEventsToday().size() > 0 )
            todayList = getListEventsToday().size();

        int tomorrowList = 0;
        if ( getListEventsTomorrow() != null && getListEventsTomorrow().size() > 0 )
            tomorrowList = getListEventsTomorrow().size();

        int afterTomorrowList = 0;
        if ( getListEventsAfterTomorrow() != null && getListEventsAfterTomorrow().size() > 0 )
            afterTomorrowList = getListEventsAfterTomorrow().size();

        int eventSize = todayList + tomorrowList + afterTomorrowList;

        boolean gpsEnabled = LocationUtilities.isGpsEnabled( getApplicationContext() );

        boolean networkEnabled = LocationUtilities.isNetworkEnabled( getApplicationContext() );

        String ssid = ConnectivityUtils.getWifiSsid( this );

        String debugHashMemory = MemoryLogger.logMemoryUsage( getClass() );

        boolean isOnline = ConnectivityUtils.isConnected( this );

        // The order of arguments must match the placeholders in debug_string_list; a missing SSID
        // is printed as the text "null".
        return String.format( getResources().getString( R.string.debug_string_list ), todayList, tomorrowList, afterTomorrowList, eventSize, isOnline, gpsEnabled, networkEnabled,
                ( ( ssid != null ) ? ssid : "null" ), debugHashMemory );
    }

    @Override
    protected void doOnNotifyOnline() {
        // When connectivity returns, a refresh starts, and the progress is shown only while all
        // three lists are still empty.
        doRetrieveEventsAndFiltersIfNeeded();
        if ( areListEmpty() )
            doShowProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListEventMessage event) {
        if ( event != null && isVisible() )
        {
            notifyEventListInProgress( event.getMessage() );
        }
    }

    // Message not clear, just inform the user of the error network receiving a wrong data.

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListEventErrorEvent event) {
        // Unlike the list message handler, this one is not gated by visibility, so the error is
        // reported even while the activity is hidden.
        if ( event != null )
        {
            String message = null;
            // A null response means there is nothing to list, and it gets the empty-list message;
            // every other case gets the generic network message.
            if ( event.isNullResponse() )
            {
                message = getResources().getString( R.string.list_empty_message );
            }
            else {
                if ( event.isNetworkError() )
                {
                    message = getResources().getString( R.string.network_generic_error_message );
                }
                else {
                    if ( event.isResponseError() )
                    {
                        // Wrong json message
                        message = getResources().getString( R.string.network_generic_error_message );
                    }
                    else
                        message = getResources().getString( R.string.network_generic_error_message );
                }
            }
            doNotifyError( message );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocalityRetrievedEvent event) {
        if ( event != null )
        {
            if ( event.isSuccess() )
            {
            }
        }
    }

}
