/*
 * Adds a progress indicator to the error-handling task: it appears on the base UI activity before
 * the background work and is hidden once the work ends or is cancelled. The activity is held in
 * its own weak reference, separate from the superclass one. Each progress call is skipped when the
 * context was not that activity type or has been collected.
 */
package com.renvilia.spotlime.network.task;

import android.content.Context;

import com.renvilia.spotlime.activity.SpotlimeBaseUIActivity;

import java.lang.ref.WeakReference;

public abstract class ErrorHandlingProgressAsyncTask<Params, Progress, Result> extends ErrorHandlingAsyncTask<Params, Progress, Result> {
	
	private static final String LOG_TAG = "ErrorHandlingProgressAsynTask";
	/**
	 * Null when the context is not a SpotlimeBaseUIActivity, which makes both progress methods
	 * no-ops.
	 */
	private final WeakReference<SpotlimeBaseUIActivity> spotlimeActivityWeakReference;
	
	public ErrorHandlingProgressAsyncTask(final Context context) {
		super(context);
		if (context != null && context instanceof SpotlimeBaseUIActivity) {
			final SpotlimeBaseUIActivity spotlimeActivity = (SpotlimeBaseUIActivity) context;
			spotlimeActivityWeakReference = new WeakReference<SpotlimeBaseUIActivity>(spotlimeActivity);
		} else {
			spotlimeActivityWeakReference = null;
		}
	}
	
	@Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	// Runs after super, so isWorking is already true when progress appears.
    	doShowProgress();
    }
	
	@Override
    protected void onPostExecute(final Result result) {
		super.onPostExecute(result);
		// Subclasses that call super.onPostExecute first, as ConfirmReservationTask does, hide
		// progress before their own result handling.
		doHideProgress();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		doHideProgress();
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

}
