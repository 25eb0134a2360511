/*
 * Shows the bundled payment page and confirms the reservation once the payment data comes back.
 * onCreate URL-encodes each booking detail from the intent extras into a query string, loads the
 * local purc.html with it, and gives the page WebAppInterfaceJavascript under the name "Android".
 * completeReservation starts ConfirmReservationAsyncTask. That task sends the confirmation
 * request, clears the pending reservation and spotcoin state when the response is non-null, and
 * reloads the event from the database. onPostExecute then posts a ConfirmationEventMessage on the
 * event bus, and this activity's own subscriber receives it and closes the screen after a delay.
 */
package com.renvilia.spotlime.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.events.ConfirmationEventMessage;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.ReservationDatabase;
import com.renvilia.spotlime.manager.SpotcoinManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.network.task.ErrorHandlingProgressAsyncTask;
import com.renvilia.spotlime.utils.WebAppInterfaceJavascript;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaymentWebViewActivity extends EventActivity {

    private WebView myWebView = null;
    /**
     * Set once in onCreate and copied into every ConfirmReservationAsyncTask that
     * completeReservation creates.
     */
    private Long reservationId = null;
    private Long eventId = null;

    public static final String EXTRA_MERCHANT_ID = "EXTRA_MERCHANT_ID";
    public static final String EXTRA_ENC = "EXTRA_ENC";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_TIME = "EXTRA_TIME";
    public static final String EXTRA_PLACE = "EXTRA_PLACE";
    public static final String EXTRA_SEATS = "EXTRA_SEATS";
    public static final String EXTRA_AMOUNT = "EXTRA_AMOUNT";
    public static final String EXTRA_MAIL = "EXTRA_MAIL";
    public static final String EXTRA_RESERVATION_ID = "EXTRA_RESERVATION_ID";
    public static final String EXTRA_SAVE_CREDIT_CARD_AVAILABLE = "EXTRA_SAVE_CREDIT_CARD_AVAILABLE";

    private static final String LOG_TAG = "PaymentWebViewActivity";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupToolbar(R.id.tb_payment_webview);

        doHideLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();

        Intent i = getIntent();

        myWebView = (WebView) findViewById(R.id.webview);

        // Read with a literal key rather than one of the constants below, and Bundle.getLong gives
        // 0 when the extra is absent.
        eventId = i.getExtras().getLong("EVENT_ID");

        String merchantID = null;
        String place = null;
        String amount = null;
        String email = null;
        String encString = null;
        String test= "";
        String date = null;
        String time = null;
        String seats = null;
        String title = null;
        String saveCreditCardAvailable = null;

        // The prefix goes right after the "?", so in the test region the query starts
        // "?testMode=true&merchantId=...".
        if(ApiRequestFactory.isTestRegion())
            test = "testMode=true&";

        try {

            // URLEncoder writes spaces as "+", and the replace turns them into "%20", so "Via Roma
            // 1" becomes "Via%20Roma%201". If encoding throws, the variable stays null and is
            // joined into the query as the text "null". Every block below follows this same
            // pattern.
            merchantID = URLEncoder.encode(i.getExtras().getString(EXTRA_MERCHANT_ID), "UTF-8" ).replace( "+", "%20" );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {

            encString = URLEncoder.encode(i.getExtras().getString(EXTRA_ENC), "UTF-8" ).replace( "+", "%20" );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {

            title = URLEncoder.encode(i.getExtras().getString(EXTRA_TITLE), "UTF-8" ).replace( "+", "%20" );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {

            date = URLEncoder.encode(i.getExtras().getString(EXTRA_DATE), "UTF-8" ).replace( "+", "%20" );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {

            time = URLEncoder.encode(i.getExtras().getString(EXTRA_TIME), "UTF-8" ).replace( "+", "%20" );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {

            seats = URLEncoder.encode(i.getExtras().getString(EXTRA_SEATS), "UTF-8" ).replace( "+", "%20" );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {

            place = URLEncoder.encode(i.getExtras().getString(EXTRA_PLACE), "UTF-8" ).replace( "+", "%20" );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {

            amount = URLEncoder.encode(i.getExtras().getString(EXTRA_AMOUNT), "UTF-8" ).replace( "+", "%20" );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {

            email = URLEncoder.encode(i.getExtras().getString(EXTRA_MAIL), "UTF-8" ).replace( "+", "%20" );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {

            // The boolean extra defaults to false when absent and is sent as the text "true" or
            // "false".
            saveCreditCardAvailable = URLEncoder.encode(String.valueOf(i.getExtras().getBoolean(EXTRA_SAVE_CREDIT_CARD_AVAILABLE)), "UTF-8" ).replace( "+", "%20" );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Like eventId, this is 0 when the extra is missing; the value is later sent to the server
        // and used for the database updates.
        reservationId = i.getExtras().getLong(EXTRA_RESERVATION_ID);

        // Parameters follow a fixed order, and a "/" is appended directly after the
        // saveCreditCardAvailable value.
        String paramString = "?"+test+"merchantId="+merchantID+"&encString="+encString+"&title="+title+"&date="+date+"&time="+time+"&place="+place+"&seats="+seats+"&amount="+amount+"&email="+email+"&saveCreditCardAvailable="+saveCreditCardAvailable+"/";

        myWebView.loadUrl("file:///android_asset/web_pages/purc.html" + paramString);
        WebSettings webSettings = myWebView.getSettings();
        // The page needs JavaScript both to run and to reach the "Android" bridge added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");


        // setAllowUniversalAccessFromFileURLs only exists from API 16, which is why the version
        // check is here and NewApi is suppressed on onCreate.
        if (Build.VERSION.SDK_INT >= 16)
            webSettings.setAllowUniversalAccessFromFileURLs(true);


        myWebView.setWebViewClient(new MyWebViewClient());
        // Scripts in the loaded page reach this object as window.Android; the activity is passed
        // in both constructor slots.
        myWebView.addJavascriptInterface(new WebAppInterfaceJavascript(this,this),"Android");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker t = ((SpotlimeApp)getApplication()).getGlobalTracker();
        t.setScreenName("PAYMENT");
        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every call creates and runs a new task, so calling it twice sends two confirmation requests
     * for the same reservation.
     */
    public void completeReservation( String encStringParam, String saveCreditCardParam) {

        ConfirmReservationAsyncTask task = new ConfirmReservationAsyncTask(this,encStringParam,saveCreditCardParam,reservationId,eventId);
        task.execute();
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the app's own pages load beside the bridge; any other site opens in the browser.
            Uri uri = Uri.parse(url);
            // Returning false lets the WebView load bundled pages itself.
            if (FaqWebViewActivity.isBundledWebPage(uri)) {
                return false;
            }
            // When no app can handle the link, the exception is ignored, and true is still
            // returned, so the WebView stays on its current page.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                // No application can open this link
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error replaces the page with the bundled error page, so the payment form
            // and its query parameters are lost.
            myWebView.loadUrl("file:///android_asset/web_pages/error.htm");

        }

        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            Log.d("WebView", cmsg.message() + " -- From line "
                    + cmsg.lineNumber() + " of "
                    + cmsg.sourceId());
            return true;
        }


    }

    /**
     *  Confirm reservation AsyncTask
     */

    public class ConfirmReservationAsyncTask extends ErrorHandlingProgressAsyncTask<Void, Void, String> {

        private final Context context;
        private static final String LOG_TAG = "ConfirmReservation";
        /**
         * Encrypted payment string passed back from the page; it is forwarded unchanged in the
         * confirmation request.
         */
        private String sellaEncParameter;
        private String saveCreditCard;
        private Reservation reservation;
        /**
         * Filled only on a successful response, by reading the event back from the database in
         * doInBackground.
         */
        private Event event;
        private Long reservationId;
        private Long eventId;

        public ConfirmReservationAsyncTask(Context context, String sellaEncParameter, String saveCreditCard,
                                           Long reservationId, Long eventId) {
            super(context);
            this.context = context;
            this.sellaEncParameter = sellaEncParameter;
            this.saveCreditCard = saveCreditCard;
            this.reservationId = reservationId;
            this.reservation = null;
            this.event = null;
            this.eventId = eventId;
            this.isBlockerError(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            String strJson = null;

            try {
                // The request carries the reservation id, the encrypted string, the save-card flag
                // and the user's token. Network, content and response errors go to doNotifyError,
                // a null response is only logged, and in every failure case strJson stays null.
                strJson = HttpRequestSender.sendRequest(ApiRequestFactory.confirmReservationWithCardRequest(this.reservationId ,this.sellaEncParameter,this.saveCreditCard, UserManager.getTokenId(this.context),null), context);
            } catch (GenericNetworkException | MalformedContentException | ResponseErrorException e) {
                doNotifyError(e);
                e.printStackTrace();
            } catch (NullResponseErrorException e) {
                e.printStackTrace();
            }
            // Not checking for JSON content

            if(strJson!=null)
                updateDB(true);
            else
                updateDB(false);

            /**
             * Reading the updated event from the database
             */

            if(strJson!=null) {
                // Reloaded after updateDB so that the event and its reservation are read after the
                // pending flags change. onPostExecute needs both to be non-null before it posts
                // the confirmation.
                this.event = EventUtils.loadEventFromDb(eventId,context);
                this.reservation = this.event.getReservation();
            }

            // The raw response is returned unparsed; only whether it is null matters to
            // onPostExecute.
            return strJson;
        }



        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // When the result is null, nothing more happens here, so the user stays on the payment
            // page.
            if(result!=null)
                sendToConfirmationPage(this.event,this.reservation);


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * updateDB(false) does nothing; only a completed confirmation changes local state.
         */
        private void updateDB(boolean completed){

            if(completed) {
                // Passing false for this reservation id updates both the stored reservation and
                // the spotcoin records.
                ReservationDatabase.updatePendingReservation2(reservationId, false, context);
                SpotcoinManager.updatePendingSpotcoins(reservationId, false, context);
            }
        }


    }


    private void sendToConfirmationPage(Event event, Reservation reservation) {

        // If any of these is null, no message is posted, and the activity stays open because only
        // the subscriber below closes it.
        if(eventBus!=null && event!=null && reservation!=null) {

            ConfirmationEventMessage e = new ConfirmationEventMessage(event, reservation);
            eventBus.post(e);
        }

    }

    /**
     * Receives the message this activity posts itself, on the main thread, so a successful
     * confirmation closes the screen after the delay.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConfirmationEventMessage event) {
        super.onEventMainThread(event);
        if(event!=null)
            closeActivityWithDelay();
    }

}
