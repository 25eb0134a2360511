/*
 * Shows the login screen, which offers Facebook login, native login and registration, and closes
 * itself once a user is logged in. Facebook login runs in steps: the custom button checks
 * connectivity and opens an FbPopupDialog; doLaunchFbLogin then shows progress, dismisses the
 * popup and clicks the SDK LoginButton. The SDK result comes back through onActivityResult into
 * callbackManager and then into the registered FacebookCallback. On success, FacebookLoginTask
 * sends the Facebook token to the backend and, when it succeeds, logs an analytics event and
 * finishes the activity. The customFBDialog field is the state shared by every path that shows or
 * hides the popup.
 */
package com.renvilia.spotlime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.events.RegistrationMessageEvent;
import com.renvilia.spotlime.dialog.CloseErrorListener;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.dialog.DialogLaunchHandler;
import com.renvilia.spotlime.dialog.FbPopupDialog;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.network.task.PostLoginTask;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends SpotlimeToolbarActivity implements DialogLaunchHandler, CloseErrorListener {

    public static final String LOG_TAG = "LoginActivity";

    // ATTRIBUTES
    private LoginButton facebookLoginButton = null;
    /**
     * Created in onCreate before the callback is registered; onActivityResult forwards results to
     * it, so it must never be null once the activity has started.
     */
    private CallbackManager callbackManager;

    /**
     * The consent popup that is currently referenced, or null; doShowCustomFBDialog and
     * doHideCustomFBDialog keep at most one popup referenced at a time.
     */
    private FbPopupDialog customFBDialog = null;

    /**
     * Initialization
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //DO: INITIALIZE FACEBOOK FRONTEND APIS
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        //DO: LOAD LAYOUT
        setContentView(R.layout.activity_login_home);

        //DO: SETUP LOADING VIEW
        setProgressViewContainer(R.id.progress_login_home);
        // Progress starts hidden; doLaunchFbLogin shows it, and the cancel and error callbacks
        // hide it again.
        doHideProgress();

        //DO: GENERATE TOOLBAR
        setupToolbar(R.id.tb_home_login);
        doShowLeftBackIcon();
        doHideLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();


        //DO: MANAGE IF LOGIN IS SKIPPABLE
        Intent intent = getIntent();
        // The toolbar is changed only when the extra is present; otherwise the back icon shown
        // earlier stays visible and no skip action appears.
        if(intent!=null && intent.hasExtra("IS_SKIPPABLE")){
            // getBooleanExtra falls back to false, so an extra that is not a boolean is treated as
            // not skippable.
            if(intent.getBooleanExtra("IS_SKIPPABLE", false)){                 //LOGIN SKIPPABLE
                doShowRightSkip();
                doHideLeftBackIcon();
            }
            else {                                                                  //LOGIN NO SKIPPABLE
                doHideRightSkip();
                doShowLeftBackIcon();
            }

        }

        //DO: PREPARE COLLEGAMENTI FACEBOOK
        facebookLoginButton = (LoginButton) findViewById(R.id.bt_login_fb);
        // These read permissions are requested when the button's login flow starts, and they
        // decide what the token sent to the backend can access.
        facebookLoginButton.setReadPermissions(Arrays.asList(
                "public_profile",
                "email",
                "user_birthday",
                "user_relationships",
                "user_friends"

        ));

        //DO: RETRIEVE ALL RESOURCES FROM UI
        Button nativeLoginButton = (Button)findViewById(R.id.bt_login_native);
        Button customFbButton = (Button)findViewById(R.id.bt_custom_fb_button);
        // The custom button never starts login directly; it goes through the connectivity check
        // and the consent popup first.
        customFbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOnCustomFbLoginButtonClick();
            }
        });
        TextView faceBookText = (TextView)findViewById(R.id.tw_login_facebook);
        TextView registerNativeText = (TextView)findViewById(R.id.tw_login_register_native);
        TextView policyTextView = (TextView)findViewById(R.id.tw_login_policy);

        //DO: SETUP BUTTONS ON CLICK EVENTS (NATIVE & REGISTER NATIVE)
        nativeLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doStartNativeLogin();
            }
        });
        registerNativeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doStartRegistration();
            }
        });

        //DO: SET OF TEXT FONTS
        faceBookText.setTypeface(getFontRegular());
        nativeLoginButton.setTypeface(getFontButton());
        customFbButton.setTypeface(getFontButton());
        registerNativeText.setTypeface(getFontRegular());

        //DO: SET UP TEXT ATTRIBUTES
        SpannableString content = new SpannableString(getResources().getString(R.string.tw_login_register_native_label));
        // The underline spans from index 0 to the full length, so the whole registration label is
        // underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        registerNativeText.setText(content);

        policyTextView.setTypeface(getFontRegular());

        //DO: EMPTY FB STACK CACHE
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Logging out clears any current Facebook token, so each login goes through the SDK flow
        // again and does not reuse a session left over from earlier.
        if(accessToken!=null){ LoginManager.getInstance().logOut(); }

        //DO: REGISTER CALLBACKS FOR FB LOGIN MANAGER
        //PREPARE MY CALLBACK
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                doHideCustomFBDialog();
                doOnFBSuccess(loginResult);
            }

            @Override
            public void onCancel() {
                doHideCustomFBDialog();
                doHideProgress();
            }

            @Override
            public void onError(FacebookException exception) {
                doHideCustomFBDialog();
                doHideProgress();
                doNotifyFBException(exception);
            }
        });


    }

    /**
     * Disables custom fonts for this activity
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The flag is set before super.attachBaseContext, so it is already false while the base
        // context is being attached.
        customFontEnabled = false;
        super.attachBaseContext(newBase);
    }

    /**
     * A backend login task starts only when the SDK token carries a token string; this activity is
     * passed to it as both the network-bound activity and the one to finish.
     */
    void doOnFBSuccess(LoginResult loginResult){
        AccessToken accessToken = loginResult.getAccessToken();
        if(accessToken.getToken()!=null){
            new FacebookLoginTask(accessToken, this).execute();
        }
    }

    /**
     * A cancellation arriving as an exception shows no dialog; any other Facebook error shows the
     * generic authentication error dialog.
     */
    void doNotifyFBException(Exception e){
        if(!(e instanceof FacebookOperationCanceledException)){
            DialogFactory.createSimpleErrorDialog(getResources().getString(R.string.facebook_auth_error), null, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //DO: TRACK VIEW WITH GA LIBRARY
        SpotlimeApp application = (SpotlimeApp) getApplication();
        Tracker t = application.getGlobalTracker();
        t.setScreenName("LOGIN");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        //DO: CLOSE OPENED NESTED ACTIVITY IF LOGGED
        if(UserManager.isLogged(this)){
            this.finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop(){
        // The popup is dismissed and its reference dropped before the activity stops, so no dialog
        // stays attached to a window that is no longer visible.
        doHideCustomFBDialog();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login result would never reach the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    void doStartNativeLogin(){
        Intent nativeLoginI = new Intent(this, NativeLoginActivity.class);
        startActivity(nativeLoginI);
    }

    void doStartRegistration(){
        Intent registrationI = new Intent(this, NewRegistrationActivity.class);
        startActivity(registrationI);
    }

    private void doShowCustomFBDialog(){
        // Any popup already showing is dismissed first, so repeated taps replace the dialog
        // instead of stacking new ones.
        if(customFBDialog!=null && customFBDialog.isShowing()){
            customFBDialog.dismiss();
        }
        customFBDialog = DialogFactory.createFbPopupDialog(this, this);
        customFBDialog.show();
    }

    /**
     * Can be called at any time, even when no popup exists or it is already dismissed, which is
     * why every callback and lifecycle path calls it.
     */
    void doHideCustomFBDialog(){
        if(customFBDialog!=null && customFBDialog.isShowing()){
            customFBDialog.dismiss();
        }
        customFBDialog = null;
    }


    /**
     * DIALOG_LAUNCH_HANDLER IMPLEMENTATION
     */
    @Override
    public void doLaunchTerms() {
        // The popup is closed before the terms page opens, so the user has to tap the custom
        // button again to see it.
        doHideCustomFBDialog();
        Intent termsI = new Intent(this, PrivacyFourWebViewActivity.class);
        startActivity(termsI);
    }

    /**
     * DIALOG_LAUNCH_HANDLER IMPLEMENTATION
     */
    @Override
    public void doLaunchPrivacy() {
        doHideCustomFBDialog();
        Intent privacyI = new Intent(this, PrivacyOneWebViewActivity.class);
        startActivity(privacyI);
    }

    /**
     * NON ACCEPT
     * DIALOG_LAUNCH_HANDLER IMPLEMENTATION
     */
    public void doNonAccept(){
        doHideCustomFBDialog();
    }

    /**
     * CLOSE ERROR LISTENER IMPLEMENTATION
     */
    @Override
    public void doOnCloseErrorDialog() {
        //NO CUSTOM ACTION NEEDED
    }


    /**
     * DO LAUNCH FB LOGIN
     * DIALOG LAUNCH HANDLER IMPLEMENTATION
     */
    @Override
    public void doLaunchFbLogin() {
        // Progress is shown before the SDK flow starts; performClick starts the login with the
        // read permissions set in onCreate.
        doShowProgress();
        doHideCustomFBDialog();
        facebookLoginButton.performClick();
    }

    void doOnCustomFbLoginButtonClick() {

        // When offline, only the network warning appears and the consent popup is never created.
        if(ConnectivityUtils.isConnected(this)){
            doShowCustomFBDialog();
        }
        else {
            //DO: SHOW NETWORK WARNING DIALOG
            doShowNetworkWarningDialog();
        }
    }


    /**
     * BUS EVENTS SUBSCRIPTIONS
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RegistrationMessageEvent message){
        // Only a non-null event that reports success closes the screen; a failed registration
        // leaves it open.
        if(message!=null && message.isSuccess()){
            this.finish();
        }
    }



    /**
     * NESTED FACEBOOK LOGIN TASK
     */
    public class FacebookLoginTask extends PostLoginTask {

        //ATTRIBUTES
        private final WeakReference<Activity> activityWeakReference;
        private final AccessToken accessToken;

        /**
         * The activity is held through a WeakReference, which stays null when no activity is
         * given, so the finish step in onPostExecute is then skipped.
         */
        public FacebookLoginTask( AccessToken accessToken, NetworkBindedActivity activity) {
            super(null, activity);
            this.accessToken = accessToken;

            if(activity!=null){
                activityWeakReference = new WeakReference<Activity>(activity);
            }
            else {
                activityWeakReference = null;
            }
        }

        @Override
        protected NetworkRequest buildLoginNetworkRequest() {
            // The backend request combines the Facebook token string, the stored user token id and
            // the location field inherited from PostLoginTask.
            String nToken = UserManager.getTokenId(getContext());
            return ApiRequestFactory.facebookLoginRequest(accessToken.getToken(), nToken, location);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The base class handles the result first; the steps below run only when it reports
            // true.
            super.onPostExecute(result);

            if(result){
                //DO: TRACK LOGIN USING FACEBOOK
                Activity refActivity = (Activity)getContext();
                SpotlimeApp application = (SpotlimeApp) refActivity.getApplication();
                Tracker t = application.getGlobalTracker();
                t.send(
                        new HitBuilders.EventBuilder()
                                .setCategory("login")
                                .setAction("facebook")
                                .setLabel("facebook")
                                .build()
                );


                //MANAGE CHAIN OF ACTIVITIES
                if(activityWeakReference!=null &&
                        activityWeakReference.get()!=null &&
                        !activityWeakReference.get().isFinishing()){
                    LoginActivity.this.doRetrieveFollowingUsers();
                    activityWeakReference.get().finish();
                }
            }
        }
    }





}
