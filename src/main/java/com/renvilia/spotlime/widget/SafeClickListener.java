package com.renvilia.spotlime.widget;

import android.view.View;

import com.renvilia.spotlime.utils.DateTimeUtilities;

/**
 * Subclasses act on a click only when isValid() is true: a second click within the threshold is
 * dropped.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long THRESHOLD_IN_MILLISECONDS = 1000;

    private long lastClickTime = 0;

    protected boolean isValid() {
        long now = DateTimeUtilities.getCurrentTimestampMilliseconds();
        if (now - lastClickTime < THRESHOLD_IN_MILLISECONDS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
