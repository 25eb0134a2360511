/*
 * Reads the events for today, tomorrow and the day after from the local database in the background
 * and hands the three lists to an event list view on the UI thread. When asked, it also picks the
 * day tab to select: the first of today or tomorrow that has at least one event neither happening
 * now nor sold out, otherwise the third tab. The lists and the chosen index are fields written in
 * doInBackground and read in onPostExecute, relying on AsyncTask's ordering between the two.
 */
package com.renvilia.spotlime.network.task;

import android.content.Context;

import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.fragment.EventListProvider;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.model.Event;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.List;

public class LoadEventsTask extends QueryDBAsyncTask<Void, Void, Boolean> {

	private final EventListProvider eventListView;
	private final boolean showProgress;
	private final boolean selectTab;
	private List<Event> todayEvents;
	private List<Event> tomorrowEvents;
	private List<Event> afterTomorrowEvents;
	private int selectedTabIndex;


	public LoadEventsTask(final boolean showProgress, final boolean selectTab, final EventListProvider eventListView, final Context context) {
		super(context);
		this.eventListView = eventListView;
		this.showProgress = showProgress;
		this.selectTab = selectTab;
		this.todayEvents = null;
		this.tomorrowEvents = null;
		this.afterTomorrowEvents = null;
		this.selectedTabIndex = 0;
		// Set here, before execute, because QueryDBAsyncTask reads the flag in onPreExecute.
		this.showProgressAtStartup(this.showProgress);
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Boolean loadEvents(final Void... params) {

		boolean result = false;

		final Context context = super.getContext();
		if (context != null) {

			// Each getHelper call is paired with the releaseHelper below, which runs whether or
			// not a helper came back.
			final DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			if (databaseHelper != null) {

				this.todayEvents = databaseHelper.getListOfTodayEvent();
				this.tomorrowEvents = databaseHelper.getListOfTomorrowEvent();
				this.afterTomorrowEvents = databaseHelper.getListOfAfterTomorrowEvent();

				// True means the three queries ran, even if some lists are empty or null.
				result = true;

				// Tab choice runs on the background thread and depends on the lists just loaded.
				if (this.selectTab) this.chooseTab();
			}
			
			OpenHelperManager.releaseHelper();
		}
		return result;
	}


	/**
	 * Skips the view updates when loading failed or there is no view, but always ends through
	 * super.onPostExecute so the progress indicator is hidden. The tab is selected before the
	 * lists are set.
	 */
	protected void applyResult(final Boolean result){
		if (result && eventListView != null) {
			if (this.selectTab) eventListView.selectTabIndex(this.selectedTabIndex);
			
			eventListView.setListEventsToday(this.todayEvents);
			eventListView.setListEventsTomorrow(this.tomorrowEvents);
			eventListView.setListEventsAfterTomorrow(this.afterTomorrowEvents);

			eventListView.setListEventsUpdateUI();
		}
		super.onPostExecute(result);
	}

	/**
	 * For example, if every event today is sold out or happening now and tomorrow has one bookable
	 * event, the index is 1. If today and tomorrow are both inactive, the index is 2, whatever the
	 * third list holds.
	 */
	private void chooseTab() {
		this.selectedTabIndex = 0;
		final boolean todayAllInactive = areAllEventsInactive(this.todayEvents);

		if (todayAllInactive) {
			final boolean tomorrowAllInactive = areAllEventsInactive(this.tomorrowEvents);
			if (tomorrowAllInactive) this.selectedTabIndex = 2;
			else this.selectedTabIndex = 1;
		} else {
			this.selectedTabIndex = 0;
		}
	}

	/**
	 * An event counts as inactive when it is happening now or sold out, and null entries count as
	 * active. An empty or null list counts as all inactive, so a day with no events is skipped.
	 * For example, three events with one sold out give counter 1 of 3, so the result is false.
	 */
	private boolean areAllEventsInactive(final List<Event> events) {
		boolean result = false;
		if (events != null) {
			final int size = events.size();
			if (size > 0) {
				int counter = 0;
				for (int index = 0; index < size; index++) {
					final Event event = events.get(index);
					if (event != null && (EventUtils.isHappeningNow(event) || EventUtils.isSoldOut(event))) counter++;
				}
				result = counter == size;
			} else {
				result = true;
			}

		} else {
			result = true;
		}
		return result;
	}


	@Override
	protected Boolean doInBackground(final Void... params) {
		return this.loadEvents(params);
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		// Overrides only to route through applyResult, which calls QueryDBAsyncTask.onPostExecute
		// itself.
		this.applyResult(result);
	}
}
