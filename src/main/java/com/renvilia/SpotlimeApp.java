package com.renvilia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.h;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.utils.SpotlimeForeground;

import io.fabric.sdk.android.Fabric;

import java.io.PrintWriter;
import java.io.StringWriter;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class SpotlimeApp extends Application {

    private String lastTrackedUserId = "";

    private h globalTracker = null;
    private h externalTracker = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/BrandonGrotesque-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Must run before the filter below: setUpAnalytics makes the analytics handler the
        // default, and the filter then captures it as defaultHandler.
        setUpAnalytics();

        SpotlimeForeground.init(this);

        // Because this is captured after setUpAnalytics, non-maps exceptions go to the analytics
        // handler. That handler was built with whatever default existed before it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Map NPE in GLThread as Maps Crashes.
                if (ex instanceof NullPointerException && thread.getName().startsWith("GLThread")) {
                    for (StackTraceElement sel : ex.getStackTrace()) {
                        // Any class name containing "maps" counts. The first matching frame sends
                        // one broadcast.
                        if (sel.getClassName().contains("maps")) {
                            // This is the uncaught exception that we want to re-map.
                            Intent intent = new Intent("ACTION_MAPS_NPE");
                            SpotlimeApp.this.sendBroadcast(intent);
                            // Returning skips the default chain, so this exception goes no
                            // further. The thread still ends.
                            return;
                        }
                    }
                }
                // Pass other exceptions to default unchanged
                defaultHandler.uncaughtException(thread, ex);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        android.support.d.a_2.a(this);
    }

    private void setUpAnalytics() {
        d analytics = d.a((Context) this);
        globalTracker = analytics.a(R.xml.global_tracker);
        globalTracker.c(true);

        externalTracker = analytics.a(R.xml.external_tracker);

        com.google.android.gms.analytics.c handler = new com.google.android.gms.analytics.c(globalTracker,
                Thread.getDefaultUncaughtExceptionHandler(), this);
        g parser = new g(getApplicationContext(), null) {
            @Override
            public String a(String threadName, Throwable t) {
                // Example: thread "main" gives "{main} " followed by the text printed for t.
                return "{" + threadName + "} " + describeThrowable(t);
            }

            public String describeThrowable(Throwable t) {
                StringWriter stringWriter = new StringWriter();
                com.google.a.a.a.a.a.a_2.a(t, new PrintWriter(stringWriter, true));
                return stringWriter.getBuffer().toString();
            }
        };
        handler.a(parser);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Synchronized with getExternalTracker because both read and write lastTrackedUserId.
     */
    synchronized public h getGlobalTracker() {
        if (UserManager.hasTokenId(this)) {
            String newTokenId = UserManager.getTokenId(this);
            User newUser = UserManager.getCurrentUser(this);
            // Sends once per new token id, and only when there is a current user. Otherwise
            // nothing is sent and lastTrackedUserId is unchanged, so a later call retries.
            if (newTokenId != null && !newTokenId.contentEquals(lastTrackedUserId) && newUser != null) {
                String isLogged = String.valueOf(newUser.isLogged());
                globalTracker.c(true);
                globalTracker.a("SPLASH");
                // Slot 1 holds the token id. Slot 3 holds "true" or "false" from isLogged.
                globalTracker.a(((e.d) new e.d().a(1, newTokenId)).a());
                globalTracker.a(((e.d) new e.d().a(3, isLogged)).a());
                lastTrackedUserId = newTokenId;
            }
        }
        return globalTracker;
    }

    synchronized public h getExternalTracker() {
        if (UserManager.hasTokenId(this)) {
            String newTokenId = UserManager.getTokenId(this);
            User newUser = UserManager.getCurrentUser(this);
            // Shares lastTrackedUserId with getGlobalTracker, so for a given token only the first
            // getter called sends these hits.
            if (newTokenId != null && !newTokenId.contentEquals(lastTrackedUserId) && newUser != null) {
                String isLogged = String.valueOf(newUser.isLogged());

                externalTracker.a("SPLASH");
                externalTracker.a(((e.d) new e.d().a(1, newTokenId)).a());
                // Here the logged flag goes in slot 2, not slot 3 as on the global tracker.
                externalTracker.a(((e.d) new e.d().a(2, isLogged)).a());
                lastTrackedUserId = newTokenId;
            }
        }
        return externalTracker;
    }
}
