package com.renvilia.spotlime.utils;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

/**
 * Facebook session helpers.
 */
public class FBUtilities {

    /**
     * Ends the Facebook login session, so the next Facebook sign-in starts afresh.
     */
    public static void callFacebookLogout(Context context) {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        LoginManager.getInstance().logOut();
    }
}
