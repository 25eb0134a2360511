/*
 * Shows an external web page inside a toolbar activity, and gives that page's JavaScript a native
 * interface only while it is on the home site's host. onCreate takes the URL from the
 * "WEBPAGE_URL" intent extra, or falls back to HOME_URL, and loads it into the WebView. It then
 * installs a WebViewClient that shows the progress view for the first page only. Each time a page
 * starts loading, the client calls updateJavascriptBridge, which attaches or removes the "Android"
 * interface as the host changes and records the result in bridgeAttached. Back presses walk the
 * WebView history before leaving, and the lifecycle methods pause, resume and tear down the
 * WebView.
 */
package com.renvilia.spotlime.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.utils.WebAppInterfaceJavascript;

/**
 * Action bar activity with embedded web view for following external url
 */

public class FollowLinkActivity extends SpotlimeToolbarActivity
{
    @SuppressWarnings("unused")
    private final static String LOG_TAG = FollowLinkActivity.class.getSimpleName();

    private final static String HOME_URL = "http://www.webapp.example/it/home/";

    /**
     * The one host whose pages get the JavaScript interface, taken from HOME_URL so the two cannot
     * disagree.
     */
    private final static String TRUSTED_HOST = Uri.parse(HOME_URL).getHost();

    private WebView myWebView;

    private WebAppInterfaceJavascript webAppInterfaceJavascript;

    /**
     * Mirrors whether "Android" is currently registered on myWebView; it starts false because a
     * new WebView has no interfaces.
     */
    private boolean bridgeAttached = false;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_link_webview);

        setProgressViewContainer(R.id.progress_payment_webview);
        doHideProgress();

        setupToolbar(R.id.tb_payment_webview);
        doHideLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();

        // Get the url to follow from the intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String followUrl;
        // When hasExtra is true, getExtras is non-null, so extras.get is only reached with a
        // bundle present.
        if (intent.hasExtra("WEBPAGE_URL"))
            followUrl = (String) extras.get("WEBPAGE_URL");
        else
            followUrl = HOME_URL;


        myWebView = (WebView) findViewById(R.id.webview);
        myWebView.loadUrl(followUrl);

        WebSettings webSettings = myWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // Blocks file: URLs from loading, while content: URIs stay allowed.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);

        webSettings.setAppCacheEnabled(true);

        // Keeps JavaScript of a local page from referencing content in a different origin
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        myWebView.setWebViewClient(new WebViewClient()
        {
            private boolean isFirstRun = true;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                // An injected object only shows up in JavaScript on the next page load, so when
                // the bridge state flips, the load is restarted. For example, the first start on
                // the home host attaches the bridge and returns true, so the page reloads. On the
                // second start, trusted already equals bridgeAttached, so the load goes on
                // normally.
                if (updateJavascriptBridge(url))
                {
                    view.stopLoading();
                    view.loadUrl(url);
                    return;
                }
                // The progress view belongs to the first page only; later navigations within the
                // WebView load without it.
                if (isFirstRun)
                {
                    doShowProgress();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // An error on the first page also ends the first run, so the progress view cannot
                // stay on screen.
                if (isFirstRun)
                {
                    isFirstRun = false;
                    doHideProgress();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                if (isFirstRun)
                {
                    doHideProgress();
                    isFirstRun = false;
                }
            }
        });

        webAppInterfaceJavascript = new WebAppInterfaceJavascript(this, this);
        updateJavascriptBridge(followUrl);

        // Google Analytics tracking
        SpotlimeApp spotlimeApp = (SpotlimeApp) getApplication();
        Tracker tracker = spotlimeApp.getGlobalTracker();
        tracker.setScreenName("EVENT_EXT_LINK");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed()
    {
        // Steps back through the WebView history first; the activity closes only when there is no
        // page to return to.
        if(myWebView.canGoBack())
            myWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Check if the hardware button that was pressed was the 'back' button
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack())
        {
            myWebView.goBack();
            return true;
        }

        // In all other cases the default behaviour should be fine
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // When the activity is leaving, loading about:blank stops the page's scripts and media.
        // Otherwise the WebView is only paused; pauseTimers acts on all WebViews in the process,
        // and onResume undoes it.
        if (isFinishing())
        {
            myWebView.loadUrl("about:blank");
        }
        else
        {
            myWebView.onPause();
            myWebView.pauseTimers();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        myWebView.resumeTimers();
        myWebView.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Blanks and stops the page and detaches both clients before destroy, so no callback
        // reaches this activity afterwards. Nulling the field drops the reference to the destroyed
        // view.
        myWebView.loadUrl("about:blank");
        myWebView.stopLoading();
        myWebView.setWebChromeClient(null);
        myWebView.setWebViewClient(null);
        myWebView.destroy();
        myWebView = null;
    }

    private boolean updateJavascriptBridge(String url)
    {
        boolean trusted = url != null && TRUSTED_HOST.equalsIgnoreCase(Uri.parse(url).getHost());
        if (trusted == bridgeAttached)
            return false;
        if (trusted)
            myWebView.addJavascriptInterface(webAppInterfaceJavascript, "Android");
        else
            myWebView.removeJavascriptInterface("Android");
        bridgeAttached = trusted;
        return true;
    }

    private class MyWebViewClient extends WebViewClient
    {
        /**
         * Returning false lets the WebView load every URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            String uriHost = Uri.parse(url).getHost();

            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Replaces the failed page with a local error page from the app's assets.
            FollowLinkActivity.this.myWebView.loadUrl("file:///android_asset/web_pages/error.htm");
        }
    }

}
