/*
 * Handles the upgrade intent from OnUpgradeReceiver and opens MigrationWebViewActivity when the
 * installed version code is below 16 and no token id is stored. The wake lock is released in
 * finally on every path.
 */
package com.renvilia.spotlime.broadcast;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.renvilia.spotlime.activity.MigrationWebViewActivity;
import com.renvilia.spotlime.manager.UserManager;

public class UpdateService extends IntentService {

	public UpdateService() {
		super(UpdateService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			int currentVersion = pInfo.versionCode;

			if (currentVersion < 16 && UserManager.hasTokenId(this) == false) {

				Intent showMigrationScreeIntent = new Intent(this,
						MigrationWebViewActivity.class);

				// NEW_TASK is required because the activity is started from a service context
				// rather than from an activity.
				showMigrationScreeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(showMigrationScreeIntent);

			}

		} catch (PackageManager.NameNotFoundException | NullPointerException ex) {
			// A failed package lookup or an NPE is only logged; the finally block still releases
			// the wake lock.
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension
					.printStackTrace(ex);
		} finally {
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
