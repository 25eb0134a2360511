package com.renvilia.spotlime.utils;

import android.content.res.Resources;

/**
 * Density conversions that need no Context (system display metrics).
 */
public class DimensionHelper {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
