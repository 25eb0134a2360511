package com.renvilia.spotlime.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renvilia.SpotlimeApp;

public class PlayServicesChecker {
	/**
	 * Returns false for null arguments without checking. application must be a SpotlimeApp,
	 * because it is cast to one.
	 */
	public static boolean checkPlayServicesWithAnalytics(Context context, Application application) {
		if (context == null || application == null) {
			return false;
		}
		boolean result = true;
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.a();
		int resultCode = apiAvailability.a(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			// The analytics event is sent only when this inner check passes. Any non-SUCCESS code
			// still returns false.
			if (apiAvailability.a(resultCode)) {

				//Analytics
				SpotlimeApp app = (SpotlimeApp) application;
				app.getGlobalTracker().a(new com.google.android.gms.analytics.e.a_2()
						.a("errore")//categoria
						.b("")//actionCorresponding
						.c("play services not available in the device")//etichetta
						.a());

			}
			result = false;
		}
		return result;
	}

	public static boolean checkPlayServices(Activity activity) {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.a();
		int resultCode = apiAvailability.a(activity);
		// Any result other than SUCCESS returns false, whether or not a dialog is shown.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.a(resultCode)) {
				apiAvailability.a(activity, resultCode, 9000).show();
			}
			return false;
		}
		return true;
	}
}
