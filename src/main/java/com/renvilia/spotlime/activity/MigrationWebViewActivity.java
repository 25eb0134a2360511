/*
 * Migrates a user saved by an earlier WebView-based build into UserManager, or shows a local
 * migration page when no user is found. Each time it is created, it first deletes the files in the
 * ".Spotlime" folder on external storage. It then searches two WebView local storage database
 * paths for the 'user' key. If a value is found, it is wrapped as {"user": value}, saved, and the
 * activity finishes before any layout is loaded. Otherwise it loads migration.html from the assets
 * into a WebView with JavaScript enabled and an "Android" JavaScript bridge.
 */
package com.renvilia.spotlime.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.renvilia.R;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.utils.WebAppInterfaceJavascript;

import java.io.File;

public class MigrationWebViewActivity extends Activity {

    /** UTILITY */
    private static final String LOG_TAG = "MigrationWebViewActivity";

    /** ATTRIBUTES */
    private WebView myWebView;
    private ImageView closeIcon;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        /** DO: REMOVE OLD PICTURES FROM SPOTLIME FOLDER */
        cleanOldPictureFolder();

        /**RETRIEVE USER FROM LOCAL STORAGE TO SAVE IN ABSTRACT LOCAL DATA MANAGER */
        String user = retrieveUserFromLocalStorageSamsung();

        if(user!=null){
            // The stored value is inserted as raw JSON, so a value V becomes {"user":V}.
            String userLSString = "{\"user\":" + user + "}";
            UserManager.saveUser(userLSString, this);
            if (this != null) {
                // Returning right after finish skips setContentView and all WebView setup.
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_migration_web_view);

        /** DO: PREPARE WEBVIEW FOR WEB PAGE MIGRATION */
        myWebView = (WebView) findViewById(R.id.webview);
        closeIcon = (ImageView) findViewById(R.id.iv_migration_activity_close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MigrationWebViewActivity.this.finish();
            }
        });

        WebSettings webSettings = myWebView.getSettings();
        // The asset page needs JavaScript, file and content access, the app cache and DOM storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // setAllowUniversalAccessFromFileURLs exists only from API 16, hence the SDK_INT check.
        if(Build.VERSION.SDK_INT>=16){
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        /** DO: ADD JAVASCRIPT INTERFACE TO ACCESS TO MIGRATION API */
        myWebView.addJavascriptInterface(new WebAppInterfaceJavascript(this, this), "Android");

        myWebView.loadUrl("file:///android_asset/web_pages/migration.html");

    }

    /**
     * The first database path is tried first; the second is read only when the first gives no
     * user, and null comes back when neither has one.
     */
    private String retrieveUserFromLocalStorageSamsung(){

        String samsung = "/data/data/com.renvilia/app_database/localstorage/"
                + "file__0.localstorage";
        String user = getUser(samsung);

        if(user!=null){
            return user;
        }
        else {
            String altria = "/data/data/com.renvilia/app_webview/Local Storage/"
                    + "file__0.localstorage";
            String user_0 = getUser(altria);
            return user_0;
        }
    }



    /**
     * Only the folder's direct children are deleted, and any exception is ignored so that startup
     * goes on.
     */
    private void cleanOldPictureFolder(){
        try
        {
            File dir =new File (Environment.getExternalStorageDirectory()+"/.Spotlime");
            if (dir.isDirectory())
            {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++)
                {
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Reads the stored user from a local storage database file
     */
    private String getUser(String path) {



        try {
            File file = new File(path);
            String user = null;

            if(file.exists()) {

                //DATABASE CONNECTION
                SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                try {

                //QUERY
                String query = "SELECT value FROM ItemTable where key='user'";

                //QUERY EXECUTION
                Cursor cursor = myDataBase.rawQuery(query, null);
                try {

                if (cursor.moveToFirst()) {

                    //COLUMN INDEX
                    int userColumnIndex = cursor.getColumnIndex("value");

                    user = cursor.getString(userColumnIndex);
                }
                } finally {
                    cursor.close();
                }
                } finally {
                    myDataBase.close();
                }
            }

            return user;
        }
        catch (Exception e){
            return null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /** DO: ASSOCIATE BACK BUTTON TO ALLOW BACK NAVIGATION IN THE WEBSTUFF */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView's history first; at its first page, the default handling
        // runs and finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** NESTED CLASS -- MY WEB VIEW CLIENT */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String request) {

            return false;
        }
    }
}
