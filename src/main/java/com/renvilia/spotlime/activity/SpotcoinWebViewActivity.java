/*
 * Opens the spotcoin portal in a WebView, passing the saved token and spotcoin count as query
 * parameters, plus the user id and selected locality id when they are known. JavaScript is
 * enabled, and WebAppInterfaceJavascript is exposed to the page as Android. MyWebViewClient keeps
 * navigation on the portal's host, hands links to any other host to an external app, and replaces
 * load errors with a bundled error page. Back presses step through the page history first, and
 * each resume reports a PUNTI screen view to the app's analytics tracker.
 */
package com.renvilia.spotlime.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import com.renvilia.spotlime.manager.SpotcoinManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.manager.LocalityManager;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.utils.WebAppInterfaceJavascript;

/**
 * Spotcoin webview activity.
 */
public class SpotcoinWebViewActivity extends SpotlimeToolbarActivity {
    /**
     * Constants.
     */
    private static final String LOG_TAG = SpotcoinWebViewActivity.class.getSimpleName();

    /**
     * Base address; onCreate appends the query string to it.
     */
    private static final String SPOTCOIN_URL = "https://web-portal.example/premi-spotcoin/index.php";

    /**
     * Host of the spotcoin portal, the only site the page may load beside the bridge.
     */
    private static final String SPOTCOIN_HOST = Uri.parse(SPOTCOIN_URL).getHost();

    /**
     * WebView.
     */
    private WebView myWebView = null;

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);


        setupToolbar(R.id.tb_payment_webview);
        doHideLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();

        String localityId;

        Locality selectedLocality = LocalityManager.getSelectedLocality(this);
        // Without a saved locality, localityId stays null and the localityId parameter is left
        // out.
        if (selectedLocality != null) {
            localityId = Long.toString(selectedLocality.getLocalityId(), 10);
        } else {
            localityId = null;
        }

        String tokenId = UserManager.getTokenId(this);
        String spotcoinCount = Long.toString(SpotcoinManager.getSpotcoinCount(this));
        // token and spot are always present, and a null token is concatenated as the text null.
        // Example: token abc, 12 spotcoins, user 7 and locality 3 give
        // ?token=abc&spot=12&userid=7&localityId=3 after the base address.
        String spotcoinUrl = SPOTCOIN_URL + "?token=" + tokenId + "&spot=" + spotcoinCount;

        User currentUser = UserManager.getCurrentUser(this);
        if (currentUser != null) {
            spotcoinUrl = spotcoinUrl + "&userid=" + String.valueOf(currentUser.getUserId());
        }

        if (localityId != null) {
            spotcoinUrl = spotcoinUrl + "&localityId=" + localityId;
        }

        myWebView = (WebView) findViewById(R.id.webview);
        myWebView.loadUrl(spotcoinUrl);

        WebSettings webSettings = myWebView.getSettings();
        // Needed for the page's scripts, and for them to call the Android interface added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        myWebView.setWebViewClient(new MyWebViewClient());

        myWebView.addJavascriptInterface(new WebAppInterfaceJavascript(this, this), "Android");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen name is set on the shared tracker before the hit is built, so each resume
        // sends one PUNTI screen view.
        Tracker t = ((SpotlimeApp) getApplication()).getGlobalTracker();
        t.setScreenName("PUNTI");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page history first; the activity closes only when there is no
        // history left.
        if(myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            // Returning true consumes the press, so onBackPressed does not also run for it.
            myWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Custom WebViewcLient inner class.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            String host = uri.getHost();

            // Only the spotcoin portal loads beside the bridge; any other site opens in the browser.
            if (SPOTCOIN_HOST.equalsIgnoreCase(host)) {
                // Calling equalsIgnoreCase on the constant means a link with no host, such as a
                // mailto link whose getHost is null, compares false and goes to an external app.
                return false;
            }
            try {
                // Returning true below stops the WebView from loading the link itself; when no app
                // can handle it, the exception is swallowed and the current page stays.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                // No application can open this link
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the bundled error page in place of the failed one.
            myWebView.loadUrl("file:///android_asset/web_pages/error.htm");
        }
    }
}
