/*
 * Exposes methods that JavaScript in a WebView can call, each marked @JavascriptInterface, to
 * finish payments, close web screens and store the user. Most methods cast the stored context to
 * one specific web-view activity, so each must be called only from a page hosted in that activity
 * or a ClassCastException results. Bridge calls arrive off the UI thread: errorPayment posts its
 * work to the UI thread, while the others act directly on the calling thread.
 */
package com.renvilia.spotlime.utils;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.renvilia.spotlime.activity.FaqWebViewActivity;
import com.renvilia.spotlime.activity.PaymentWebViewActivity;
import com.renvilia.spotlime.activity.SpotcoinWebViewActivity;
import com.renvilia.spotlime.activity.TutorialWebViewActivity;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.manager.UserManager;

public class WebAppInterfaceJavascript {

    private static final String LOG_TAG = WebAppInterfaceJavascript.class.getSimpleName();
    /**
     * Cast at call time to whichever activity type the method expects.
     */
    Context mContext;
    /**
     * Used to post to the UI thread and to close the screen in retrieveUser, which checks it for
     * null first.
     */
    Activity activity;
    /*Instantiate the interface and set the context*/
    public WebAppInterfaceJavascript(Context c,Activity activity) {
        mContext = c;
        this.activity = activity;
    }

    /*Called from the web page; does nothing*/
    @JavascriptInterface
    public void showToast(String toast) {
    }

    /**
     * Passes both ids straight to PaymentWebViewActivity.completeReservation, still on the bridge
     * thread.
     */
    @JavascriptInterface
    public void confirmPayment(final String reservationId, final String paymentId) {
        ((PaymentWebViewActivity) mContext).completeReservation(reservationId, paymentId);
    }

    @JavascriptInterface
    public void errorPayment(final String message){
        // The bridge runs on its own thread; the dialog is built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFactory
                        .createPurchaseErrorDialog(message, (PaymentWebViewActivity) mContext)
                        .show();
            }
        });
    }
    /**
     * Each back method finishes its own activity type, so calling one from a page hosted in a
     * different activity throws ClassCastException.
     */
    @JavascriptInterface
    public void backTutorial(){
        ((TutorialWebViewActivity) mContext).finish();
    }
    @JavascriptInterface
    public void backPurc(){
        ((PaymentWebViewActivity) mContext).finish();
    }

    @JavascriptInterface
    public void backFaq(){
        ((FaqWebViewActivity) mContext).finish();
    }

    @JavascriptInterface
    public void backSpotcoin(){
        ((SpotcoinWebViewActivity) mContext).finish();
    }

    @JavascriptInterface
    public void retrieveUser(String jsonString){
        // Saving is skipped both for a Java null and for the literal text "null".
        if (jsonString != null && !jsonString.equals("null")) {
            // Wraps the page's JSON under a user key before handing it to UserManager.saveUser;
            // e.g. {"id":5} becomes {"user":{"id":5}}. The text itself is not checked.
            String newJsonString = "{\"user\":" + jsonString + "}";
            UserManager.saveUser(newJsonString, mContext);
        }
        // The activity is finished whether or not a user was saved.
        if (activity != null) {
            activity.finish();
        }
    }
}
