/*
 * Application setup run once per process: it starts Crashlytics, sets the default Calligraphy
 * font, creates two analytics trackers and stacks two uncaught-exception handlers. setUpAnalytics
 * puts an ExceptionReporter over the previous default handler, and onCreate then wraps the
 * then-current default handler in a filter for map NullPointerExceptions on GL threads. The two
 * synchronized tracker getters each remember the last token they reported, so identification hits
 * go out once per token change.
 */
package com.renvilia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.utils.SpotlimeForeground;

import io.fabric.sdk.android.Fabric;

import java.io.PrintWriter;
import java.io.StringWriter;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class SpotlimeApp extends Application {

    private String lastTrackedUserId = "";
    private String lastExternalTrackedUserId = "";

    private Tracker globalTracker = null;
    private Tracker externalTracker = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/BrandonGrotesque-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Runs before the handler is read below, so unless a later step replaces it, the handler
        // the filter forwards to is the ExceptionReporter installed here.
        setUpAnalytics();

        SpotlimeForeground.init(this);

        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Map NPE in GLThread as Maps Crashes.
                if (ex instanceof NullPointerException && thread.getName().startsWith("GLThread")) {
                    // Example: an NPE on "GLThread 12" with a frame from a class whose name
                    // contains "maps" is swallowed; the same NPE on "main", or with no such frame,
                    // goes to defaultHandler.
                    for (StackTraceElement sel : ex.getStackTrace()) {
                        if (sel.getClassName().contains("maps")) {
                            // This is the uncaught exception that we want to re-map.
                            Intent intent = new Intent("ACTION_MAPS_NPE");
                            // The exception is neither reported nor passed on, and only this
                            // broadcast is sent.
                            SpotlimeApp.this.sendBroadcast(intent);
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
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded once onCreate starts.
        android.support.multidex.MultiDex.install(this);
    }

    private void setUpAnalytics() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        globalTracker = analytics.newTracker(R.xml.global_tracker);
        globalTracker.enableAdvertisingIdCollection(true);

        externalTracker = analytics.newTracker(R.xml.external_tracker);

        // Wraps the handler that was default before this call, so exceptions still continue to it
        // after being reported.
        com.google.android.gms.analytics.ExceptionReporter handler = new com.google.android.gms.analytics.ExceptionReporter(globalTracker,
                Thread.getDefaultUncaughtExceptionHandler(), this);
        StandardExceptionParser parser = new StandardExceptionParser(getApplicationContext(), null) {
            @Override
            public String getDescription(String threadName, Throwable t) {
                // Example: a crash on "main" is described as "{main} " followed by the full stack
                // trace.
                return "{" + threadName + "} " + describeThrowable(t);
            }

            public String describeThrowable(Throwable t) {
                StringWriter stringWriter = new StringWriter();
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(t, new PrintWriter(stringWriter, true));
                return stringWriter.getBuffer().toString();
            }
        };
        handler.setExceptionParser(parser);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Synchronized with getExternalTracker because both read and write last tracked user id fields.
     */
    synchronized public Tracker getGlobalTracker() {
        if (UserManager.hasTokenId(this)) {
            String newTokenId = UserManager.getTokenId(this);
            User newUser = UserManager.getCurrentUser(this);
            // Example: tokens "A", "A", "B" over three calls send hits on the first and third call
            // only; a missing token or a null current user sends nothing and leaves
            // lastTrackedUserId as it was.
            if (newTokenId != null && !newTokenId.contentEquals(lastTrackedUserId) && newUser != null) {
                String isLogged = String.valueOf(newUser.isLogged());
                globalTracker.enableAdvertisingIdCollection(true);
                globalTracker.setScreenName("SPLASH");
                // Two separate screen views are sent under SPLASH: dimension 1 carries the token
                // and dimension 3 carries the logged flag as "true" or "false".
                globalTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, newTokenId).build());
                globalTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(3, isLogged).build());
                lastTrackedUserId = newTokenId;
            }
        }
        return globalTracker;
    }

    synchronized public Tracker getExternalTracker() {
        if (UserManager.hasTokenId(this)) {
            String newTokenId = UserManager.getTokenId(this);
            User newUser = UserManager.getCurrentUser(this);
            // Uses its own lastExternalTrackedUserId, so these hits are sent once per token
            // independently of getGlobalTracker.
            if (newTokenId != null && !newTokenId.contentEquals(lastExternalTrackedUserId) && newUser != null) {
                String isLogged = String.valueOf(newUser.isLogged());

                externalTracker.setScreenName("SPLASH");
                externalTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, newTokenId).build());
                // Here the logged flag goes into dimension 2, and advertising-id collection is not
                // re-enabled.
                externalTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(2, isLogged).build());
                lastExternalTrackedUserId = newTokenId;
            }
        }
        return externalTracker;
    }
}
