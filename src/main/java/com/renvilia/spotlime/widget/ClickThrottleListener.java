/*
 * Base click listener holding a last-accepted time. Throttling works only if subclasses check
 * first and call updateClickTime after each click they accept.
 */
package com.renvilia.spotlime.widget;

import android.view.View;

import com.renvilia.spotlime.utils.DateTimeUtilities;

/**
 * Subclasses accept a click only when isElapsedTimeAboveThereshold() is true, then call
 * updateClickTime().
 */
public abstract class ClickThrottleListener implements View.OnClickListener {

    private static final long THRESHOLD_IN_MILLISECONDS = 1000;

    private long lastClickTime = 0;

    protected void updateClickTime() {
        lastClickTime = DateTimeUtilities.getCurrentTimestampMilliseconds();
    }

    protected boolean isElapsedTimeAboveThereshold() {
        // Starting from 0, the first click always passes. After a click at t, t+999 is rejected
        // and t+1000 is accepted.
        return (DateTimeUtilities.getCurrentTimestampMilliseconds() - lastClickTime >= THRESHOLD_IN_MILLISECONDS);
    }
}
