/*
 * Shows the animated splash screen while it starts the app's startup work, then picks the next
 * screen. onCreate lays out and sizes the views, reads the saved token and login state, and starts
 * AppsFlyer tracking. When connected, it fires the background data requests, or fetches an
 * anonymous user when no token is saved. onStart runs the logo animation, requests the public IP
 * for Mixpanel, and calls launchNextScreen, which builds a HomeActivity intent and posts a
 * MyRunnable on a Handler to start it after three seconds. Results come back through EventBus
 * subscribers and the OkHttp Callback methods, keyed by the request's TrackingKey tag; they may
 * launch the next screen at once, open MultiTownStartActivity or cancel the pending runnable,
 * sharing tokenId, isUserLogged, nextScreenIntent and the handler pair.
 */
package com.renvilia.spotlime.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.events.AnonUserMessageEvent;
import com.renvilia.spotlime.events.LocalityRetrievedEvent;
import com.renvilia.spotlime.dialog.CloseErrorListener;
import com.renvilia.spotlime.manager.UpgradeManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.manager.LanguageManager2;
import com.renvilia.spotlime.manager.LocalityManager;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.network.runnable.DeleteOldDataIntentService;
import com.renvilia.spotlime.network.request.TrackingKey;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.push.GcmPreferences;
import com.renvilia.spotlime.tracking.MixpanelTracker;
import com.renvilia.spotlime.utils.BasePixelDimensions;
import com.renvilia.spotlime.utils.NetworkUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.ProtocolException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Splash activity
 */
public class SplashActivity extends AppLinkActivity implements CloseErrorListener, Callback {
    /**
     * Log tag.
     */
    public static final String LOG_TAG = SplashActivity.class.getSimpleName();

    /**
     * Maximum duration of splash page.
     */
    private static final long SPLASH_MAXIMUM_DURATION_MILLISECONDS = 3000L;

    /**
     * Token id from preferences.
     */
    private String tokenId = null;

    /**
     * Boolean value saved in preferences.
     */
    private boolean isUserLogged = false;

    /**
     * Handler.
     */
    private Handler myHandler = null;

    /**
     * Runnable to hide splash page after some time.
     */
    private SplashActivity.MyRunnable hideSplashRunnable = null;

    /**
     * TextView for title.
     */
    private TextView titleTextView = null;

    /**
     * TextView for slogan.
     */
    private TextView sloganTextView = null;

    /**
     * ImageView for logo.
     */
    private ImageView logoImageView = null;

    /**
     * LinearLayout for splash page.
     */
    private LinearLayout splashPageLinearLayout = null;

    /**
     * Animation to play on splash.
     */
    private AnimationDrawable logoAnimation = null;

    /**
     * Intent to launch from splash.
     */
    private Intent nextScreenIntent = null;

    /**
     * Checks if there is an error when single event is retrieved.
     */
    private boolean isErrorOnEventRetrieve = false;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Balanced by decrementIdlingResource, which runs only when a LocalityRetrievedEvent or
        // AnonUserMessageEvent succeeds; on every other path the count stays raised.
        incrementIdlingResource();

        UpgradeManager.checkAppUpgrade(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        titleTextView = (TextView) findViewById(R.id.tv_splash_title);
        sloganTextView = (TextView) findViewById(R.id.tv_splash_description);
        logoImageView = (ImageView) findViewById(R.id.iv_splash_logo);
        splashPageLinearLayout = (LinearLayout) findViewById(R.id.ll_splash_page);

        titleTextView.setTypeface(getFontMedium());
        sloganTextView.setTypeface(getFontRegularItaliac());

        // The logo's background must be an AnimationDrawable or this cast throws
        // ClassCastException; the animation is started in onStart and stopped in onStop.
        logoAnimation = (AnimationDrawable)logoImageView.getBackground();

        // Must follow the findViewById calls: setDimensions pads and resizes these fields and
        // silently skips any that are still null.
        this.setDimensions(new PixelDimensions(this));

        // isUserLogged is read only when a token exists, so without one it stays false; an
        // anonymous token stored later by the AnonUserMessageEvent subscriber also leaves it
        // false.
        tokenId = UserManager.getTokenId(this);
        if (tokenId != null) {
            isUserLogged = UserManager.isLogged(this);
        }

        String apiKey = getResources().getString(R.string.appsflyer_dev_key);
        com.appsflyer.AppsFlyerLib.getInstance().setDebugLog(true);
        // The AppsFlyer customer id is set before startTracking, and only when a token is saved.
        if(tokenId != null) {
            com.appsflyer.AppsFlyerLib.getInstance().setCustomerUserId(tokenId);
        }
        com.appsflyer.AppsFlyerLib.getInstance().setCurrencyCode("EUR");
        com.appsflyer.AppsFlyerLib.getInstance().startTracking(getApplication(), apiKey);

        // Four cases: connected with a token fires the data requests; connected without a token
        // fetches an anonymous user first; offline with a token fetches nothing; offline without a
        // token shows the network warning, and launchNextScreen then picks no screen because
        // tokenId stays null.
        if (ConnectivityUtils.isConnected(this)) {
            if (tokenId != null) {
                doRetrieveLocality();
                doRetrieveSpotcoins();

                if (isUserLogged) {
                    doRetrieveReservations();
                    doRetrieveFollowingUsers();
                }

                // A null or empty saved push token triggers a device token update; otherwise the
                // saved token is handed to Mixpanel together with the current user.
                String registrationIdFromPreferences = GcmPreferences.getSavedToken(this);
                if (registrationIdFromPreferences == null || registrationIdFromPreferences.isEmpty()) {
                    doUpdateDeviceToken();
                } else {
                    MixpanelTracker.identifyUserAndFlush(this, UserManager.getCurrentUser(this), registrationIdFromPreferences);
                }
            } else {
                // The answer arrives as an AnonUserMessageEvent, whose subscriber stores the token
                // and schedules the next screen.
                doRetrieveAnonymousUser();
            }
        } else if (tokenId == null){
            doShowNetworkWarningDialog();
        }

        // Runs on every path, online or offline, after the network work has been started.
        selectLanguageAtStartup(this);
        launchDeleteTask();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (logoAnimation != null) {
            logoAnimation.start();
        }

        // Offline, the Mixpanel super properties are registered here at once with a null IP; the
        // PUBLIC_IP_ADDRESS cases of onResponse and onFailure register them with the IP or with
        // null.
        if (isOnline()) {
            NetworkUtils.getPublicIpAddress(this);
        } else {
            MixpanelTracker.registerSuperProperties(this, UserManager.getCurrentUser(this), LocalityManager.getSelectedLocality(this), null);
        }

        // Schedules the delayed launch each time the activity starts; onStop cancels it, so
        // returning to this screen posts a fresh three-second wait.
        launchNextScreen(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        if (logoAnimation != null) {
            logoAnimation.stop();
        }

        // Cancels the pending launch so the next screen is not started while this one is stopped.
        stopTimer();

        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chooses the next screen from the saved state, then posts it with a three-second delay when
     * isTimer is true or starts it at once with the slide transition. Without a token nothing is
     * chosen. The spotcoin flag wins over everything else. With no deep link, HomeActivity gets
     * GO_TO_LOGIN when the user is not logged in. With a deep link, it picks EVENT_ID once the
     * event is available, a plain HomeActivity once retrieval failed, and otherwise nothing yet.
     * Example: token saved, not logged in, no deep link or spotcoin flag gives HomeActivity with
     * GO_TO_LOGIN true after 3000 ms.
     */
    private void launchNextScreen(boolean isTimer) {
        Intent intent = null;

        if (tokenId != null) {
            if (isGoToSpotcoin()) {
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("GO_TO_SPOTCOIN", true);
            } else if (!isDeepLink()) {
                intent = new Intent(this, HomeActivity.class);
                if (!isUserLogged) {
                    intent.putExtra("GO_TO_LOGIN", true);
                }
            } else if (isDeepLink()) {
                if (isEventAvailable()) {
                    intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("EVENT_ID", getDeepLinkEventId());
                } else if (isErrorOnEventRetrieve()) {
                    intent = new Intent(this, HomeActivity.class);
                }
            }
        }

        if (intent != null) {
            // Kept so doOnCloseErrorDialog knows a screen had been chosen; that method recomputes
            // the intent rather than reusing this one.
            nextScreenIntent = intent;
            if (isTimer) {
                startTimer(intent);
            } else {
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }

    @Override
    protected void showBlockerError(String errMessage) {
        super.showBlockerError(errMessage);

        // Cancels the pending launch so the next screen does not open over the error; once
        // stopTimer has run, myHandler is null and this is skipped.
        if (myHandler != null) {
            myHandler.removeCallbacks(hideSplashRunnable);
        }
    }

    @Override
    public void showError(String errMessage) {
        super.showError(errMessage);

        // Same cancellation as in showBlockerError.
        if (myHandler != null) {
            myHandler.removeCallbacks(hideSplashRunnable);
        }
    }

    @Override
    public void doNotifyOnline() {
        super.doNotifyOnline();
    }

    /**
     * Applies the scaled sizes from PixelDimensions as top padding and as the logo's layout size;
     * a null argument or view is skipped.
     */
    private void setDimensions(PixelDimensions screenDimensions) {
        if (screenDimensions != null) {
            int marginAboveTitle = screenDimensions.getMarginAboveTitle();
            int marginAboveDescription = screenDimensions.getMarginAboveDescription();
            int marginAboveLogo = screenDimensions.getMarginAboveLogo();
            int logoHeight = screenDimensions.getLogoHeight();
            int logoWidth = screenDimensions.getLogoWidth();

            if (logoImageView != null) {
                // The logo gets marginAboveTitle as its top padding, the same value as the title;
                // marginAboveLogo is applied to the whole page layout below.
                logoImageView.setPadding(0, marginAboveTitle, 0, 0);
            }

            if (titleTextView != null) {
                titleTextView.setPadding(0, marginAboveTitle, 0, 0);
            }

            if (sloganTextView != null) {
                sloganTextView.setPadding(0, marginAboveDescription, 0, 0);
            }

            if (splashPageLinearLayout != null) {
                splashPageLinearLayout.setPadding(0, marginAboveLogo, 0, 0);
            }

            if (logoImageView != null) {
                // requestLayout only schedules a layout pass, so the height and width assigned
                // right after are still used by it.
                logoImageView.requestLayout();
                logoImageView.getLayoutParams().height = logoHeight;
                logoImageView.getLayoutParams().width = logoWidth;
            }

        }
    }

    @Override
    public void doOnCloseErrorDialog() {
        super.doOnCloseErrorDialog();

        // When a screen had been chosen, launchNextScreen recomputes it and posts a new
        // three-second wait; otherwise the splash simply closes.
        if (nextScreenIntent != null) {
            launchNextScreen(true);
        } else {
            finish();
        }
    }

    private void launchDeleteTask() {
        Intent intent = new Intent(this, DeleteOldDataIntentService.class);
        this.startService(intent);
    }

    private void launchLocalityActivity() {
        // The splash itself is not finished here.
        Intent i = new Intent(this, MultiTownStartActivity.class);
        startActivity(i);
    }

    /**
     * Private methods.
     */
    private void startTimer(final Intent intentNext) {
        // A null intent schedules nothing. Handler() binds to the calling thread's Looper, so this
        // runs the launch on the thread that called it; the runnable holds the activity only
        // weakly.
        if (intentNext != null) {
            hideSplashRunnable = new SplashActivity.MyRunnable(this, intentNext);
            myHandler = new Handler();
            myHandler.postDelayed(hideSplashRunnable, SPLASH_MAXIMUM_DURATION_MILLISECONDS);
        }
    }

    private void stopTimer() {
        // Clearing both fields turns the later removeCallbacks calls in showError and
        // showBlockerError into no-ops.
        if (myHandler != null && hideSplashRunnable != null) {
            myHandler.removeCallbacks(hideSplashRunnable);
        }

        hideSplashRunnable = null;
        myHandler = null;
    }

    @Override
    protected void doOnSingleEventRetrievedSuccess() {
        setErrorOnEventRetrieve(false);

        // Launches without the three-second delay; while the event was pending, the deep-link
        // branch of launchNextScreen had chosen nothing and posted no timer.
        launchNextScreen(false);
    }

    @Override
    protected void doOnSingleEventRetrievedError() {
        // The flag makes launchNextScreen fall back to a plain HomeActivity when the event is not
        // available.
        setErrorOnEventRetrieve(true);

        launchNextScreen(false);
    }

    /**
     * Events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocalityRetrievedEvent event) {
        // Acts only on a successful event while isVisible() is true: it cancels the delayed launch
        // and opens MultiTownStartActivity instead; a failure or a hidden screen leaves the timer
        // running.
        if (event != null) {
            if (isVisible()) {
                if (event.isSuccess()) {
                    stopTimer();
                    launchLocalityActivity();
                    decrementIdlingResource();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread (AnonUserMessageEvent event){
        if (event != null) {
            if(event.isSuccess()) {
                // The new token lets launchNextScreen choose a screen; isUserLogged stays false,
                // so without a deep link or spotcoin flag HomeActivity gets GO_TO_LOGIN.
                tokenId = event.getTokenId();
                doRetrieveLocality();
                launchNextScreen(true);
                decrementIdlingResource();
            } else {
                // On failure a blocking generic network error is shown and no next screen is
                // scheduled, since tokenId is still null.
                doNotifyBlockerError(getResources().getString(R.string.network_generic_error_message));
            }
        }
    }

    /**
     * A saved language wins; otherwise the language is derived from a saved locality, and with
     * neither the current language is left as it is.
     */
    public void selectLanguageAtStartup(Activity activity) {
        if (activity != null) {
            if (LanguageManager2.hasSavedLanguage(activity)) {
                String language = LanguageManager2.getCurrentLanguage(activity);
                LanguageManager2.setLanguage(language, activity);
            } else if (LocalityManager.hasSavedLocality(activity)) {
                Locality locality = LocalityManager.getSelectedLocality(activity);
                LanguageManager2.setLanguageFromLocality(locality, activity);
            }
        }
    }

    private boolean isErrorOnEventRetrieve() {
        return isErrorOnEventRetrieve;
    }

    private void setErrorOnEventRetrieve(boolean errorOnEventRetrieve) {
        this.isErrorOnEventRetrieve = errorOnEventRetrieve;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        super.onFailure(call, e);

        // The request's tag is cast to TrackingKey; keys other than the two handled below are
        // ignored.
        final TrackingKey trackingKey = (TrackingKey) call.request().tag();

        switch (trackingKey) {
            case PUBLIC_IP_ADDRESS:
                // Without a response the super properties are registered with a null IP, as when
                // offline.
                MixpanelTracker.registerSuperProperties(this, UserManager.getCurrentUser(this), LocalityManager.getSelectedLocality(this), null);
                break;
            case EVENT_ID_FROM_URL:
                // A failed lookup takes the same path as a failed event retrieval, so HomeActivity
                // opens without EVENT_ID.
                doOnSingleEventRetrievedError();
                break;
        }
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        super.onResponse(call, response);

        final TrackingKey trackingKey = (TrackingKey) call.request().tag();

        switch (trackingKey) {
            case PUBLIC_IP_ADDRESS:
                if (response.isSuccessful()) {
                    // The whole body text is registered as the IP; string() consumes the body, so
                    // it can be read only once.
                    String publicIpAddress = response.body().string();
                    MixpanelTracker.registerSuperProperties(this, UserManager.getCurrentUser(this), LocalityManager.getSelectedLocality(this), publicIpAddress);
                } else {
                    MixpanelTracker.registerSuperProperties(this, UserManager.getCurrentUser(this), LocalityManager.getSelectedLocality(this), null);
                }
                break;
            case EVENT_ID_FROM_URL:
                if (response.isSuccessful()) {
                    // The body holds the event URL; the id parsed from it is stored first, so
                    // getDeepLinkEventId returns it here and later for the EVENT_ID extra in
                    // launchNextScreen.
                    String eventUrlFromResponse = response.body().string();
                    setDeepLinkEventId(EventUtils.parseEventId(eventUrlFromResponse));
                    boolean shouldRetrieveEvent = true;
                    doRetrieveSingleEvent(getDeepLinkEventId(), shouldRetrieveEvent);
                } else {
                    // A non-success status is treated like a failed event retrieval.
                    doOnSingleEventRetrievedError();
                }
                break;
        }
    }

    /**
     * Runnable that launches the next screen.
     */
    private static class MyRunnable implements Runnable {
        final Intent intent;
        /**
         * Weak, so a pending post does not keep a stopped or destroyed splash in memory; run does
         * nothing once the activity has been cleared.
         */
        final WeakReference<Activity> weakReference;

        public MyRunnable(final Activity activity, final Intent intent) {
            this.intent = intent;

            if (activity != null) {
                weakReference = new WeakReference<>(activity);
            } else {
                weakReference = null;
            }
        }

        @Override
        public void run() {
            // Starts the stored intent only when both it and the activity are still present; the
            // splash itself is not finished.
            if (intent != null) {
                if (weakReference != null) {
                    final Activity activity = weakReference.get();

                    if (activity != null) {
                        activity.startActivity(intent);

                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            }
        }
    }

    /**
     * Inner class to calculate pixel sizes of the splash page.
     */
    private static class PixelDimensions extends BasePixelDimensions {
        /**
         * Private constants.
         */
        private static final int MARGIN_ABOVE_LOGO = 278;
        private static final int MARGIN_ABOVE_TITLE = 90;
        private static final int MARGIN_ABOVE_DESCRIPTION = 40;
        private static final int LOGO_HEIGHT = 168;
        private static final int LOGO_WIDTH = 140;

        /**
         * Private members.
         */
        private final int marginAboveLogo;
        private final int marginAboveTitle;
        private final int marginAboveDescription;
        private final int logoHeight;
        private final int logoWidth;

        /**
         * PixelDimensions constructor.
         * @param activity Activity used to retrieve screen dimensions.
         */
        public PixelDimensions(Activity activity) {
            super(activity);

            // Each base value is converted once by getPixelDimension from BasePixelDimensions and
            // cached in the final fields that the getters return.
            marginAboveLogo = getPixelDimension(MARGIN_ABOVE_LOGO);
            marginAboveTitle = getPixelDimension(MARGIN_ABOVE_TITLE);
            marginAboveDescription = getPixelDimension(MARGIN_ABOVE_DESCRIPTION);
            logoHeight = getPixelDimension(LOGO_HEIGHT);
            logoWidth = getPixelDimension(LOGO_WIDTH);
        }

        /**
         * Getters.
         */
        public int getMarginAboveLogo() {
            return marginAboveLogo;
        }

        public int getMarginAboveTitle() {
            return marginAboveTitle;
        }

        public int getMarginAboveDescription() {
            return marginAboveDescription;
        }

        public int getLogoHeight() {
            return logoHeight;
        }

        public int getLogoWidth() {
            return logoWidth;
        }

    }

}
