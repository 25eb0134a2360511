package com.renvilia.spotlime.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.renvilia.spotlime.dialog.CloseErrorListener;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.dialog.SettingsErrorDialog;
import com.renvilia.spotlime.events.EmptyEventFour;
import com.renvilia.spotlime.events.NetworkMessageEvent;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.utils.FontCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of every screen: it is on the EventBus from its first onStart to onDestroy (screens under others
 * still hear the bus, and drop what they must not show), owns the progress and
 * offline views, the network warning and the error dialogs, and the app fonts.
 */
public abstract class SpotlimeBaseUIActivity extends NetworkBindedActivity implements CloseErrorListener {

    protected EventBus eventBus = null;
    // Read in attachBaseContext, so a subclass must set it there before calling super.
    protected boolean customFontEnabled = true;

    private View progressView = null;
    private View offlineView = null;
    private SettingsErrorDialog networkWarningDialog = null;
    private boolean visible = false;
    private boolean online = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(customFontEnabled ? CalligraphyContextWrapper.wrap(newBase) : newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * Runs after the subclasses' onStart, so the offline hooks see the state they loaded there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        online = isOnline();
        if (online) {
            hideOffline();
        } else {
            showOffline();
        }
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        doHideNetworkWarningDialog();
        super.onDestroy();
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isVisible() {
        return visible;
    }

    public boolean isUserLogged() {
        return UserManager.isLogged(this);
    }

    public boolean isOnline() {
        return ConnectivityUtils.isConnected(this);
    }

    // PROGRESS AND OFFLINE VIEWS

    protected void setProgressViewContainer(int viewId) {
        progressView = findViewById(viewId);
    }

    protected void setOfflineViewContainer(int viewId) {
        offlineView = findViewById(viewId);
    }

    public void doShowProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void doHideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    protected void showOffline() {
        if (offlineView != null) {
            offlineView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideOffline() {
        if (offlineView != null) {
            offlineView.setVisibility(View.GONE);
        }
    }

    // CONNECTIVITY

    /**
     * Posted by the network service on every connectivity broadcast; only a change is passed on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkMessageEvent event) {
        boolean nowOnline = isOnline();
        if (nowOnline != online) {
            if (nowOnline) {
                doNotifyOnline();
            } else {
                doNotifyOffline();
            }
        }
    }

    public void doNotifyOnline() {
        online = true;
        hideOffline();
        doOnNotifyOnline();
    }

    public void doNotifyOffline() {
        online = false;
        showOffline();
    }

    /**
     * Hook run when the network comes back.
     */
    protected void doOnNotifyOnline() {
    }

    /**
     * Hook for the end of the whole event list download (EmptyEventFour); subclasses subscribe.
     */
    public void onEventListReady(EmptyEventFour event) {
    }

    // DIALOGS

    public void doShowNetworkWarningDialog() {
        doHideNetworkWarningDialog();
        networkWarningDialog = DialogFactory.createSplashDialog(this, this);
        networkWarningDialog.show();
    }

    public void doHideNetworkWarningDialog() {
        if (networkWarningDialog != null && networkWarningDialog.isShowing()) {
            networkWarningDialog.dismiss();
        }
    }

    public void doNotifyError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError(message);
            }
        });
    }

    public void doNotifyBlockerError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBlockerError(message);
            }
        });
    }

    /**
     * Closing the error calls doOnCloseErrorDialog.
     */
    public void showError(String errMessage) {
        DialogFactory.createSimpleErrorDialog(errMessage, this, this).show();
    }

    /**
     * The screen cannot go on: closing the error finishes it.
     */
    protected void showBlockerError(String errMessage) {
        DialogFactory.createPanel(errMessage, this).show();
    }

    @Override
    public void doOnCloseErrorDialog() {
    }

    // FONTS

    public Typeface getFontRegular() {
        return FontCache.get("font/BrandonGrotesque-Regular.ttf", this);
    }

    public Typeface getFontMedium() {
        return FontCache.get("font/BrandonGrotesque-Medium.ttf", this);
    }

    public Typeface getFontButton() {
        return getFontMedium();
    }

    public Typeface getFontRegularItaliac() {
        return FontCache.get("font/BrandonGrotesque-Regular-Italic.ttf", this);
    }

    /**
     * Restarts the app from the splash screen on a fresh task.
     */
    public void doRelaunchSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
