/*
 * Broadcast receiver that reports every broadcast it receives as an analytics error event, then
 * calls an optional NpeListener.
 */
package com.renvilia.spotlime.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.renvilia.R;

public class NpeTrackingReceiver extends BroadcastReceiver {

	private final NpeListener listener;

	/**
	 * The no-argument form leaves the listener null, so only the analytics event is sent.
	 */
	public NpeTrackingReceiver() {
		this(null);
	}

	public NpeTrackingReceiver(NpeListener npeListener) {
		this.listener = npeListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// A new tracker is built from the global_tracker configuration on each receive, and the
		// action and label carry the same fixed text.
		GoogleAnalytics.getInstance(context)
				.newTracker(R.xml.global_tracker)
				.send(new HitBuilders.EventBuilder()
						.setCategory("errore")
						.setAction("ACTION_MAPS_NPE")
						.setLabel("ACTION_MAPS_NPE").build());

		notifyListener();

	}

	private void notifyListener() {
		if (this.listener != null) {
			this.listener.doOnNPE();
		}
	}

}
