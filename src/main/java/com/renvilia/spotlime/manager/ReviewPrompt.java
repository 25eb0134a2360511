/*
 * Decides whether to ask the user for a review. It combines a stored REVIEW_INSERTED flag in the
 * app preferences with two usage counters that are kept by BonusHelper and EventUtils.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class ReviewPrompt extends PreferenceStore {

    public static void markReviewInserted(Context context) {
        if (context == null || "REVIEW_INSERTED".isEmpty()) {
            return;
        }

        SharedPreferences pref = getAppPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor e = pref.edit();
            e.putBoolean("REVIEW_INSERTED", true);
            e.apply();
        }
    }

    public static boolean isReviewInserted(Context context) {
        if (context == null || "REVIEW_INSERTED".isEmpty()) {
            return false;
        }

        SharedPreferences pref = getAppPreferences(context);
        if (pref != null && pref.contains("REVIEW_INSERTED")) {
            return pref.getBoolean("REVIEW_INSERTED", false);
        } else {
            return false;
        }
    }

    /**
     * Returns true only while no review has been recorded and either at least 2 bonuses have been
     * consumed or at least 30 event views have been counted.
     */
    public static boolean shouldPromptReview(Context context) {
        return !isReviewInserted(context) && (meetsVisitThreshold(context) || meetsPointThreshold(context));
    }

    /**
     * Zeroes both usage counters but leaves REVIEW_INSERTED set, so a review that was already
     * recorded still suppresses the prompt.
     */
    public static void resetReviewState(Context context) {
        BonusHelper.resetTotalBonusConsumed(context);
        EventUtils.resetEventViews(context);
    }

    public static boolean meetsVisitThreshold(Context context) {
        return BonusHelper.getTotalBonusConsumed(context) >= 2;
    }

    public static boolean meetsPointThreshold(Context context) {
        return EventUtils.getEventViews(context) >= 30;
    }
}
