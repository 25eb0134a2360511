/*
 * Reads and writes two boolean referral flags through the PreferenceStore helpers, each stored
 * under its own key.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;

public class ReferralPreferences extends PreferenceStore{

    private static final String REFERRAL_FIRST_TIME = "IS_REFERRAL_SET_FIRST_TIME";

    private static final String REFERRAL_SET = "IS_REFERRAL_SET";


    /**
     * Returns false when the flag was never written or has been removed.
     */
    public static boolean isReferralFirstTime(Context context) {
        return getBooleanPreference(REFERRAL_FIRST_TIME, false, context);
    }

    private static void setReferralFirstTime(boolean isReferralFirstTime, Context context) {
        setBooleanPreference(REFERRAL_FIRST_TIME, isReferralFirstTime, context);
    }

    /**
     * Deleting the key and unmarking lead to the same read: both make isReferralFirstTime return
     * false afterwards.
     */
    public static void removeReferralFirstTime(Context context) {
        deletePreference(REFERRAL_FIRST_TIME, context);
    }

    public static void markReferralFirstTime(Context context) {
        setReferralFirstTime(true, context);
    }

    public static void unmarkReferralFirstTime(Context context) {
        setReferralFirstTime(false, context);
    }

    private static void setReferralSet(boolean isReferralSet, Context context) {
        setBooleanPreference(REFERRAL_SET, isReferralSet, context);
    }

    public static void removeReferralSet(Context context) {
        deletePreference(REFERRAL_SET, context);
    }

    /**
     * Writes true under IS_REFERRAL_SET; removeReferralSet deletes that key again.
     */
    public static void markReferralSet(Context context) {
        setReferralSet(true, context);
    }


}
