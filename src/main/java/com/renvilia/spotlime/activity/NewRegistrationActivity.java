/*
 * Runs the sign-up screen, where four text fields and three consent checkboxes decide whether the
 * submit button is enabled; submitting starts a background registration service and the outcome
 * arrives later as event-bus events. Each field has a validator watcher that keeps an isValid flag
 * and shows a tick or tick_ko icon. A second watcher on each field, plus one listener shared by
 * the checkboxes, calls doUpdateSubmitButtonStatus, which recomputes the button from those flags
 * and a count of unchecked boxes. onCreate wires all of this and then starts the button disabled.
 * A NetworkErrorEvent hides progress and reports a message, and a successful
 * RegistrationMessageEvent runs the post-registration tracking and closes the screen.
 */
package com.renvilia.spotlime.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.dialog.ConfirmChoiceDialog;
import com.renvilia.spotlime.dialog.ConfirmListener;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.events.NetworkErrorEvent;
import com.renvilia.spotlime.events.RegistrationMessageEvent;
import com.renvilia.spotlime.validator.EmailFieldValidator;
import com.renvilia.spotlime.validator.NonEmptyValidator;
import com.renvilia.spotlime.validator.PasswordValidator;
import com.renvilia.spotlime.manager.LanguageManager2;
import com.renvilia.spotlime.network.runnable.RegistrationIntentService;
import com.renvilia.spotlime.network.service.ConnectivityUtils;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewRegistrationActivity extends SpotlimeToolbarActivity implements ConfirmListener {

    // Constants definition
    private static final String LOG_TAG = "NewRegistrationActivity";

    private EditText firstNameEditText = null;
    private EditText lastNameEditText = null;
    private EditText passwordEditText = null;
    private EditText emailEditText = null;
    private ImageView firstNameImageView = null;
    private ImageView lastNameImageView = null;
    private ImageView passwordImageView = null;
    private ImageView emailImageView = null;
    private CheckBox checkBoxAge = null;
    private CheckBox checkBoxTerms = null;
    private CheckBox checkBoxPrivacy = null;
    private TextView ageTextView = null;
    private TextView termsTextView = null;
    private TextView privacyTextView = null;
    private Button submitButton = null;

    /**
     * Validator watchers, created in doSetListeners and read by isSubmitButtonEnabled; each keeps
     * the last validity result for its field.
     */
    private RegistrationEmailInputValidator emailInputValidator = null;
    private RegistrationPasswordInputValidator passwordInputValidator = null;
    private RegistrationNonEmptyInputValidator firstNameInputValidator = null;
    private RegistrationNonEmptyInputValidator lastNameInputValidator = null;

    /**
     * A single instance is shared by all three checkboxes, so its counter reflects their combined
     * state.
     */
    private RegistrationCheckboxOnCheckedChangeListener registrationCheckboxOnCheckedChangeListener = null;

    /**
     * Holds the currently shown confirmation dialog, or null; both dialog helpers keep at most one
     * alive through this field.
     */
    private ConfirmChoiceDialog confirmRegistrationDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        setupToolbar(R.id.tb_registration);

        doHideLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();

        setProgressViewContainer(R.id.registration_progress);
        doHideProgress();

        firstNameEditText = (EditText) findViewById(R.id.RegistrationFirstName);
        firstNameImageView = (ImageView) findViewById(R.id.RegistrationFirstName_icon);
        firstNameImageView.setVisibility(View.INVISIBLE);
        lastNameEditText = (EditText) findViewById(R.id.RegistrationLastName);
        lastNameImageView = (ImageView) findViewById(R.id.RegistrationLastName_icon);
        lastNameImageView.setVisibility(View.INVISIBLE);
        emailEditText = (EditText) findViewById(R.id.RegistrationEmail);
        emailImageView = (ImageView) findViewById(R.id.RegistrationEmail_icon);
        emailImageView.setVisibility(View.INVISIBLE);
        passwordEditText = (EditText) findViewById(R.id.RegistrationPassword);
        passwordImageView = (ImageView) findViewById(R.id.RegistrationPassword_icon);
        passwordImageView.setVisibility(View.INVISIBLE);
        checkBoxAge = (CheckBox)findViewById(R.id.cb_registration_age);
        checkBoxTerms = (CheckBox)findViewById(R.id.cb_registration_terms);
        checkBoxPrivacy = (CheckBox)findViewById(R.id.cb_registration_privacy);
        ageTextView = (TextView)findViewById(R.id.tv_registration_age);
        termsTextView = (TextView)findViewById(R.id.tv_registration_terms);
        privacyTextView = (TextView)findViewById(R.id.tv_registration_privacy);
        // The button is looked up inside the included layout by the id it uses there, so the
        // lookup is scoped to that include.
        submitButton = (Button) findViewById(R.id.i_registration_submit_button).findViewById(R.id.bt_active_button);
        submitButton.setText(getResources().getString(R.string.bt_registrati_label));

        // doSetListeners must run before doSetTextChangedListeners: it creates the validators and
        // the checkbox listener that isSubmitButtonEnabled reads, and it registers each validator
        // watcher on a field ahead of that field's button-updating watcher.
        doSetFonts();
        doSetListeners();
        doSetTextChangedListeners();
        doSetCheckboxText();
        // Called last, so the button starts inactive whatever state the earlier setup calls left
        // it in.
        doDisableSubmitButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SpotlimeApp application = (SpotlimeApp) getApplication();
        Tracker tracker = application.getGlobalTracker();

        // Sends a screen-view hit on every resume, not only on the first creation.
        tracker.setScreenName("REGISTER");

        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any confirmation dialog and clears the reference, so no dialog stays attached
        // to a stopped activity.
        doHideConfirmRegistrationDialog();
    }


    /**
     * Shared callback for every field edit and checkbox change; it recomputes the button state
     * from scratch each time rather than tracking deltas.
     */
    private void doUpdateSubmitButtonStatus() {
        if (isSubmitButtonEnabled()) {
            doEnableSubmitButton();
        } else {
            doDisableSubmitButton();
        }
    }

    /**
     * True only when all four validators exist, each last validation passed, and the checkbox
     * counter has reached zero; any single invalid field or unchecked box keeps the button
     * disabled.
     */
    private boolean isSubmitButtonEnabled() {
        return firstNameInputValidator != null
                && lastNameInputValidator != null
                && emailInputValidator != null
                && passwordInputValidator != null
                && firstNameInputValidator.isValid()
                && lastNameInputValidator.isValid()
                && emailInputValidator.isValid()
                && passwordInputValidator.isValid()
                && registrationCheckboxOnCheckedChangeListener.areCheckboxSelected();
    }

    private void doEnableSubmitButton() {
        submitButton.setEnabled(true);
        submitButton.setBackgroundColor(getResources().getColor(R.color.active_state_button_bg_color));
    }

    private void doDisableSubmitButton() {
        submitButton.setEnabled(false);
        submitButton.setBackgroundColor(getResources().getColor(R.color.inactive_state_button_bg_color));
    }

    private void doHideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The validity check is repeated here, so a click is ignored unless every field and checkbox
     * still passes. If the device is offline, a warning is shown instead and no progress indicator
     * appears.
     */
    private void doOnSubmitButtonClick() {
        if (isSubmitButtonEnabled()) {
            doHideSoftKeyboard();

            if (ConnectivityUtils.isConnected(NewRegistrationActivity.this)) {
                doShowProgress();
                doAttemptRegistration();
            } else {
                doShowNetworkWarningDialog();
            }
        }
    }

    /**
     * Builds the labels for the three checkboxes. Link ranges are fixed character offsets into the
     * localized strings, so they must be updated whenever those string resources change. Only
     * Italian and English get clickable spans; in any other language the text is shown without
     * links. setSpan throws if an end offset is past the string's length.
     */
    private void doSetCheckboxText(){
        ageTextView.setText(Html.fromHtml(getResources().getString(R.string.cb_registration_age_label)));
        String str = getResources().getString(R.string.cb_registration_terms_label);
        SpannableString spannableStr = new SpannableString(str);
        String currentLanguage = LanguageManager2.getCurrentLanguage(this);
        if (currentLanguage.equals(Locale.ITALIAN.getLanguage())){
            spannableStr.setSpan(getClickableSpan(() -> doLaunchPrivacy1()), 24, 38, 33);
            spannableStr.setSpan(getClickableSpan(() -> doLaunchPrivacy2()), 54, 86, 33);
        }else if (currentLanguage.equals(Locale.ENGLISH.getLanguage())){
            spannableStr.setSpan(getClickableSpan(() -> doLaunchPrivacy1()), 17, 31, 33);
            spannableStr.setSpan(getClickableSpan(() -> doLaunchPrivacy2()), 51, 77, 33);
        }
        termsTextView.setText(spannableStr);
        // Without LinkMovementMethod, taps on the ClickableSpan ranges would not reach their
        // onClick.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        str = getResources().getString(R.string.cb_registration_privace_label);
        spannableStr = new SpannableString(str);
        ClickableSpan clickableSpan = getClickableSpan(() -> doLaunchPrivacy3());
        // In Italian, two separate ranges both open the same privacy screen; in English, one range
        // covers the link.
        if (currentLanguage.equals(Locale.ITALIAN.getLanguage())){
            spannableStr.setSpan(getClickableSpan(() -> doLaunchPrivacy3()), 80, 127, 33);
            spannableStr.setSpan(getClickableSpan(() -> doLaunchPrivacy3()), 188, 196, 33);
        }else if (currentLanguage.equals(Locale.ENGLISH.getLanguage())){
            spannableStr.setSpan(clickableSpan, 74, 171, 33);
        }

        privacyTextView.setText(spannableStr);
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Wraps the Runnable in a ClickableSpan so each range can launch its own screen. The styling
     * drops the underline and uses the green color and getFontRegularItaliac typeface instead of
     * the default link look.
     */
    private ClickableSpan getClickableSpan(Runnable onClickPrivacyI){
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClickPrivacyI.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setTypeface(getFontRegularItaliac());
                ds.setColor(getResources().getColor(R.color.green_textcolor));
            }
        };
    }

    /**
     * Also sets up the validator watchers and the checkbox counter, so it must finish before the
     * first call to doUpdateSubmitButtonStatus.
     */
    private void doSetListeners() {
        submitButton.setOnClickListener(view -> doOnSubmitButtonClick());

        registrationCheckboxOnCheckedChangeListener = new RegistrationCheckboxOnCheckedChangeListener();
        checkBoxAge.setOnCheckedChangeListener(registrationCheckboxOnCheckedChangeListener);
        checkBoxTerms.setOnCheckedChangeListener(registrationCheckboxOnCheckedChangeListener);
        checkBoxPrivacy.setOnCheckedChangeListener(registrationCheckboxOnCheckedChangeListener);

        emailInputValidator =  new RegistrationEmailInputValidator(emailEditText, emailImageView);
        emailEditText.addTextChangedListener(emailInputValidator);

        passwordInputValidator = new RegistrationPasswordInputValidator(passwordEditText, passwordImageView);
        passwordEditText.addTextChangedListener(passwordInputValidator);

        firstNameInputValidator = new RegistrationNonEmptyInputValidator(firstNameEditText, firstNameImageView);
        firstNameEditText.addTextChangedListener(firstNameInputValidator);

        lastNameInputValidator = new RegistrationNonEmptyInputValidator(lastNameEditText, lastNameImageView);
        lastNameEditText.addTextChangedListener(lastNameInputValidator);
    }

    /**
     * These watchers only refresh the button; they run after each field's validator watcher
     * because they are registered later.
     */
    private void doSetTextChangedListeners(){
        firstNameEditText.addTextChangedListener(new UpdateFieldTextWatcher());
        lastNameEditText.addTextChangedListener(new UpdateFieldTextWatcher());
        emailEditText.addTextChangedListener(new UpdateFieldTextWatcher());
        passwordEditText.addTextChangedListener(new UpdateFieldTextWatcher());
    }

    private void doSetFonts() {
        firstNameEditText.setTypeface(getFontRegular());
        lastNameEditText.setTypeface(getFontRegular());
        emailEditText.setTypeface(getFontRegular());
        passwordEditText.setTypeface(getFontRegular());
        ageTextView.setTypeface(getFontRegular());
        termsTextView.setTypeface(getFontRegular());
        privacyTextView.setTypeface(getFontRegular());
        submitButton.setTypeface(getFontButton());
    }

    private void doLaunchPrivacy1(){
        Intent intent = new Intent(NewRegistrationActivity.this, PrivacyOneWebViewActivity.class);
        startActivity(intent);
    }

    private void doLaunchPrivacy2(){
        Intent intent = new Intent(NewRegistrationActivity.this, PrivacyTwoWebViewActivity.class);
        startActivity(intent);
    }

    private void doLaunchPrivacy3(){
        Intent intent = new Intent(NewRegistrationActivity.this, PrivacyThreeWebViewActivity.class);
        startActivity(intent);
    }
    private void doLaunchPrivacy4(){
        Intent intent = new Intent(NewRegistrationActivity.this, PrivacyFourWebViewActivity.class);
        startActivity(intent);
    }


    /**
     * Reads the raw field text without trimming and sends it to RegistrationIntentService along
     * with the location from getLocation. This method returns at once; the result comes back only
     * through the two event-bus handlers below.
     */
    private void doAttemptRegistration() {
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        Location location = getLocation();

        Intent service = new Intent(this, RegistrationIntentService.class);
        service.putExtra("GEOPOSITION_LOCATION", location);
        service.putExtra("REGISTRATION_FIRST_NAME", firstName);
        service.putExtra("REGISTRATION_LAST_NAME", lastName);
        service.putExtra("REGISTRATION_EMAIL", email);
        service.putExtra("REGISTRATION_PASSWORD", password);

        startService(service);
    }

    /**
     * Both confirm and not-confirm close the screen, so either dialog choice ends registration
     * here.
     */
    @Override
    public void doOnConfirm() {
        finish();
    }

    @Override
    public void doOnNotConfirm() {
       finish();
    }


    /**
     * Validity is kept in a flag so isSubmitButtonEnabled can read it without re-running the
     * check.
     */
    private class RegistrationPasswordInputValidator extends PasswordValidator {

        // Instance variables definition
        private boolean isValid = false;
        private final ImageView imageView;

        public RegistrationPasswordInputValidator(TextView textView, ImageView imageView) {
            super(textView);
            this.imageView = imageView;
        }

        public boolean isValid() {
            return isValid;
        }

        @Override
        public boolean validate(TextView textView, String text) {
            // Takes into account the empty text case
            if (text.isEmpty()) {
                imageView.setVisibility(View.INVISIBLE);
                isValid = false;
            } else {
                isValid = super.validate(textView, text);
                imageView.setVisibility(View.VISIBLE);
                if (isValid) {
                    imageView.setImageResource(R.drawable.tick);
                } else {
                    imageView.setImageResource(R.drawable.tick_ko);
                }
            }
            return isValid;
        }
    }

    /**
     * Same flag-and-icon pattern as the password validator, with the address check delegated to
     * EmailFieldValidator.
     */
    private class RegistrationEmailInputValidator extends EmailFieldValidator {

        // Instance variables definition
        private boolean isValid = false;
        private final ImageView imageView;

        public RegistrationEmailInputValidator(TextView textView, ImageView imageView) {
            super(textView);
            this.imageView = imageView;
        }

        public boolean isValid() {
            return isValid;
        }

        @Override
        public boolean validate(TextView textView, String text) {
            // Takes into account the empty text case
            if (text.isEmpty()) {
                imageView.setVisibility(View.INVISIBLE);
                isValid = false;
            } else {
                isValid = super.validate(textView, text);
                imageView.setVisibility(View.VISIBLE);
                if (isValid) {
                    imageView.setImageResource(R.drawable.tick);
                } else {
                    imageView.setImageResource(R.drawable.tick_ko);
                }
            }
            return isValid;
        }
    }

    /**
     * Unlike the other validators, empty text after the first call shows tick_ko. For example, if
     * a user types a name and then erases it, the icon turns to tick_ko instead of being hidden.
     */
    private class RegistrationNonEmptyInputValidator extends NonEmptyValidator {

        // Instance variables definition
        private boolean isValid = false;
        /**
         * Starts true so that only the very first validate call is silent; every later call shows
         * the icon.
         */
        private boolean isFirstTime = true;
        private final ImageView imageView;

        public RegistrationNonEmptyInputValidator(TextView textView, ImageView imageView) {
            super(textView);
            this.imageView = imageView;
        }

        public boolean isValid() {
            return isValid;
        }

        @Override
        public boolean validate(TextView textView, String text) {
            // The first validation only hides the icon and records and returns whether text is
            // present.
            if (isFirstTime) {
                isFirstTime = false;

                imageView.setVisibility(View.INVISIBLE);
                // On the first call, validity only depends on whether text is present; the base
                // check and the icon are skipped.
                isValid = text.isEmpty() ? false : true;
                return isValid;
            } else {
                imageView.setVisibility(View.VISIBLE);
                if (text.isEmpty()) {
                    imageView.setImageResource(R.drawable.tick_ko);
                    isValid = false;
                } else {
                    isValid = super.validate(textView, text);
                    if (isValid) {
                        imageView.setImageResource(R.drawable.tick);
                    } else {
                        imageView.setImageResource(R.drawable.tick_ko);
                    }
                }
                return isValid;
            }
        }
    }

    /**
     * Counts unchecked boxes instead of holding references to them. The count starts at 3 for the
     * three checkboxes it is attached to, so it is correct only while all three start unchecked.
     * For example, checking all three brings it to 0 and enables submit; unchecking one brings it
     * back to 1.
     */
    private class RegistrationCheckboxOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int numberOfUncheckedBoxes = 3;

        public RegistrationCheckboxOnCheckedChangeListener() {
        }

        public boolean areCheckboxSelected() {
            return numberOfUncheckedBoxes == 0;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                numberOfUncheckedBoxes--;
            } else {
                numberOfUncheckedBoxes++;
            }

            doUpdateSubmitButtonStatus();
        }
    }
    /**
     * Ignores the change details and only triggers a full recompute of the button state once each
     * edit is done.
     */
    private class UpdateFieldTextWatcher implements TextWatcher{

        private static final String LOG_TAG = "UpdateFieldTextWatcher";

        public UpdateFieldTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            doUpdateSubmitButtonStatus();
        }
    }
    /**
     * Runs after a successful registration: it sends an analytics event, a conversion report and
     * an attribution event, then calls doUpdateDeviceToken. finish() comes last so that all the
     * reporting calls are made while the activity still exists.
     */
    private void doOnPostRegistration(){
         final SpotlimeApp application = (SpotlimeApp) (SpotlimeApp) getApplication();
             Tracker tracker = application.getGlobalTracker();
                tracker.send(new HitBuilders.EventBuilder()
                .setCategory("login")
                .setAction("facebook")
                .setLabel("facebook")
                .build());

         AdWordsConversionReporter.reportWithConversionId(this, "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "3.00",true);

        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "registration", null);
        doUpdateDeviceToken();
        finish();
    }

    /**
     * Dismisses any dialog that is already showing before creating a new one, so only one is on
     * screen. The activity is passed as both context and ConfirmListener, so the dialog's choices
     * route to doOnConfirm and doOnNotConfirm.
     */
    private void doShowConfirmRegistrationDialog() {
        if(confirmRegistrationDialog != null && confirmRegistrationDialog.isShowing()) {
            confirmRegistrationDialog.dismiss();
        }

        confirmRegistrationDialog = DialogFactory.createRegistrationDialog(this, this);
        confirmRegistrationDialog.show();

    }

    private void doHideConfirmRegistrationDialog() {
        if(confirmRegistrationDialog != null && confirmRegistrationDialog.isShowing()) {
            confirmRegistrationDialog.dismiss();
        }

        confirmRegistrationDialog = null;
    }

    /**
     * Ignored when the event is null or the screen is not visible, so a hidden instance neither
     * hides progress nor shows an error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkErrorEvent networkErrorEvent){
        if (networkErrorEvent == null || ! isVisible()) {
            return;
        }

        doHideProgress();

        // Offline is checked first, then timeout, then server error. Only a server error with a
        // non-null, non-empty localized description shows that description; every other case shows
        // the generic message. For example, an offline event that also carries a server error
        // still shows the generic text.
        String errorMessage = networkErrorEvent.isOffline() ? getResources().getString(R.string.network_generic_error_message) :
                (networkErrorEvent.isTimeout() ? getResources().getString(R.string.network_generic_error_message) :
                        (networkErrorEvent.hasServerError() ? ((networkErrorEvent.getError() != null &&
                                networkErrorEvent.getError().getLocalizedDescription() != null &&
                                ! networkErrorEvent.getError().getLocalizedDescription().isEmpty()) ?
                                networkErrorEvent.getError().getLocalizedDescription() :
                                getResources().getString(R.string.network_generic_error_message)) :
                                getResources().getString(R.string.network_generic_error_message)));

        doNotifyError(errorMessage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RegistrationMessageEvent registrationMessageEvent){
        // Only a successful event is handled; a non-success event leaves the progress indicator
        // and the screen unchanged.
        if(registrationMessageEvent != null && registrationMessageEvent.isSuccess()) {
            doHideProgress();
            doOnPostRegistration();
        }
    }

}
