/*
 * A singleton lifecycle listener counts activities between onActivityStarted and onActivityStopped
 * across the whole application. The count crossing zero in either direction is the only thing it
 * reacts to, and the remaining callbacks are empty only because the interface requires them.
 */
package com.renvilia.spotlime.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Follows whether any of the app's activities is started, and logs when the app goes to the
 * foreground or the background.
 */
public class SpotlimeForeground implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = SpotlimeForeground.class.getSimpleName();
    private static SpotlimeForeground instance;

    private int startedActivities = 0;

    /**
     * Repeated calls return the first instance without registering again, so each start and stop
     * is counted once.
     */
    public static synchronized SpotlimeForeground init(Application application) {
        if (instance == null) {
            instance = new SpotlimeForeground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count. With A started the count goes from 0 to 1 and
        // logs, and B started on top goes from 1 to 2 silently.
        if (startedActivities++ == 0) {
            Log.d(LOG_TAG, "App in foreground");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new count. A stopped goes from 2 to 1 silently, and B stopped
        // goes from 1 to 0 and logs.
        if (--startedActivities == 0) {
            Log.d(LOG_TAG, "App in background");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
