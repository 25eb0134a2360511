/*
 * Thin wrappers over GooglePlayServicesUtil: a yes-or-no availability check, and an error dialog
 * for the current status code.
 */
package com.renvilia.spotlime.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils {
    public static boolean isPlayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
    public static void showPlayServicesErrorDialog(Activity activity){
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Unlike PlayServicesChecker, the dialog is shown for any non-success code, with request
        // code 1.
        if(resultCode!=ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode,activity,1);
            dialog.show();
        }
    }
}
