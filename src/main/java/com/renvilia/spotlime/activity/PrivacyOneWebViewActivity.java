/*
 * Shows the first privacy page in the user's language. When online, it loads the remote page named
 * for the current language. When offline, it uses the bundled translation if that asset exists and
 * the language is not English, and the default bundled page otherwise. Every link stays inside the
 * WebView, load errors switch to the bundled error page, and back steps through page history
 * before leaving.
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
import com.renvilia.spotlime.manager.LanguageManager2;
import com.renvilia.spotlime.manager.WebPageChecker;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.utils.WebAppInterfaceJavascript;

import java.util.Locale;

public class PrivacyOneWebViewActivity extends SpotlimeToolbarActivity {


    private WebView myWebView = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupToolbar(R.id.tb_payment_webview);

        doHideLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();

        myWebView = (WebView) findViewById(R.id.webview);

        String currentLanguage = LanguageManager2.getCurrentLanguage(this);
        // For language "fr", this gives "privacy_1-fr.htm", and the same name is used for the
        // remote page and the bundled asset.
        String termsPage = "privacy_1" + "-" + currentLanguage + ".htm";
        String defaultTermsPage = "privacy_1" + ".htm";
        String defaultWebUri = "file:///android_asset/web_pages/" + defaultTermsPage;
        String webUri = "file:///android_asset/web_pages/" + termsPage;
        String webPageUri = "http://www.app-site.example/privacy/" + termsPage;

        // When online, the remote page is used no matter which language it asks for.
        if(ConnectivityUtils.isConnected(this))
            myWebView.loadUrl(webPageUri);

        else {
            // English always uses privacy_1.htm, even if privacy_1-en.htm exists. A language with
            // no matching asset also falls back to the default page.
            if(!WebPageChecker.webPageExists(getAssets(),termsPage) || currentLanguage.equals(Locale.ENGLISH.getLanguage()))
                myWebView.loadUrl(defaultWebUri);

            else
                myWebView.loadUrl(webUri);


        }

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= 16)
            webSettings.setAllowUniversalAccessFromFileURLs(true);


        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.addJavascriptInterface(new WebAppInterfaceJavascript(this,this),"Android");
    }



    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The parsed host is discarded; returning false lets every link load inside this
            // WebView.
            Uri.parse(url).getHost();
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A failed load, including a remote one, is replaced by the bundled error page.
            myWebView.loadUrl("file:///android_asset/web_pages/error.htm");

        }


    }

    @Override
    public void onBackPressed() {
        // Steps back through web history first; the activity closes only when there is no earlier
        // page.
        if(myWebView.canGoBack()) {
            myWebView.goBack();

        }

        else
            super.onBackPressed();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here while page history remains, and any other key uses the
        // default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
