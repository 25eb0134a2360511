/*
 * Runs the edit-profile screen: it fills a form from the current user, tracks which fields differ
 * from the loaded values, and enables saving only when something changed and every changed field
 * passes its validator. The text watchers, the checkbox listener and the picked-picture state all
 * feed updateSaveButtonStatus, which also drives the verify-phone button. A picked gallery image
 * is shrunk and Base64-encoded on a background task and held until the user saves. Saving runs
 * UpdateUserAsynTask, whose response SaveUserAsynTask stores before populate reloads the form with
 * fresh baselines.
 */
package com.renvilia.spotlime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.dialog.EmptyDialog;
import com.renvilia.spotlime.dialog.SettingsErrorDialog;
import com.renvilia.spotlime.events.UpdateUserMessageEvent;
import com.renvilia.spotlime.manager.KeyboardManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.ContactDetails;
import com.renvilia.spotlime.model.ProfilePic;
import com.renvilia.spotlime.model.SocialDetails;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.network.task.ErrorHandlingProgressAsyncTask;
import com.renvilia.spotlime.parsing.ResponseParser;
import com.renvilia.spotlime.validator.EmailFieldValidator;
import com.renvilia.spotlime.validator.MinimumLengthValidator;
import com.renvilia.spotlime.validator.NonEmptyValidator;
import com.renvilia.spotlime.widget.ClickThrottleListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserDataActivity extends SpotlimeToolbarActivity {

    //			V	a	r	i	a	b	l	e	s

    private static final String			LOG_TAG						= "UserDataActivity";
    /**
     * Request code passed to startActivityForResult by the picture chooser and matched again in
     * onActivityResult.
     */
    private static final int			RESULT_LOAD_IMAGE			= 1;
    /**
     * Target length in pixels of the longer side of a picked image; getThumbnail derives its
     * sample ratio from it.
     */
    private static final int			THUMBNAIL_SIZE				= 100;

    private ScrollView					scrollView					= null;
    private	ImageView					profilePictureImageView		= null;
    private TextView					profilePictureTextView		= null;
    private EditText					firstNameEditText			= null;
    private EditText					lastNameEditText			= null;
    private EditText					nicknameEditText			= null;
    private EditText					emailEditText				= null;
    private EditText					phoneEditText				= null;
    private TextView					languageTextView			= null;
    private TextView					cityTextView				= null;
    private ImageView					firstNameValidationIconImageView	= null;
    private ImageView					lastNameValidationIconImageView		= null;
    private ImageView					nicknameValidationIconImageView		= null;
    private ImageView					emailValidationIconImageView		= null;
    private ImageView					phoneValidationIconImageView		= null;
    private ImageView					languageValidationIconImageView		= null;
    private ImageView					cityValidationIconImageView			= null;
    private CheckBox					authorizeProfileImageCheckBox		= null;
    private TextView					authorizeProfileImageTextView		= null;
    private boolean						isProfileImageChanged			    = false;

    private UpdateFieldTextWatcher		firstNameUpdateFieldTextWatcher			= null;
    private UpdateFieldTextWatcher		lastNameUpdateFieldTextWatcher			= null;
    private UpdateFieldTextWatcher		nicknameUpdateFieldTextWatcher			= null;
    private PhoneNumberTextWatcher		phoneNumberTextWatcher					= null;
    private AuthorizeImageOnCheckedChangeListener authorizeImageOnCheckedChangeListener	= null;
    private View						saveProfileInformationButtonView		= null;
    private Button						saveProfileInformationButton			= null;
    private View						verifyPhoneNumberButtonView				= null;
    private Button						verifyPhoneNumberButton					= null;
    private SettingsErrorDialog	networkUnavailableAlertDialog	= null;
    private EmptyDialog			formErrorAlertDialog	= null;

    private UserDataNameInputValidator	firstNameInputValidator		= null;
    private UserDataNameInputValidator	lastNameInputValidator		= null;
    private UserDataNicknameInputValidator nicknameInputValidator    = null;
    private UserDataEmailInputValidator emailInputValidator			= null;
    private UserDataPhoneInputValidator phoneInputValidator			= null;
    /**
     * Fields that disableAllEditText and enableAllEditText toggle together; the email field is
     * left out and stays read-only.
     */
    private List<EditText>				listEditableFields					= null;

    /**
     * Base64 JPEG of a picked picture that has not been saved yet; any non-empty value makes
     * isProfileImageModified true and marks the form as changed.
     */
    private String						profilePictureBase64Encoding			= null;
    /**
     * Bitmap decoded from the gallery and shown in profilePictureImageView; the activity recycles
     * it before a new pick and after a successful save.
     */
    private Bitmap						caughtFromGalleryBitmap					= null;


    //			A	c	t	i	v	i	t	y		l	i	f	e		c	y	c	l	e



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);

        setupToolbar(R.id.tb_user_data);
        doHideLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();
        setProgressViewContainer(R.id.progress_user_data);
        doHideProgress();

        // Both the image and its caption open the picture chooser; the same listener instance is
        // attached to both further down.
        profilePictureImageView     = (ImageView)	    findViewById(R.id.iv_user_data_profile_image);
        profilePictureTextView      = (TextView)        findViewById(R.id.tv_user_data_profile_image);

        listEditableFields          = new ArrayList<EditText>();
        scrollView                  = (ScrollView)	    findViewById(R.id.sv_user_data_form);
        firstNameEditText           = (EditText)	    findViewById(R.id.et_user_data_entry_name);
        lastNameEditText            = (EditText)	    findViewById(R.id.et_user_data_entry_surname);
        nicknameEditText            = (EditText)	    findViewById(R.id.et_user_data_entry_nickname);
        emailEditText               = (EditText)	    findViewById(R.id.et_user_data_entry_email);
        phoneEditText               = (EditText)	    findViewById(R.id.et_user_data_entry_phone);
        languageTextView            = (TextView)	    findViewById(R.id.et_user_data_entry_language);
        cityTextView                = (TextView)	    findViewById(R.id.et_user_data_entry_city);

        // Email is not added here, so enabling all fields never makes it editable.
        listEditableFields.add(firstNameEditText);
        listEditableFields.add(lastNameEditText);
        listEditableFields.add(nicknameEditText);
        listEditableFields.add(phoneEditText);

        firstNameValidationIconImageView	= (ImageView)findViewById(R.id.iv_user_data_validation_icon_name);
        lastNameValidationIconImageView		= (ImageView)findViewById(R.id.iv_user_data_validation_icon_surname);
        nicknameValidationIconImageView		= (ImageView)findViewById(R.id.iv_user_data_validation_icon_nickname);
        emailValidationIconImageView		= (ImageView)findViewById(R.id.iv_user_data_validation_icon_email);
        phoneValidationIconImageView		= (ImageView)findViewById(R.id.iv_user_data_validation_icon_phone);
        languageValidationIconImageView		= (ImageView)findViewById(R.id.iv_user_data_validation_icon_language);
        cityValidationIconImageView			= (ImageView)findViewById(R.id.iv_user_data_validation_icon_city);

        // Icons start GONE; the validators later switch them between VISIBLE and INVISIBLE, and
        // the phone icon is reused as the verified tick.
        firstNameValidationIconImageView.setVisibility(ImageView.GONE);
        lastNameValidationIconImageView.setVisibility(ImageView.GONE);
        nicknameValidationIconImageView.setVisibility(ImageView.GONE);
        emailValidationIconImageView.setVisibility(ImageView.GONE);
        phoneValidationIconImageView.setVisibility(ImageView.GONE);
        languageValidationIconImageView.setVisibility(ImageView.GONE);
        cityValidationIconImageView.setVisibility(ImageView.GONE);

        authorizeProfileImageCheckBox       = (CheckBox)	    findViewById(R.id.cb_user_data_use_image);
        authorizeProfileImageTextView       = (TextView)        findViewById(R.id.tv_user_data_use_image);

        // Get save button layout
        saveProfileInformationButtonView = findViewById(R.id.i_user_data_modify_button);

        // Both action buttons sit in included layouts that share the id bt_active_button, so each
        // one has to be looked up inside its own include and not from the activity root.
        if (saveProfileInformationButtonView != null) {

            saveProfileInformationButton = (Button) saveProfileInformationButtonView.findViewById(R.id.bt_active_button);

        }

        saveProfileInformationButton.setText(getResources().getString(R.string.i_user_data_modify_button_confirm));


        // Get verify phone layout
        verifyPhoneNumberButtonView = findViewById(R.id.i_user_data_verify_phone_button);

        if (verifyPhoneNumberButtonView != null) {

            verifyPhoneNumberButton = (Button) verifyPhoneNumberButtonView.findViewById(R.id.bt_active_button);

        }

        verifyPhoneNumberButton.setText(getResources().getString(R.string.i_user_data_verify_phone_button));


        // Validators
        firstNameInputValidator     = new UserDataNameInputValidator(firstNameEditText, firstNameValidationIconImageView);
        lastNameInputValidator      = new UserDataNameInputValidator(lastNameEditText, lastNameValidationIconImageView);
        nicknameInputValidator      = new UserDataNicknameInputValidator(nicknameEditText, nicknameValidationIconImageView);
        emailInputValidator         = new UserDataEmailInputValidator(emailEditText, emailValidationIconImageView);
        phoneInputValidator         = new UserDataPhoneInputValidator(phoneEditText, phoneValidationIconImageView);


        // Attach validators
        firstNameEditText.addTextChangedListener(firstNameInputValidator);
        lastNameEditText.addTextChangedListener(lastNameInputValidator);
        nicknameEditText.addTextChangedListener(nicknameInputValidator);
        emailEditText.addTextChangedListener(emailInputValidator);
        phoneEditText.addTextChangedListener(phoneInputValidator);


        // Each listener throttles clicks through ClickThrottleListener, so a quick double tap does
        // not start two saves, two verify screens or two choosers.
        SaveButtonClickListener saveButtonClickListener = new SaveButtonClickListener(this);
        saveProfileInformationButton.setOnClickListener(saveButtonClickListener);

        LaunchVerifyPhoneNumberClickListener launchVerifyPhoneNumberClickListener = new LaunchVerifyPhoneNumberClickListener();
        verifyPhoneNumberButton.setOnClickListener(launchVerifyPhoneNumberClickListener);

        LaunchPickPictureFromGalleryClickListener launchPickPictureFromGalleryClickListener = new LaunchPickPictureFromGalleryClickListener();
        profilePictureImageView.setOnClickListener(launchPickPictureFromGalleryClickListener);
        profilePictureTextView.setOnClickListener(launchPickPictureFromGalleryClickListener);

        setFonts();
        // Email is shown but cannot be edited; disableEditText keeps its KeyListener in the view
        // tag.
        disableEditText(emailEditText);
        setOnFocusChangeListeners();


    }

    @Override
    protected void onStart() {

        super.onStart();


    }

    @Override
    protected void onResume() {

        super.onResume();


        // The form is refilled on every resume, so returning from VerifyPhoneActivity or from a
        // save shows the stored user and resets the change baselines before the buttons and tick
        // are recomputed.
        populate();
        updateSaveButtonStatus();
        updateVerifyPhoneNumberTick();
        
        // Sends an analytics screen view named EDITPROFILE each time the screen resumes.
        Tracker t                   = ((SpotlimeApp) getApplication()).getGlobalTracker();
        t.setScreenName("EDITPROFILE");
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onStop() {

        super.onStop();

        // Dismisses the network dialog so it does not stay attached once the activity is no longer
        // visible.
        if (networkUnavailableAlertDialog != null && networkUnavailableAlertDialog.isShowing()) {

            networkUnavailableAlertDialog.dismiss();

        }


    }


    //			P	r	i	v	a	t	e		m	e	t	h	o	d	s



    private void setOnFocusChangeListeners() {

        // One shared listener is enough because it only hides the keyboard for whichever view
        // loses focus.
        CloseKeyboardOnFocusChangeListener closeKeyboardOnFocusChangeListener   = new CloseKeyboardOnFocusChangeListener();

        if (firstNameEditText != null) {

            firstNameEditText.setOnFocusChangeListener(closeKeyboardOnFocusChangeListener);

        }

        if (lastNameEditText != null) {

            lastNameEditText.setOnFocusChangeListener(closeKeyboardOnFocusChangeListener);

        }

        if (nicknameEditText != null) {

            nicknameEditText.setOnFocusChangeListener(closeKeyboardOnFocusChangeListener);

        }

        if (emailEditText != null) {

            emailEditText.setOnFocusChangeListener(closeKeyboardOnFocusChangeListener);

        }

        if (phoneEditText != null) {

            phoneEditText.setOnFocusChangeListener(closeKeyboardOnFocusChangeListener);

        }


    }

    /**
     * Shows the phone icon as the verified marker; the not-verified variant uses GONE, which also
     * frees the icon's layout space.
     */
    private void doMarkPhoneNumberAsVerified() {

        if (phoneValidationIconImageView != null) {

            phoneValidationIconImageView.setVisibility(ImageView.VISIBLE);

        }

    }

    private void doMarkPhoneNumberAsNotVerified() {

        if (phoneValidationIconImageView != null) {

            phoneValidationIconImageView.setVisibility(ImageView.GONE);

        }

    }

    /**
     * Does nothing unless the user is logged in. For each field it detaches the old watcher, sets
     * the text and then attaches a new watcher whose baseline is the loaded value, so the
     * programmatic setText is never counted as a user edit.
     */
    private void populate() {

        User		    currentUser     = UserManager.getCurrentUser(this);

        if (currentUser.isLogged()) {

            if (firstNameEditText != null) {

                firstNameEditText.removeTextChangedListener(firstNameUpdateFieldTextWatcher);
                firstNameEditText.setText(currentUser.getFirstName());
                firstNameUpdateFieldTextWatcher   = new UpdateFieldTextWatcher(currentUser.getFirstName());
                firstNameEditText.addTextChangedListener(firstNameUpdateFieldTextWatcher);

            }

            if (lastNameEditText != null) {

                lastNameEditText.removeTextChangedListener(lastNameUpdateFieldTextWatcher);
                lastNameEditText.setText(currentUser.getLastName());
                lastNameUpdateFieldTextWatcher   = new UpdateFieldTextWatcher(currentUser.getLastName());
                lastNameEditText.addTextChangedListener(lastNameUpdateFieldTextWatcher);

            }

            if (nicknameEditText != null) {

                nicknameEditText.removeTextChangedListener(nicknameUpdateFieldTextWatcher);

                // Without social details the nickname text is left as it is and the baseline is
                // null, which the watcher treats the same as an empty string.
                if (currentUser.getSocialDetails() != null) {

                    nicknameEditText.setText(currentUser.getSocialDetails().getNickname());
                    nicknameUpdateFieldTextWatcher   = new UpdateFieldTextWatcher(currentUser.getSocialDetails().getNickname());

                } else {

                    nicknameUpdateFieldTextWatcher   = new UpdateFieldTextWatcher(null);

                }

                nicknameEditText.addTextChangedListener(nicknameUpdateFieldTextWatcher);

            }

            if (emailEditText != null) {

                emailEditText.setText(currentUser.getEmail());

            }

            if (phoneEditText != null) {
                phoneEditText.removeTextChangedListener(phoneNumberTextWatcher);
                // The field is filled and the verified icon set only when a mobile number exists;
                // otherwise the baseline is null and the icon keeps its current state.
                if (currentUser.getContactDetails() != null && currentUser.getContactDetails().getMobilePhone() != null) {
                    phoneEditText.setText(currentUser.getContactDetails().getMobilePhone());
                    if (UserManager.isUserMobileVerified(currentUser,this)){
                        doMarkPhoneNumberAsVerified();
                    } else {
                        doMarkPhoneNumberAsNotVerified();
                    }
                    phoneNumberTextWatcher = new PhoneNumberTextWatcher(currentUser.getContactDetails().getMobilePhone());

                } else {
                    phoneNumberTextWatcher = new PhoneNumberTextWatcher(null);
                }

                phoneEditText.addTextChangedListener(phoneNumberTextWatcher);

            }

            // Skips the server picture while a picked image is pending, so resuming the screen
            // does not replace the user's unsaved choice.
            if (profilePictureImageView != null && !isProfileImageModified()) {

                String  url = UserManager.getProfilePicUrl(currentUser,this);

                if (url != null) {
                    Glide.with(this)
                            .load(url)
                            .signature(new StringSignature(UUID.randomUUID().toString())) // invalidate cache
                            .into(profilePictureImageView);
                }

            }

            if (authorizeProfileImageCheckBox != null) {

                // The checkbox counts as unchecked when the user has no social details.
                boolean isDisplayPicture = (currentUser.getSocialDetails() != null && currentUser.getSocialDetails().isDisplayPicture());
                authorizeProfileImageCheckBox.setChecked(isDisplayPicture);
                // The baseline is taken after setChecked, so the new listener starts out equal;
                // setOnCheckedChangeListener replaces the previous listener.
                authorizeImageOnCheckedChangeListener   = new AuthorizeImageOnCheckedChangeListener(isDisplayPicture);
                authorizeProfileImageCheckBox.setOnCheckedChangeListener(authorizeImageOnCheckedChangeListener);

            }

        }

    }

    private void setFonts() {

        if (profilePictureTextView != null) {

            profilePictureTextView.setTypeface(getFontRegular());

        }

        if (firstNameEditText != null) {

            firstNameEditText.setTypeface(getFontRegular());

        }

        if (lastNameEditText != null) {

            lastNameEditText.setTypeface(getFontRegular());

        }

        if (nicknameEditText != null) {

            nicknameEditText.setTypeface(getFontRegular());

        }

        if (emailEditText != null) {

            emailEditText.setTypeface(getFontRegular());

        }

        if (phoneEditText != null) {

            phoneEditText.setTypeface(getFontRegular());

        }

        if (languageTextView != null) {

            languageTextView.setTypeface(getFontRegular());

        }

        if (cityTextView != null) {

            cityTextView.setTypeface(getFontRegular());

        }

        if (authorizeProfileImageTextView != null) {

            authorizeProfileImageTextView.setTypeface(getFontRegular());

        }

        if (saveProfileInformationButton != null) {

            saveProfileInformationButton.setTypeface(getFontButton());

        }

        if (verifyPhoneNumberButton != null) {

            verifyPhoneNumberButton.setTypeface(getFontButton());

        }

    }

    /**
     * Central refresh called by every watcher and listener; it also refreshes the verify button,
     * because that button depends on there being no pending change.
     */
    private void updateSaveButtonStatus() {

        if (isSaveButtonEnabled()) {

            enableSaveButton();

        } else {

            disableSaveButton();

        }

        updateVerifyPhoneNumberButtonStatus();

    }

    /**
     * Returns true only when at least one thing changed and every changed text field passes its
     * validator. Name, last name, phone and nickname are chained in that order, and each flag
     * inherits the previous one when its own field is unchanged. Example: only the checkbox
     * toggled, so the first test fails, all four fields count as unchanged and the result is true.
     * Example: first name cleared and invalid, so every later flag stays false.
     */
    private boolean isSaveButtonEnabled() {

        boolean isEnabled = false;
        boolean isFirstNameChanged = false;
        boolean isLastNameChanged = false;
        boolean isNicknameChanged = false;
        boolean isPhoneChanged = false;

        // No text field differs from its baseline, the checkbox matches, and no image is pending:
        // nothing to save.
        if ((firstNameUpdateFieldTextWatcher != null && firstNameUpdateFieldTextWatcher.isEqual()) &&
                (lastNameUpdateFieldTextWatcher != null && lastNameUpdateFieldTextWatcher.isEqual()) &&
                (nicknameUpdateFieldTextWatcher != null && nicknameUpdateFieldTextWatcher.isEqual()) &&
                (phoneNumberTextWatcher != null && phoneNumberTextWatcher.isEqual()) &&
                (authorizeImageOnCheckedChangeListener != null && authorizeImageOnCheckedChangeListener.isEqual()) &&
                !isProfileImageModified()) {

            isEnabled = false;

        } else {

            // A changed first name must be valid; an unchanged one, or a missing watcher, counts
            // as fine.
            if (firstNameUpdateFieldTextWatcher != null && !firstNameUpdateFieldTextWatcher.isEqual()) {

                if (firstNameInputValidator.isValid()) {

                    isFirstNameChanged = true;

                }

            } else {

                isFirstNameChanged = true;

            }

            if (lastNameUpdateFieldTextWatcher != null && !lastNameUpdateFieldTextWatcher.isEqual()) {

                if (isFirstNameChanged) {

                    if (lastNameInputValidator.isValid()) {

                        isLastNameChanged = true;

                    }

                }

            } else {

                // Unchanged field: pass on the earlier result so that an invalid earlier field
                // still blocks saving.
                isLastNameChanged = isFirstNameChanged;

            }

            if (phoneNumberTextWatcher != null && !phoneNumberTextWatcher.isEqual()) {

                if (isLastNameChanged) {

                    if (phoneInputValidator.isValid()) {

                        isPhoneChanged = true;

                    }

                }

            } else {

                isPhoneChanged = isLastNameChanged;

            }

            if (nicknameUpdateFieldTextWatcher != null && !nicknameUpdateFieldTextWatcher.isEqual()) {

                if (isPhoneChanged) {

                    if (nicknameInputValidator.isValid()) {

                        isNicknameChanged = true;

                    }

                }

            } else {

                isNicknameChanged = isPhoneChanged;

            }

            // The nickname flag is last in the chain, so it carries the combined result of all
            // four fields.
            isEnabled = isNicknameChanged;

        }

        return isEnabled;

    }

    /**
     * Colour changes go together with setEnabled so the look matches the clickable state.
     */
    private void enableSaveButton() {

        saveProfileInformationButton.setEnabled(true);
        saveProfileInformationButton.setBackgroundColor(getResources().getColor(R.color.active_state_button_bg_color));

    }

    private void disableSaveButton() {

        saveProfileInformationButton.setEnabled(false);
        saveProfileInformationButton.setBackgroundColor(getResources().getColor(R.color.inactive_state_button_bg_color));

    }

    private void updateVerifyPhoneNumberButtonStatus() {

        if (isVerifyPhoneNumberButtonEnable()) {
            enableVerifyPhoneNumberButton();
        } else {
            disableVerifyPhoneNumberButton();
        }

    }

    /**
     * Because it calls isSaveButtonEnabled, any pending savable edit, including a picked picture
     * or a toggled checkbox, keeps the verify button off.
     */
    private boolean isVerifyPhoneNumberButtonEnable() {
        /* User can verify phone number if:
            - there are no changes to save
            - phone is unchanged and not verified yet
            - phone is not empty
            - phone is valid
         */
            return !isSaveButtonEnabled() && (phoneNumberTextWatcher!=null && phoneNumberTextWatcher.isEqual() && (!UserManager.isCurrentUserMobileVerified(this)) && (!phoneEditText.getText().toString().isEmpty()) && (phoneInputValidator.isValid()));
    }

    private void enableVerifyPhoneNumberButton() {
        verifyPhoneNumberButton.setEnabled(true);
        verifyPhoneNumberButton.setBackgroundColor(getResources().getColor(R.color.active_state_button_bg_color));
    }

    private void disableVerifyPhoneNumberButton() {
        verifyPhoneNumberButton.setEnabled(false);
        verifyPhoneNumberButton.setBackgroundColor(getResources().getColor(R.color.inactive_state_button_bg_color));
    }

    /**
     * The tick shows only for the stored number: once the text differs from the baseline it is
     * hidden even if the stored number was verified.
     */
    private void updateVerifyPhoneNumberTick(){
        if(phoneNumberTextWatcher!=null && phoneNumberTextWatcher.isEqual()) {
            if (UserManager.isCurrentUserMobileVerified(this))
                showVerifyPhoneNumberTick();
            else
                hideVerifyPhoneNumberTick();
        }else {
            hideVerifyPhoneNumberTick();
        }
    }

    private void  showVerifyPhoneNumberTick(){
        if(phoneValidationIconImageView!=null){
            phoneValidationIconImageView.setVisibility(ImageView.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the icon's layout space, unlike the GONE used in
     * doMarkPhoneNumberAsNotVerified.
     */
    private void hideVerifyPhoneNumberTick(){
        if(phoneValidationIconImageView!=null){
            phoneValidationIconImageView.setVisibility(ImageView.INVISIBLE);
        }
    }

    /**
     * Builds the update payload from the form and starts UpdateUserAsynTask; the last-known
     * location argument is passed as null.
     */
    private void doSendNewDataToServer() {

        String          firstName   = firstNameEditText.getText().toString();
        String          lastName    = lastNameEditText.getText().toString();
        String          nickname    = nicknameEditText.getText().toString();
        String          phone       = phoneEditText.getText().toString();
        boolean         isAuthorize = authorizeProfileImageCheckBox.isChecked();
        // The picture is sent only when one was picked; otherwise ProfilePic is null.
        ProfilePic      profilePic  = ((profilePictureBase64Encoding != null) && (!profilePictureBase64Encoding.isEmpty())) ? new ProfilePic(profilePictureBase64Encoding) : null;
        // The single checkbox value fills all four boolean flags of SocialDetails.
        SocialDetails   sd          = new SocialDetails(nickname, isAuthorize, isAuthorize, isAuthorize, isAuthorize, profilePic);
        boolean         isNewMobile = false;
        ContactDetails  cd          = null;
        // Two users are fetched: currentUser is sent as the original user and user carries the
        // edited names.
        User currentUser = UserManager.getCurrentUser(this);
        User user = UserManager.getCurrentUser(this);
        user.setFirstName(firstName);
        user.setLastName(lastName);

        // An empty phone leaves cd null, and UpdateUserAsynTask then skips the contact-details
        // request.
        if (phone != null && !phone.isEmpty()) {
            if (currentUser != null && currentUser.getContactDetails() != null) {
                // Existing contact details keep their contact id and verified flag and only the
                // number is replaced; updatePhone is passed as true in this case.
                cd = new ContactDetails(currentUser.getContactDetails().getContactId(), phone, currentUser.getContactDetails().getMobileVerified());
                isNewMobile = true;
            }
            else {
                cd = new ContactDetails(phone);
                isNewMobile = false;
            }
        }

        // Hide keyboard before sending
        hideKeyboard();

        // Runs on a background thread; its onPostExecute triggers the save of the server response
        // and refreshes the form.
        UpdateUserAsynTask updateUserAsyncTask  = new UpdateUserAsynTask(sd, cd, currentUser, user, isNewMobile, null, this);
        updateUserAsyncTask.execute();

    }

    /**
     * Keeps the current KeyListener in the view tag before removing it, so enableEditText can
     * restore typing later.
     */
    private void disableEditText(EditText e) {

        if (e != null) {

            e.setTag(e.getKeyListener());
            e.setKeyListener(null);
            e.setEnabled(false);

        }

    }

    /**
     * Restores the KeyListener from the tag, so it depends on disableEditText having been called
     * on the same view first.
     */
    private void enableEditText(EditText e) {

        if (e != null) {

            e.setKeyListener((KeyListener) e.getTag());
            e.setEnabled(true);

        }

    }

    /**
     * Disables each field in listEditableFields; a null or empty list does nothing.
     */
    private void disableAllEditText() {

        int numViews;

        if (listEditableFields != null) {

            numViews = listEditableFields.size();

            if (numViews > 0) {

                for (int viewCount = 0; viewCount < numViews; viewCount++) {

                    disableEditText(listEditableFields.get(viewCount));

                }

            }

        }

    }

    private void enableAllEditText() {

        int numViews;

        if (listEditableFields != null) {

            numViews = listEditableFields.size();

            if (numViews > 0) {

                for (int viewCount = 0; viewCount < numViews; viewCount++) {

                    enableEditText(listEditableFields.get(viewCount));

                }

            }

        }

    }

    /**
     * Combines the cached flags of all five validators; each flag reflects the last validate call
     * on that field.
     */
    private boolean areFieldsProperlyFormatted() {

        return (emailInputValidator.isValid() && nicknameInputValidator.isValid() && firstNameInputValidator.isValid() && lastNameInputValidator.isValid() && phoneInputValidator.isValid());

    }

    private void hideKeyboard(View view) {

        KeyboardManager.hideKeyboard(view, this);

    }

    private void hideKeyboard() {

        KeyboardManager.hideKeyboard(this.getCurrentFocus(), this);

    }

    /**
     * Sends the phone number as typed to VerifyPhoneActivity under the extra key phone_number;
     * onResume refreshes the verified state when the user comes back.
     */
    private void doLaunchVerifyPhoneNumber() {

        // Scroll to the top before leaving the form
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        hideKeyboard();

        Intent  intent = new Intent(this, VerifyPhoneActivity.class);
        intent.putExtra("phone_number", phoneEditText.getText().toString());
        startActivity(intent);

    }

    /**
     * Opens a chooser built on ACTION_GET_CONTENT for images and adds a MediaStore ACTION_PICK
     * intent as an extra initial option; the chosen Uri returns to onActivityResult under
     * RESULT_LOAD_IMAGE.
     */
    private void doLaunchPickPictureFromGallery() {

        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        Intent chooseFromLibrary = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        chooseFromLibrary.setType("image/*");

        // Always show the chooser (if there are multiple options available)
        Intent chooserIntent = Intent.createChooser(intent, "Select Image");

        Intent[] intentArray = {chooseFromLibrary};

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,intentArray);

        startActivityForResult(chooserIntent, RESULT_LOAD_IMAGE);

    }

    /**
     * Drops a previously picked picture: it clears the image view, recycles the bitmaps and clears
     * the pending encoding, so isProfileImageModified becomes false. It does nothing when no
     * gallery bitmap is held.
     */
    private void recycleCaughtFromGalleryBitmap() {

        if (caughtFromGalleryBitmap != null) {

            // The cast holds while the view still shows the bitmap set by ProcessPhotoAsynTask,
            // which is the case whenever caughtFromGalleryBitmap is non-null.
            Bitmap  bitmap  = ((BitmapDrawable) profilePictureImageView.getDrawable()).getBitmap();

            bitmap.recycle();
            profilePictureImageView.setImageBitmap(null);
            caughtFromGalleryBitmap.recycle();
            caughtFromGalleryBitmap         = null;
            profilePictureBase64Encoding    = null;

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the image request is handled; a cancelled pick or missing data leaves the form
        // unchanged.
        switch (requestCode) {

            case RESULT_LOAD_IMAGE:

                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {

                        // processPhoto only starts a task, so decoding errors surface inside that
                        // task; anything thrown here is printed and ignored.
                        try {

                            Uri thumbnail = data.getData();
                            this.processPhoto(thumbnail);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }

                }

                break;

        }

    }

    /**
     * A pending picture means a non-null, non-empty encoding; it is cleared after a save or when
     * the bitmap is recycled.
     */
    private boolean isProfileImageModified() {

        return ((profilePictureBase64Encoding != null) && (!profilePictureBase64Encoding.isEmpty()));

    }

    /**
     * True only when the number starts with the two characters 00. Examples: 0039333 gives true,
     * +39333 gives false, a lone 0 gives false, and null or empty gives false.
     */
    private static boolean isPrefixPresent(String phoneNumber) {

        boolean isPresent       = false;
        String  firstChar       = null;
        String  secondChar      = null;
        int     phoneNumLength  = 0;

        if (phoneNumber != null && !phoneNumber.isEmpty()) {

            phoneNumLength = phoneNumber.length();

            if (phoneNumLength > 0) {

                firstChar = phoneNumber.substring(0, 1);

                // A leading plus sign never counts as a prefix here; PhoneNumberTextWatcher
                // rewrites a leading plus into PREFIX instead.
                if (!firstChar.equals("+")) {

                    if (firstChar.equals("0")) {

                        if (phoneNumLength > 1) {

                            secondChar = phoneNumber.substring(1,2);
                            isPresent = (secondChar.equals("0"));

                        }

                    }

                }

            }

        }

        return (isPresent);

    }

    /**
     * Hands the raw server response to SaveUserAsynTask, which stores it and then repopulates the
     * form.
     */
    private void saveNewUser(String jsonContent) {

        SaveUserAsynTask    task    = new SaveUserAsynTask(jsonContent, this);
        task.execute();

    }

    /**
     * Replaces any dialog that is still showing, so at most one network warning is on screen.
     */
    public void showNetworkWarningDialog() {

        if (networkUnavailableAlertDialog != null) {

            if (networkUnavailableAlertDialog.isShowing()) {

                networkUnavailableAlertDialog.dismiss();

            }

        }

        networkUnavailableAlertDialog = DialogFactory.createSplashDialog(this, this);
        networkUnavailableAlertDialog.show();

    }

    /**
     * Starts RemoveCachedUserPictureAsynTask with this activity as context.
     */
    private void removeUserPictureFromCache() {

        RemoveCachedUserPictureAsynTask  removeCachedUserPictureAsynTask = new RemoveCachedUserPictureAsynTask(this);
        removeCachedUserPictureAsynTask.execute();

    }

    /**
     * Decoding and encoding run off the UI thread; the result reaches the view and the shared
     * fields in the task's onPostExecute.
     */
    private void processPhoto(Uri selectedImage) {

        ProcessPhotoAsynTask  processPhotoAsynTask  = new ProcessPhotoAsynTask(selectedImage, this);
        processPhotoAsynTask.execute();

    }

    /**
     * Decodes in two passes: first the bounds only, to learn the size, then the real decode with a
     * power-of-two sample size. Returns null when the bounds cannot be read.
     */
    private static Bitmap getThumbnail(Uri uri, Context context) throws IOException {

        InputStream     input           = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options  onlyBoundsOptions   = new BitmapFactory.Options();
        Bitmap          result          = null;

        // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
        // outHeight, reporting -1 when the stream is not a decodable image.
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither=true;//optional
        onlyBoundsOptions.inPreferredConfig= Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {

            return null;

        }

        // Example: a 1000 x 750 image gives originalSize 1000 and, by integer division, a ratio of
        // 10.
        int     originalSize    = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;
        // Images whose longer side is at most THUMBNAIL_SIZE keep ratio 1.0 and are decoded at
        // full size.
        double  ratio           = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;
        BitmapFactory.Options  bitmapOptions   = new BitmapFactory.Options();

        // Continuing the example, ratio 10 becomes inSampleSize 8, so the decoded bitmap is about
        // 125 x 94 pixels.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither=true;//optional
        bitmapOptions.inPreferredConfig= Bitmap.Config.ARGB_8888;
        // The first pass consumed the stream, so it is opened again for the real decode.
        input   = context.getContentResolver().openInputStream(uri);
        result  = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        return result;

    }

    /**
     * Rounds the ratio down to the largest power of two not above it; 10.0 gives 8, 3.0 gives 2,
     * and anything below 1 gives 0, which is mapped to 1.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio){

        int k = Integer.highestOneBit((int) Math.floor(ratio));

        if(k==0) return 1;
        else return k;

    }

    /**
     * Posts an UpdateUserMessageEvent on eventBus after a successful update; this activity only
     * sends the event.
     */
    private void sendUpdateUser(){
        UpdateUserMessageEvent mUpdateUserMessage = new UpdateUserMessageEvent();
        eventBus.post(mUpdateUserMessage);
    }


    //			I	n	n	e	r		c	l	a	s	s	e	s

    /**********************
     ***** ON CLICK LISTENERS
     **********************/

    private class SaveButtonClickListener extends ClickThrottleListener {

        private final Context context;


        public SaveButtonClickListener(Context context) {

            super();
            this.context = context;

        }


        /**
         * The click re-checks isSaveButtonEnabled and connectivity right when it happens, and
         * shows the network dialog instead of sending when offline.
         */
        @Override
        public void onClick(View v) {

            // updateClickTime is called before the work starts, so a second tap inside the
            // threshold is ignored even while the first one is running.
            if (isElapsedTimeAboveThereshold()) {

                updateClickTime();

                if (isSaveButtonEnabled()) {

                    if (ConnectivityUtils.isConnected(context)) {

                        doSendNewDataToServer();

                    } else {

                        showNetworkWarningDialog();

                    }

                }

            }

        }

    }

    /**
     * Throttled like the save listener; verification is only reachable while
     * isVerifyPhoneNumberButtonEnable keeps the button enabled.
     */
    private class LaunchVerifyPhoneNumberClickListener extends ClickThrottleListener {


        public LaunchVerifyPhoneNumberClickListener() {

            super();

        }


        @Override
        public void onClick(View v) {

            if (isElapsedTimeAboveThereshold()) {
                updateClickTime();
                doLaunchVerifyPhoneNumber();
            }

        }

    }

    /**
     * Shared by the profile image and its caption; throttling stops a double tap from opening two
     * choosers.
     */
    private class LaunchPickPictureFromGalleryClickListener extends ClickThrottleListener {


        public LaunchPickPictureFromGalleryClickListener() {

            super();

        }


        @Override
        public void onClick(View v) {

            if (isElapsedTimeAboveThereshold()) {
                updateClickTime();
                doLaunchPickPictureFromGallery();
            }

        }

    }

    /****************************
     ***** END ON CLICK LISTENERS
     ****************************/


    private class UpdateFieldTextWatcher implements TextWatcher {

        private static final    String      LOG_TAG = "UpdateFieldTextWatcher";

        /**
         * Baseline taken when populate attaches the watcher; null and empty are treated alike.
         */
        private final   String  originalText;
        private         boolean isEqual;



        /**
         * Starts equal, because the watcher is attached after the field already shows
         * originalText.
         */
        public UpdateFieldTextWatcher(String originalText) {

            super();
            this.originalText   = originalText;
            isEqual             = true;

        }



        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Recomputes equality against the fixed baseline on every edit, so typing a change and
            // then undoing it makes the field equal again.
            if (isTextChanged(s)) {

                isEqual = false;

            } else {

                isEqual = true;

            }

            // Each edit refreshes both buttons through the activity-wide status check.
            updateSaveButtonStatus();

        }


        /**
         * Compares the current text with the baseline, treating null and empty the same. Examples:
         * baseline Ann and text Ann gives false, baseline Ann and empty text gives true, baseline
         * null and empty text gives false.
         */
        private boolean isTextChanged(Editable s) {

            boolean isChanged   = false;
            String  stringText  = s.toString();

            if (originalText != null && !originalText.isEmpty()) {

                if (stringText != null && !stringText.isEmpty()) {

                    if (!stringText.equals(originalText)) {

                        isChanged = true;

                    }

                } else {

                    isChanged = true;

                }

            } else { //...originalText is null or empty

                if (stringText != null && !stringText.isEmpty()) {

                    isChanged = true;

                }

            }

            return (isChanged);

        }


        /**
         *  @return: true if the text has NOT changed, false otherwise.
         */
        public boolean isEqual() {

            return (isEqual);

        }

    }

    // --- END OF UpdateFieldTextWatcher

    private class SaveUserAsynTask extends ErrorHandlingProgressAsyncTask<Void, Void, String> {


        /**
         * The server response string to store; null or empty skips the save but still refreshes
         * the form.
         */
        private final Context  context;
        private final String   response;


        public SaveUserAsynTask(String response, Context context) {

            super(context);
            this.context    = context;
            this.response   = response;

        }


        @Override
        protected String doInBackground(Void... params) {

            // UserManager.saveUserWithToken runs on the background thread, and populate runs only
            // after it, in onPostExecute.
            if (context != null && response != null && !response.isEmpty()) {

                UserManager.saveUserWithToken(response, context);

            }

            return (null);

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Reloads the form from the stored user, so the saved values become the new baselines
            // and the save button goes back to disabled.
            populate();
            updateSaveButtonStatus();
            updateVerifyPhoneNumberButtonStatus();

        }


    }

    /**
     * Runs a background lookup of the current user's profile picture URL and returns null to
     * onPostExecute.
     */
    private class RemoveCachedUserPictureAsynTask extends AsyncTask<Void, Void, Boolean> {

        private static final    String      LOG_TAG = "RemoveCachedUserPictureAsynTask";
        private final           Context     context;

        public RemoveCachedUserPictureAsynTask(Context context) {

            super();
            this.context    = context;

        }


        @Override
        protected Boolean doInBackground(Void... params) {

            String          urlString   = null;
            User user = UserManager.getCurrentUser(context);
            // Each link of the chain is checked in turn, so a user without social details, picture
            // or URL leaves urlString null.
            if (user != null && user.getSocialDetails() != null && user.getSocialDetails().getProfilePic() != null && user.getSocialDetails().getProfilePic().getUrl() != null && !user.getSocialDetails().getProfilePic().getUrl().isEmpty()) {

                urlString   = user.getSocialDetails().getProfilePic().getUrl();

            }

            return (null);

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

        }


    }

    /**
     * Turns a picked image Uri into a thumbnail bitmap and its Base64 JPEG encoding, then shows
     * the bitmap and marks the form as changed.
     */
    private class ProcessPhotoAsynTask extends ErrorHandlingProgressAsyncTask<Void, Void, Boolean> {

        private static final    String      LOG_TAG         = "ProcessPhotoAsynTask";

        private Uri     selectedImage;
        private Context context;
        private Bitmap  decodedBitmap;
        private String  decodedEncoding;


        public ProcessPhotoAsynTask(Uri selectedImage, Context context) {

            super(context);
            this.selectedImage  = selectedImage;
            this.context        = context;

        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Recycles the previously picked bitmap on the UI thread before a new one is decoded,
            // which also clears the old pending encoding.
            if (caughtFromGalleryBitmap != null) {

                recycleCaughtFromGalleryBitmap();

            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean result  = false;

            try {

                // These values are written on the background thread and copied to the shared
                // fields on the UI thread only in onPostExecute, after this method returns.
                decodedBitmap         = getThumbnail(selectedImage, context);

                // the image may not be decodable
                if (decodedBitmap != null) {

                    ByteArrayOutputStream   stream  = new ByteArrayOutputStream();

                    // Quality 100 keeps the JPEG as close as possible to the thumbnail; its size
                    // is governed by the sampling in getThumbnail.
                    decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    byte[]  byteArray               = stream.toByteArray();

                    // Base64.DEFAULT output can contain line breaks; the string is sent as it is
                    // through ProfilePic.
                    decodedEncoding    = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    stream.close();

                    result  = true;

                }

            } catch (IOException e) {

                e.printStackTrace();

            }

            return (result);

        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            // On failure, for example an unreadable image or an IOException, the form keeps no
            // pending picture, since onPreExecute already cleared the previous one.
            if (result) {

                caughtFromGalleryBitmap         = decodedBitmap;
                profilePictureBase64Encoding    = decodedEncoding;

                // first, clear any Glide request on the view
                Glide.clear(profilePictureImageView);

                // Glide is cleared first because onActivityResult runs before onResume, whose
                // populate may already have started a server picture load that would otherwise
                // overwrite this bitmap.
                profilePictureImageView.setImageBitmap(caughtFromGalleryBitmap);
                // The encoding is now set, so isProfileImageModified is true and the save button
                // can turn on.
                updateSaveButtonStatus();

            }


        }


    }

    /**
     * Sends up to three requests in order: social details, the user setup and, when contact
     * details exist, the contact details. The string returned is the response of the last request
     * sent.
     */
    private class UpdateUserAsynTask extends ErrorHandlingProgressAsyncTask<Void, Void, String> {

        private static final String			LOG_TAG 			= "UpdateUserAsynTask";
        private final		Context			context;
        private final		ContactDetails contactDetails;
        private final		SocialDetails socialDetails;
        private final       Location location;
        private final		User originalUser;
        private final       User newUser;
        /**
         * True when existing contact details are being updated with a new number; it is forwarded
         * to the contact-details request.
         */
        private final       boolean updatePhone;


        public UpdateUserAsynTask(SocialDetails socialDetails, ContactDetails contactDetails, User originalUser, User newUser, boolean updatePhone, Location location, Context context) {

            super(context);
            this.context        = context;
            this.contactDetails = contactDetails;
            this.socialDetails  = socialDetails;
            this.location       = location;
            this.originalUser   = originalUser;
            this.newUser        = newUser;
            this.updatePhone    = updatePhone;

        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }


        @Override
        protected void onPostExecute(String response) {

            super.onPostExecute(response);

            // Only a non-empty response commits the save; on failure the pending picture and form
            // edits stay as they were.
            if (response != null && !response.isEmpty()) {

                // The encoding is cleared before populate runs in SaveUserAsynTask, so the server
                // picture is loaded again instead of being skipped.
                profilePictureBase64Encoding = null;
                recycleCaughtFromGalleryBitmap();
                removeUserPictureFromCache();
                // Saving the response triggers populate, which resets every baseline to the saved
                // values.
                saveNewUser(response);
                sendUpdateUser();

            }

        }

        @Override
        protected String doInBackground(Void... params) {

            // Nothing is sent when either user is null, and the task then returns null.
            if(newUser != null && originalUser!=null) {
                try {

                    // The social-details request carries the nickname, the checkbox flags and any
                    // picked picture.
                    String            socialDetailsResponse = HttpRequestSender.sendRequest(ApiRequestFactory.updateUserSocialDetailsRequest(socialDetails, originalUser, location), context);
                    SocialDetails     updatedSocialDetails  = ResponseParser.parseSocialDetails(socialDetailsResponse);

                    User updatedUser = newUser;
                    // The parsed social details are stored on originalUser before it is passed to
                    // the later requests.
                    originalUser.setSocialDetails(updatedSocialDetails);

                    String userResponse = HttpRequestSender.sendRequest(ApiRequestFactory.userSetupRequest(updatedUser, originalUser, location), context);

                    if (contactDetails != null) {
                        // The contact-details response replaces the user setup response, so the
                        // caller receives the last one.
                        userResponse        = HttpRequestSender.sendRequest(ApiRequestFactory.userContactDetailRequest(contactDetails, originalUser, updatePhone, location), context);
                    }

                    return (userResponse);
                } catch (GenericNetworkException e) {

                    doNotifyError(e);
                    e.printStackTrace();

                } catch (MalformedContentException e) {

                    doNotifyError(e);
                    e.printStackTrace();

                } catch (ResponseErrorException e) {

                    doNotifyError(e);
                    e.printStackTrace();

                } catch (NullResponseErrorException e) {

                    // Like the other failures, a null response is reported through
                    // doNotifyError. In every failure case null is returned, and onPostExecute
                    // then keeps the pending picture and form state.
                    doNotifyError(e);
                    e.printStackTrace();

                }
            }

            return (null);

        }


    }

    /**
     * Records the checkbox state loaded by populate and tracks whether the current state differs
     * from it.
     */
    private class AuthorizeImageOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private         boolean isEqual;
        private final   boolean originalCheckedState;



        public AuthorizeImageOnCheckedChangeListener(boolean originalCheckedState) {

            super();
            this.originalCheckedState   = originalCheckedState;
            isEqual                     = true;

        }



        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Toggling back to the original state makes the checkbox equal again, so it no longer
            // counts as a change.
            if (isStatusChanged(isChecked)) {

                isEqual = false;

            } else {

                isEqual = true;

            }

            updateSaveButtonStatus();

        }

        public boolean isEqual() {

            return (isEqual);

        }

        private boolean isStatusChanged(boolean isChecked) {

            return (isChecked != originalCheckedState);

        }


    }

    /**
     * Hides the soft keyboard whenever a form field loses focus.
     */
    private class CloseKeyboardOnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {

                hideKeyboard(v);

            }

        }

    }

    /**
     * Non-empty check for a name field, with its result cached for isSaveButtonEnabled and
     * areFieldsProperlyFormatted.
     */
    private class UserDataNameInputValidator extends NonEmptyValidator {

        private boolean isValid = false;
        private boolean isFirstTime = true;
        private final ImageView imageView;

        public UserDataNameInputValidator(TextView textView, ImageView imageView) {

            super(textView);
            this.imageView = imageView;

        }

        public boolean isValid() {

            return(isValid);

        }

        @Override
        public boolean validate(TextView caller, String content) {

            // The cached flag is updated on every call, the first one included, before any icon
            // handling.
            isValid = super.validate(caller, content);

            // The first call only hides the icon, so the form does not show an error before the
            // user has typed anything.
            if (isFirstTime) {

                isFirstTime = false;
                imageView.setVisibility(ImageView.INVISIBLE);

            } else {

                imageView.setVisibility(ImageView.VISIBLE);

                // After the first call only a failure shows an icon, the error image; a valid
                // value hides it.
                if (!isValid) {

                    imageView.setImageResource(R.drawable.tick_ko);
                    imageView.setVisibility(ImageView.VISIBLE);


                } else {

                    imageView.setVisibility(ImageView.INVISIBLE);

                }


            }

            return (isValid);

        }


    }

    /**
     * Uses exactly the same non-empty rule and icon handling as the name fields.
     */
    private class UserDataNicknameInputValidator extends UserDataNameInputValidator {

        public UserDataNicknameInputValidator(TextView textView, ImageView imageView) {

            super(textView, imageView);

        }


    }

    /**
     * Email check whose icon uses the same first-call rule as the name validator; on later calls
     * an empty field is invalid but shows no icon.
     */
    private class UserDataEmailInputValidator extends EmailFieldValidator {

        private final ImageView imageView;
        private boolean isValid = false;
        private boolean isFirstTime = true;

        public UserDataEmailInputValidator(TextView textView, ImageView imageView) {

            super(textView);
            this.imageView = imageView;

        }

        public boolean isValid() {

            return (isValid);

        }

        @Override
        public boolean validate(TextView caller, String content) {

            boolean result = false;

            // The first call leaves the cached isValid unchanged and returns true for any
            // non-empty content without running the email check.
            if (isFirstTime) {

                isFirstTime = false;
                imageView.setVisibility(ImageView.INVISIBLE);

                if (!content.isEmpty()) {
                    result = true;
                }

            } else {

                if (content.isEmpty()) {

                    imageView.setVisibility(ImageView.INVISIBLE);
                    isValid = false;

                } else {

                    // On later calls the email check runs; a valid address sets the tick image but
                    // keeps it hidden, and an invalid one shows the error image.
                    isValid = super.validate(caller, content);

                    if (isValid) {

                        imageView.setImageResource(R.drawable.tick);
                        imageView.setVisibility(ImageView.INVISIBLE);


                    } else {

                        imageView.setImageResource(R.drawable.tick_ko);
                        imageView.setVisibility(ImageView.VISIBLE);

                    }

                    result = isValid;

                }

            }

            return (result);

        }

    }

    /**
     * Phone check built on MinimumLengthValidator with PHONE_MIN_LENGTH; it never touches the
     * icon, which is reserved for the verified tick.
     */
    private class UserDataPhoneInputValidator extends MinimumLengthValidator {

        private final ImageView imageView;
        /**
         * Minimum phone length passed to the MinimumLengthValidator base.
         */
        private static final int    PHONE_MIN_LENGTH = 6;
        private boolean isValid = false;
        private boolean isFirstTime = true;

        public UserDataPhoneInputValidator(TextView textView, ImageView imageView) {

            super(textView, PHONE_MIN_LENGTH);
            this.imageView = imageView;
            isValid = false;
            isFirstTime = true;

        }

        public boolean isValid() {

            return (isValid);

        }

        @Override
        public boolean validate(TextView caller, String content) {

            boolean result = false;
            boolean prefixPresent = false;

            // The first call applies only the base length check and not the prefix rule, so a
            // stored number loaded by populate is judged by length alone.
            if (isFirstTime) {

                isFirstTime = false;

                if (content.isEmpty()) {
                    isValid = false;
                }
                else {
                    isValid = super.validate(caller, content);
                }

                result = isValid;

            } else {

                if (content.isEmpty()) {

                    isValid = false;
                    result  = isValid;

                } else {

                    //- The phone number must start with the "00" international prefix
                    prefixPresent = isPrefixPresent(content);

                    // Later edits need both the base length check and the double-zero prefix; for
                    // example +39333 fails on the prefix whatever its length.
                    isValid = super.validate(caller, content);
                    isValid = (isValid && prefixPresent);

                    result = isValid;

                }

            }

            return (result);

        }

    }

    /**
     * Phone baseline watcher that also rewrites the first character typed into an empty field, and
     * keeps the verified tick and verify button in step with the text.
     */
    private class PhoneNumberTextWatcher extends UpdateFieldTextWatcher {

        private static final String LOG_TAG = "PhoneNumberTextWatcher";
        /**
         * Text placed at the start of a number whose first typed character is neither 0 nor a plus
         * sign, or that replaces a leading plus sign.
         */
        private static final String PREFIX  = "0039";

        /**
         * Length of the text after the previous change; 0 means the field was empty, and only then
         * may the first typed character be rewritten.
         */
        private int textLength;
        private boolean isFirstTime =   true;


        public PhoneNumberTextWatcher(String originalText) {

            super(originalText);
            // A prefilled number sets a non-zero length, so loading a stored number never triggers
            // the prefix rewrite.
            updateTextLength(originalText);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The baseline comparison runs first; rewriting the Editable below calls
            // afterTextChanged again, which recomputes equality on the final text.
            super.afterTextChanged(s);

            // Only a single character typed into a field that was empty qualifies; pasting several
            // characters at once, or typing after existing text, leaves the text as it is.
            if ((s.length() == 1) && (textLength == 0)) {

                String  first   = s.toString();
                String  subStr  = null;

                if (first.length() > 0) {

                    subStr = first.substring(0, 1);

                    //..number does not start with 0
                    if (!subStr.equals("0")) {

                        // Example: typing a plus sign yields PREFIX alone, typing 3 yields PREFIX
                        // followed by 3, and typing 0 is left unchanged.
                        if (subStr.equals("+")) {

                            s.delete(0, 1);
                            s.insert(0, PREFIX);

                        } else {

                            //..assume italian number and add country code
                            //..obviously just if the field is empty at the beginning...
                            s.insert(0, PREFIX);

                        }

                    }

                }

            }

            // Updates the length after any rewrite, so the next character typed is not treated as
            // the first one.
            updateTextLength(s.toString());
            // The base afterTextChanged already refreshed the buttons; these calls refresh the
            // tick and the verify button again from the final text.
            updateVerifyPhoneNumberTick();
            updateVerifyPhoneNumberButtonStatus();

        }



        /**
         * Null and empty both give 0, which re-arms the prefix rewrite after the user clears the
         * field.
         */
        private void updateTextLength(String text) {

            if ((text != null) && (!text.isEmpty())) {

                this.textLength = text.length();

            } else {

                this.textLength = 0;

            }

        }


    }

}
