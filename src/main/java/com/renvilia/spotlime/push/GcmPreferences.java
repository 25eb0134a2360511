package com.renvilia.spotlime.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvilia.spotlime.manager.PreferenceStore;

/**
 * The GCM registration token, kept in the app preferences.
 */
public class GcmPreferences extends PreferenceStore {

    /**
     * The GCM project number that the backend sends its pushes with.
     */
    private static final String SENDER_ID = "100000000000";
    private static final String GCM_TOKEN = "GCM_TOKEN";

    public static String getSenderId() {
        return SENDER_ID;
    }

    public static boolean isTokenSaved(Context context) {
        return hasPreference(GCM_TOKEN, context);
    }

    /**
     * Null when no token is saved.
     */
    public static String getSavedToken(Context context) {
        SharedPreferences preferences = getAppPreferences(context);
        return preferences != null ? preferences.getString(GCM_TOKEN, null) : null;
    }

    public static void saveToken(Context context, String token) {
        setStringPreference(GCM_TOKEN, token, context);
    }
}
