/*
 * Shows the bundled FAQ page in a WebView, choosing a translated copy from the web_pages assets
 * when one exists for the current non-English language. The page runs with JavaScript enabled and
 * a WebAppInterfaceJavascript bridge. MyWebViewClient keeps navigation inside the WebView only for
 * pages under the bundled web_pages folder and hands every other link to the system. The back key
 * steps through WebView history before it leaves the activity.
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
import com.renvilia.spotlime.manager.LanguageManager2;
import com.renvilia.spotlime.manager.WebPageChecker;
import com.renvilia.spotlime.utils.WebAppInterfaceJavascript;

import java.util.Locale;

public class FaqWebViewActivity extends SpotlimeToolbarActivity {
    private static final String LOG_TAG = "FaqWebViewActivity";

    private WebView myWebView;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        setupToolbar(R.id.tb_payment_webview);
        doHideLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();
        
        myWebView = (WebView) findViewById(R.id.webview);

        String currentLanguage = LanguageManager2.getCurrentLanguage(this);
        final String assetsFileName = "faq_1.html";
        String assetsFileNameTranslated = "faq_1-" + currentLanguage + ".html";
        final String assetsFilePathTranslated = "file:///android_asset/web_pages/" + assetsFileNameTranslated;
        final String assetsFilePath = "file:///android_asset/web_pages/" + assetsFileName;
        // English always gets faq_1.html. For a language such as it, faq_1-it.html is loaded only
        // if WebPageChecker finds it among the assets; otherwise the untranslated page is loaded.
        final boolean isFileTranslatedExists = WebPageChecker.webPageExists(getAssets(), assetsFileNameTranslated) && !currentLanguage.equals(Locale.ENGLISH.getLanguage());
        if ( isFileTranslatedExists ) {
            myWebView.loadUrl(assetsFilePathTranslated);
        } else {
            myWebView.loadUrl(assetsFilePath);
        }

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // >= 16
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        myWebView.setWebViewClient(new MyWebViewClient());

        // Scripts in the loaded page reach this object under the name Android.
        myWebView.addJavascriptInterface(new WebAppInterfaceJavascript(this, this), "Android");
    }

    @Override
    protected void onResume() {
        super.onResume();

        final SpotlimeApp spotlimeApp = (SpotlimeApp) getApplication();
        final Tracker mTracker = spotlimeApp.getGlobalTracker();
        mTracker.setScreenName("FAQ");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * WebViewClient subclass loads the bundled web pages in the existing WebView
     * and opens any other hyperlink with the system.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Parsing the URL.
            Uri mUri = Uri.parse(url);

            if (isBundledWebPage(mUri)) {
                // Returning false means that you are going to load this url in the
                // webView itself.
                return false;
            }

            try {
                // Any link outside the bundled pages goes to whatever app handles ACTION_VIEW. If
                // there is none, the tap is ignored, and returning true stops the WebView from
                // loading the link itself.
                startActivity(new Intent(Intent.ACTION_VIEW, mUri));
            } catch (ActivityNotFoundException e) {
                // No application can open this link
            }
            return true;
        }
    }

    static boolean isBundledWebPage(final Uri uri) {
        final String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || path == null || !path.startsWith("/android_asset/web_pages/")) {
            return false;
        }
        for (String segment : uri.getPathSegments()) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {	
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;

        // While the WebView has history, handling back here and returning true consumes the key,
        // so only the WebView steps back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }

        return returnValue;
    }
}
