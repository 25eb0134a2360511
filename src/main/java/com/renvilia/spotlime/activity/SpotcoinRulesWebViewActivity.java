/*
 * Shows the spotcoin rules page in a WebView, choosing its source by connectivity. Online it loads
 * the remote page named for the current language. Offline it loads a bundled asset: the localized
 * one when it exists and the language isn't English, otherwise the default. Back presses step
 * through the WebView's history before leaving the activity. MyWebViewClient keeps every link
 * inside the WebView and swaps any load error for a bundled error page, and
 * WebAppInterfaceJavascript is exposed to page scripts as Android.
 */
package com.renvilia.spotlime.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvilia.R;
import com.renvilia.spotlime.manager.WebPageChecker;
import com.renvilia.spotlime.manager.LanguageManager2;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.utils.WebAppInterfaceJavascript;

import java.util.Locale;

/**
 * Spotcoin rules webview activity.
 */
public class SpotcoinRulesWebViewActivity extends SpotlimeToolbarActivity {
    /**
     * Constants.
     */
    private static final String LOG_TAG = SpotcoinRulesWebViewActivity.class.getSimpleName();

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

        myWebView = (WebView) findViewById(R.id.webview);

        String language = LanguageManager2.getCurrentLanguage(this);
        String pageName = "punti.htm";
        // Example: a current language of it gives punti-it.htm, used both for the remote page and
        // for the localized asset; punti.htm is the default asset.
        String file = "punti" + "-" + language + ".htm";
        String localizedFile = "file:///android_asset/web_pages/" + file;
        String defaultLocalizedFile = "file:///android_asset/web_pages/" + pageName;
        String htmlFile = "http://www.web-portal.example/privacy/" + file;

        if (ConnectivityUtils.isConnected(this)) {
            // Online, the remote page is loaded without checking that it exists; a failed load is
            // handled by onReceivedError.
            myWebView.loadUrl(htmlFile);
        } else {
            // Offline, English always uses the default asset, even when a punti-en.htm asset
            // exists.
            if (WebPageChecker.webPageExists(this.getAssets(), file) && !language.equals(Locale.ENGLISH.getLanguage())) {
                myWebView.loadUrl(localizedFile);
            } else {
                myWebView.loadUrl(defaultLocalizedFile);
            }
        }

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        myWebView.setWebViewClient(new MyWebViewClient());

        // Page scripts reach the WebAppInterfaceJavascript object under the name Android.
        myWebView.addJavascriptInterface(new WebAppInterfaceJavascript(this, this), "Android");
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
            // Returning true before super.onKeyDown consumes the press, so onBackPressed is not
            // also called for it.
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

            // Returning false lets the WebView load every link itself, whatever its host.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the failed page with the bundled error page inside the same WebView.
            myWebView.loadUrl("file:///android_asset/web_pages/error.htm");
        }
    }
}
