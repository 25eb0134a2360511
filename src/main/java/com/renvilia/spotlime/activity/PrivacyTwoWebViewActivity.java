/*
 * Shows the second privacy page in a WebView, choosing its source by connectivity and language.
 * When online it loads the remote page. Offline, it loads the bundled localized asset if that
 * asset exists and the language is not English, and otherwise the default bundled page. A custom
 * WebViewClient keeps link navigation inside the view and swaps any load error for a bundled error
 * page. The Back key steps through WebView history before it leaves the activity.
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

public class PrivacyTwoWebViewActivity extends SpotlimeToolbarActivity {

	/**
	 * Set in onCreate and used by the back handlers and by the inner client's error callback.
	 */
	private WebView myWebView;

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

		String language = LanguageManager2.getCurrentLanguage(this);

		// The same localized name is used for the bundled asset and the remote path; for example,
		// a language code of "de" gives privacy_2-de.htm.
		String localPageName = "privacy_2-" + language + ".htm";

		String dfPageUrl = "file:///android_asset/web_pages/privacy_2.htm";
		String localPageUrl = "file:///android_asset/web_pages/" + localPageName;

		String remotePageUrl = "https://www.privacy-pages.example/privacy/" + localPageName;

		// With a connection, the remote localized page is loaded without checking that it exists;
		// a failure there is handled by onReceivedError.
		if (ConnectivityUtils.isConnected(this)) {
			myWebView.loadUrl(remotePageUrl);
		} else {
			// Use the localized page only when it exists and the language is not English
			if (WebPageChecker.webPageExists(getAssets(), localPageName) && !language.equals(Locale.ENGLISH.getLanguage())) {
				myWebView.loadUrl(localPageUrl);
			} else {
				myWebView.loadUrl(dfPageUrl);
			}
		}

		WebSettings webSettings = myWebView.getSettings();

		// These settings are applied after loadUrl has been called, but still on the main thread
		// during onCreate.
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setAppCacheEnabled(true);

		// setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version guard.
		if (Build.VERSION.SDK_INT >= 16) {
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		}

		myWebView.setWebViewClient(new MyWebViewClient());

		// Page scripts reach the WebAppInterfaceJavascript instance through a global object named
		// "Android".
		myWebView.addJavascriptInterface(new WebAppInterfaceJavascript(this, this), "Android");
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous page inside the WebView first and only closes the activity
		// when there is no history.
		if (myWebView.canGoBack()) {
			myWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			return true;
		}

		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewClient extends WebViewClient {
		/**
		 * Returning false lets the WebView load every link itself instead of handing it to another
		 * app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String url_host = Uri.parse(url).getHost();
			return false;
		}

		/**
		 * Any load error, including a failed remote privacy page, replaces the content with the
		 * bundled error.htm.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			String errorPageUrl = "file:///android_asset/web_pages/error.htm";
			myWebView.loadUrl(errorPageUrl);
		}
	}
}
