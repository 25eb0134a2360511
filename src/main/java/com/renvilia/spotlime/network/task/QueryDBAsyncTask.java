/*
 * Base AsyncTask for local database work that can show a progress indicator on the base UI
 * activity while running and reports whether it is in progress. Progress is shown in onPreExecute
 * when the startup flag is set. It is hidden in onPostExecute and in both onCancelled variants,
 * each of which also clears the in-progress flag. The activity is held weakly, and the context
 * strongly for subclasses that need it in doInBackground.
 */
package com.renvilia.spotlime.network.task;

import android.content.Context;
import android.os.AsyncTask;

import com.renvilia.spotlime.activity.SpotlimeBaseUIActivity;

import java.lang.ref.WeakReference;

public abstract class QueryDBAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private static final String LOG_TAG = "QueryDBAsynTask";
	private final Context context;
	private final WeakReference<SpotlimeBaseUIActivity> spotlimeActivityWeakReference;
	/**
	 * Defaults to true. Subclasses change it in their constructor, before onPreExecute reads it.
	 */
	private boolean showProgressAtStartup;
	/**
	 * True only between onPreExecute and completion or cancellation, unlike
	 * ErrorHandlingAsyncTask, which starts its flag as true at construction.
	 */
	private boolean isInProgress;
	
	public QueryDBAsyncTask(final Context context) {
		this.context = context;
		if (context != null && context instanceof SpotlimeBaseUIActivity) {
			final SpotlimeBaseUIActivity spotlimeActivity = (SpotlimeBaseUIActivity) context;
			spotlimeActivityWeakReference = new WeakReference<SpotlimeBaseUIActivity>(spotlimeActivity);
		} else {
			spotlimeActivityWeakReference = null;
		}
		this.showProgressAtStartup = true;
		this.isInProgress = false;
	}
	
	protected void showProgressAtStartup(final boolean show) {
		this.showProgressAtStartup = show;
	}
	
	@Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	this.isInProgress = true;
    	if (showProgressAtStartup) doShowProgress();
    }
	
	@Override
    protected void onPostExecute(final Result result) {
		super.onPostExecute(result);
		// Hide is called even when progress was not shown at startup.
		doHideProgress();
		this.isInProgress = false;
	}
	
	@Override
    protected void onCancelled(final Result result) {
		super.onCancelled(result);
		doHideProgress();
		this.isInProgress = false;
	}
	
	@Override
    protected void onCancelled() {
		super.onCancelled();
		doHideProgress();
		this.isInProgress = false;
	}
	
	protected void doShowProgress() {
		if (spotlimeActivityWeakReference != null) {
			final SpotlimeBaseUIActivity spotlimeActivity = spotlimeActivityWeakReference.get();
			if (spotlimeActivity != null) spotlimeActivity.doShowProgress();
		}
	}
	
	protected void doHideProgress() {
		if (spotlimeActivityWeakReference != null) {
			final SpotlimeBaseUIActivity spotlimeActivity = spotlimeActivityWeakReference.get();
			if (spotlimeActivity != null) spotlimeActivity.doHideProgress();
		}
	}

	public boolean isInProgress() {
		return isInProgress;
	}

	protected Context getContext() {
		return context;
	}


}
