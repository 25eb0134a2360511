/*
 * Checks whether Google Play services are usable on the device in two ways: one reports resolvable
 * failures to the app's analytics tracker, the other shows the library's error dialog to the user.
 * Both return true only when the status is SUCCESS.
 */
package com.renvilia.spotlime.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renvilia.SpotlimeApp;

public class PlayServicesChecker {
	/**
	 * Returns false for null arguments. The cast requires the application to be a SpotlimeApp;
	 * unresolvable error codes return false without any event being sent.
	 */
	public static boolean checkPlayServicesWithAnalytics(Context context, Application application) {
		if (context == null || application == null) {
			return false;
		}
		boolean result = true;
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {

				//Analytics
				SpotlimeApp app = (SpotlimeApp) application;
				app.getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
						.setCategory("errore")//categoria
						.setAction("")//actionCorresponding
						.setLabel("play services not available in the device")//etichetta
						.build());

			}
			result = false;
		}
		return result;
	}

	public static boolean checkPlayServices(Activity activity) {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				// 9000 is the request code the dialog uses when it starts its resolution flow.
				apiAvailability.getErrorDialog(activity, resultCode, 9000).show();
			}
			return false;
		}
		return true;
	}
}
