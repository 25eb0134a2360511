/*
 * Shows a tutorial page bundled in the app's assets in a WebView inside the drawer layout. The
 * page is tutorial_0 unless the optional EXTRA_PAGE extra contains "spotcoin"; a language-specific
 * copy is loaded when it exists and the language is not English, otherwise the default file. A
 * flag lets onCreate and the following onResume send just one analytics screen view. Back presses
 * walk the WebView history unless the current URL contains tutorial.html, and page scripts can
 * reach a Java object named "Android".
 */
package com.renvilia.spotlime.activity;

import android.annotation.SuppressLint;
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
import com.renvilia.spotlime.utils.URLParamEncoder;
import com.renvilia.spotlime.utils.WebAppInterfaceJavascript;

import java.util.Locale;

public class TutorialWebViewActivity extends DrawerActivity {
	
	
	private static final String LOG_TAG 		= TutorialWebViewActivity.class.getSimpleName();
	public static final String  EXTRA_PAGE 		= "EXTRA_PAGE";
	
	private WebView myWebView;
	/**
	 * Set after onCreate sends its screen view, so the onResume that follows skips a second hit;
	 * onResume then clears it, so later resumes each send one.
	 */
	private boolean screenViewSent;
	
	
	
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      
      // Set content view
      setContentView(R.layout.activity_tutorial);
      
      // Setup GA tracker
      Tracker tracker = ((SpotlimeApp) getApplication()).getGlobalTracker();
	  tracker.setScreenName("TUTORIAL");
	  tracker.send(new HitBuilders.ScreenViewBuilder().build());
	  screenViewSent = true;
		
      
      // Setup Toolbar
      setupToolbar(R.id.tb_payment_webview);
      // Without the extra the screen opens with the menu icon; with it, the back icon replaces the
      // menu icon.
      doHideLeftBackIcon();
      
      doShowLeftMenuIcon();
      doHideRightSwitchIcon();
      doHideRightShareIcon();
      
      // Setup Drawer
      setupDrawer(R.id.drawer_layout, R.id.ll_new_drawer);
      
      
      // Retrieve web page to open
      String webPageTutorial = null;
      
      Intent intent = getIntent();
      if(intent.getExtras() != null && intent.getExtras().getString(EXTRA_PAGE) != null) {
    	  
    	  webPageTutorial = intent.getExtras().getString(EXTRA_PAGE);
    	  // The encoded value is only checked for "spotcoin" when the page is chosen.
    	  webPageTutorial = URLParamEncoder.encode(webPageTutorial);
    	  doHideLeftMenuIcon();
          doShowLeftBackIcon();
      }
            
      
      myWebView = (WebView) findViewById(R.id.webview);
      
      // Tutorial page
      String strBonusLocationPage = "tutorial_0";
      String language = LanguageManager2.getCurrentLanguage(this);
      
      // Spotcoin helps and tips
      if(webPageTutorial != null && webPageTutorial.contains("spotcoin")) {
    	  strBonusLocationPage = "tutorial_4";
      }
      
      String bonusLocationPageDefault = strBonusLocationPage + ".html";
      // For language "de" and no spotcoin page this gives "tutorial_0-de.html", with
      // "tutorial_0.html" as the fallback.
      String bonusLocationPage = strBonusLocationPage + "-"+ language + ".html";
      String finalURLBonusLocationDefault = "file:///android_asset/web_pages/" + bonusLocationPageDefault;
      String finalURLBonusLocation = "file:///android_asset/web_pages/" + bonusLocationPage;
      
      // Check if the page exists; if not, load default
      if(WebPageChecker.webPageExists(getAssets(), bonusLocationPage) && 
     	!language.equals(Locale.ENGLISH.getLanguage())) {
    	   myWebView.loadUrl(finalURLBonusLocation);
      } else {
    	  myWebView.loadUrl(finalURLBonusLocationDefault);
      }
      
      
      // Setup WebView behaviour
      WebSettings settings = myWebView.getSettings();
      // JavaScript must be on for pages to call the "Android" interface added below.
      settings.setJavaScriptEnabled(true);
      settings.setAllowFileAccess(true);
      settings.setAllowContentAccess(true);
      settings.setAppCacheEnabled(true);
      
      // setAllowUniversalAccessFromFileURLs exists only from Jelly Bean, hence the version check.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    	  settings.setAllowUniversalAccessFromFileURLs(true);
      } 
      
        	     
      // shouldOverrideUrlLoading returns false, so every link opens inside this WebView.
      myWebView.setWebViewClient(new MyWebViewClient());
      
      
      
      // Setup handler for closing web view
      myWebView.addJavascriptInterface(new WebAppInterfaceJavascript(this, this), "Android");
      
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Setup GA tracker
		Tracker tracker2 			= ((SpotlimeApp) this.getApplication()).getGlobalTracker();
		tracker2.setScreenName("TUTORIAL");
		// On the first resume after onCreate the flag is true, so no hit is sent; it is then
		// cleared.
		if (!screenViewSent) {
			tracker2.send(new HitBuilders.ScreenViewBuilder().build());
		}
		screenViewSent = false;
    }
    

    @Override
    public void onBackPressed() {

    	// On a page whose URL contains tutorial.html, back leaves the activity even if the WebView
    	// has history.
    	if(((Boolean) myWebView.getUrl().contains("tutorial.html"))) {
    		super.onBackPressed();  
        }else if(myWebView.canGoBack()){
    		myWebView.goBack();    		
    	}else{
    		super.onBackPressed();
    	}
    }
    
    
    
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	boolean handled = false;
    	
    	Boolean tutorialPage = myWebView.getUrl().contains("tutorial.html");
    	
        // Applies the same tutorial.html rule as onBackPressed. Only a back key with history on
        // another page is consumed here; every other key goes to the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack() && !tutorialPage) {
            myWebView.goBack();
            handled = true;
        } else {
        	handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }
    
    
    
    
    public void trackTutorialOpenGA(String url) {
    	
        String page = null;
    	
    	// The checks run in order and the first match wins, so a URL with both "civado" and
    	// "spotcoin" is tracked as TUTORIAL3; with no match nothing is sent.
    	if (url.contains("civado")) {
    		page = "TUTORIAL3";
    	} else {
	    	if (url.contains("compra")) {
	    		page = "TUTORIAL2";
	    	} else {
	    		if (url.contains("prenota")) {
	    			page = "TUTORIAL1";
	    		} else {
	    			if (url.contains("spotcoin")) {
	    				page = "TUTORIAL4";
	    			}
	    		}
	    	}
    	}
    	
    	
    	if (page != null) {
    		Tracker tracker = ((SpotlimeApp) this.getApplication()).getGlobalTracker();
    		tracker.setScreenName(page);
    		tracker.send(new HitBuilders.ScreenViewBuilder().build());
    	}
    	
    }
    
    
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	
        	
            String host = Uri.parse(url).getHost();
            return false;   
        }
    }
   


   
}
