/*
 * Restarts work after the app's own package is replaced: the received intent is redirected to
 * UpdateService and started under a wake lock.
 */
package com.renvilia.spotlime.broadcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class OnUpgradeReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isMyPackageReplaced(context, intent)) {
			// setComponent changes the received intent itself and returns it, so pushIntent keeps
			// the original action and extras.
			Intent pushIntent = intent
					.setComponent(new ComponentName(
							"com.renvilia", UpdateService.class
									.getName()));
			startWakefulService(context, pushIntent);
		}
	}

	private boolean isMyPackageReplaced(Context context, Intent intent) {
		boolean re = false;
		// Every check must pass; a null context, intent, action or package gives false, and the
		// package must equal "com.renvilia".
		re = (context != null && intent != null && intent.getAction() != null
				&& intent.getAction().equals(
						Intent.ACTION_MY_PACKAGE_REPLACED)
				&& intent.getPackage() != null && intent.getPackage().equals(
					"com.renvilia"));
		return re;
	}

}
