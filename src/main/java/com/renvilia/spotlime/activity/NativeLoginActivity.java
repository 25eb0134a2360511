/*
 * Runs an email and password sign-in screen with a collapsible form that asks the server to reset
 * a password. Each edit field has its own validator that keeps a valid flag and a tick or cross
 * icon, and re-enables the button it guards whenever the flag may change. A sign-in click first
 * checks connectivity, then `attemptLogin` rereads the flags and starts `SignInAsyncTask`, whose
 * callbacks fade the form out behind the progress view and back in. On success the task reports an
 * analytics event and closes the activity. `ForgotPasswordAsyncTask` sends the reset request off
 * the UI thread and, on success, swaps the forgot-password controls for a confirmation message.
 */
package com.renvilia.spotlime.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.dialog.EmptyDialog;
import com.renvilia.spotlime.dialog.SettingsErrorDialog;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.validator.PasswordValidator;
import com.renvilia.spotlime.validator.EmailFieldValidator;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.network.task.PostLoginTask;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.exception.ResponseErrorException;
import com.google.android.gms.analytics.HitBuilders;

/**
 * A login screen that offers login via email/password.
 */
public class NativeLoginActivity extends SpotlimeToolbarActivity {

	private static final String	   LOG_TAG = "LoginActivity";

	/**
	 * Holds the latest sign-in task so `attemptLogin` can cancel a run still in progress before
	 * starting another.
	 */
	private SignInAsyncTask		   signInAsyncTask = null;
	private ForgotPasswordAsyncTask forgotPasswordAsyncTask = null;

	/**
	 * Both dialogs are kept so `onStop` and `showNetworkWarningDialog` can dismiss one that is
	 * still on screen.
	 */
	private SettingsErrorDialog	   networkUnavailableAlertDialog = null;
	private EmptyDialog			   formErrorAlertDialog = null;

	// UI references.
	private EditText			   emailTextView;
	private EditText			   passwordTextView;
	private EditText			   forgotPasswordEmailTextView;

	private ImageView			   emailImageView;
	private ImageView			   passwordImageView;
	private ImageView			   forgotPasswordEmailImageView;

	private View				   loginScrollView;
	private LinearLayout		   forgotPasswordLinearLayout;

	private Button				   signInButton;
	private Button				   forgotPasswordButton;

	private TextView			   forgotPasswordTextView;
	private TextView			   forgotPasswordConfirmationTextView;

	/**
	 * The three validators are fields because `attemptLogin`, `enableSignInButton` and
	 * `enableForgotPasswordButton` read their `isValid` flags later, not only while text changes.
	 */
	private SignInEmailInputValidator emailInputValidator;

	private SignInPasswordInputValidator passwordInputValidator;

	private ForgotPasswordEmailInputValidator forgotPasswordEmailInputValidator;

	private ForgotPasswordOnClickListener forgotPasswordOnClickListener;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_native);

		// Forces the window out of full-screen mode, so the status bar stays visible on this
		// screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set up the login form.

		setProgressViewContainer(R.id.progress_native_login);
		// The progress view starts hidden; `showProgress(true)` shows it only while a network task
		// runs.
		doHideProgress();

		setupToolbar(R.id.tb_native_login);

		doHideLeftMenuIcon();
		doHideRightSwitchIcon();
		doHideRightShareIcon();

		emailTextView = (EditText) findViewById(R.id.tv_login_form_email);
		emailImageView = (ImageView) findViewById(R.id.iv_login_form_email);
		// Validation icons start invisible and appear only once their field holds text, as the
		// validators' `validate` methods decide.
		emailImageView.setVisibility(View.INVISIBLE);
		emailTextView.setTypeface(getFontRegular());

		emailTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Done or a plain Enter key only moves focus to the password field. Returning
				// false leaves the event to the default handling as well.
				if ((id == EditorInfo.IME_NULL) || (id == EditorInfo.IME_ACTION_DONE)) {
					passwordTextView.requestFocus();
				}
				return false;
			}
		});
		emailTextView.requestFocus();

		passwordTextView = (EditText) findViewById(R.id.tv_login_form_password);
		passwordTextView.setTypeface(getFontRegular());
		passwordImageView = (ImageView) findViewById(R.id.iv_login_form_password);
		passwordImageView.setVisibility(View.INVISIBLE);

		passwordTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				boolean result = false;
				// Submitting from the keyboard logs in only when the button is enabled, which
				// needs both validators to be valid. Returning true consumes the action only when
				// a login was actually attempted. This path calls `attemptLogin` directly, without
				// the connectivity check done by the click listener.
				if (signInButton.isEnabled()) {
					attemptLogin();
					result = true;
				}
				return result;
			}
		});

		loginScrollView = findViewById(R.id.sv_login_form);

		// Each button lives inside an included layout, so it is found by its shared inner id
		// within that layout's root view.
		signInButton = (Button) ((View)findViewById(R.id.i_native_login_login_button)).findViewById(R.id.bt_active_button);
		signInButton.setOnClickListener(new SignInOnClickListener(this));
		signInButton.setText(getResources().getString(R.string.bt_email_sign_in_button_label));
		signInButton.setTypeface(getFontButton());
		// The same full-width, zero-margin layout params object is applied to both buttons.
		LinearLayout.LayoutParams loginButtonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		loginButtonParams.setMargins(0,0,0,0);
		signInButton.setLayoutParams(loginButtonParams);

		forgotPasswordButton = (Button) ((View)findViewById(R.id.i_native_login_forgot_password_button)).findViewById(R.id.bt_active_button);
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptRecoverPassword();
			}
		});
		forgotPasswordButton.setText(getResources().getString(R.string.bt_forgot_password_button_label));
		// The reset button stays disabled until `ForgotPasswordEmailInputValidator` marks the
		// email valid through `enableForgotPasswordButton`.
		forgotPasswordButton.setEnabled(false);
		forgotPasswordButton.setLayoutParams(loginButtonParams);
		forgotPasswordButton.setTypeface(getFontButton());


		forgotPasswordEmailTextView = (EditText) findViewById(R.id.tv_forgot_password_email);
		forgotPasswordEmailTextView.setTypeface(getFontRegular());
		forgotPasswordEmailImageView = (ImageView)findViewById(R.id.iv_forgot_password_email);
		forgotPasswordEmailImageView.setVisibility(View.INVISIBLE);

		// The validators are created after both buttons have been assigned, because their
		// `validate` calls `enableSignInButton` or `enableForgotPasswordButton`, which dereference
		// those buttons.
		emailInputValidator = new SignInEmailInputValidator(emailTextView, emailImageView);
		emailTextView.addTextChangedListener(emailInputValidator);
		passwordInputValidator = new SignInPasswordInputValidator(passwordTextView, passwordImageView);
		passwordTextView.addTextChangedListener(passwordInputValidator);
		forgotPasswordEmailInputValidator = new ForgotPasswordEmailInputValidator(forgotPasswordEmailTextView, forgotPasswordEmailImageView);
		forgotPasswordEmailTextView.addTextChangedListener(forgotPasswordEmailInputValidator);

		// One shared listener shows the soft keyboard while any of the three edit fields has focus
		// and hides it otherwise, including when the link text view takes focus.
		MyOnFocusChangeListener myOnFocusChangeListener = new MyOnFocusChangeListener();

		emailTextView.setOnFocusChangeListener(myOnFocusChangeListener);
		passwordTextView.setOnFocusChangeListener(myOnFocusChangeListener);
		forgotPasswordEmailTextView.setOnFocusChangeListener(myOnFocusChangeListener);

		forgotPasswordTextView = (TextView) findViewById(R.id.tv_forgot_password_link);
		forgotPasswordTextView.setPaintFlags(forgotPasswordTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		forgotPasswordTextView.setTypeface(getFontRegular());

		forgotPasswordLinearLayout = (LinearLayout) findViewById(R.id.ll_forgot_password_form);
		// The forgot-password form starts collapsed; the link's click listener toggles it between
		// GONE and VISIBLE.
		forgotPasswordLinearLayout.setVisibility(View.GONE);

		forgotPasswordOnClickListener = new ForgotPasswordOnClickListener(forgotPasswordLinearLayout);
		forgotPasswordTextView.setOnClickListener(forgotPasswordOnClickListener);

		forgotPasswordTextView.setOnFocusChangeListener(myOnFocusChangeListener);
		forgotPasswordTextView.setTypeface(getFontRegular());

		forgotPasswordConfirmationTextView = (TextView) findViewById(R.id.tv_forgot_password_message);
		forgotPasswordConfirmationTextView.setVisibility(View.GONE);
		forgotPasswordConfirmationTextView.setTypeface(getFontRegular());


	}

	@Override
	protected void onStop() {
		super.onStop();

		// Dismisses any dialog that is still showing, so it does not remain attached to the window
		// once the activity stops.
		if (formErrorAlertDialog != null && formErrorAlertDialog.isShowing()) {
			formErrorAlertDialog.dismiss();
		}

		if (networkUnavailableAlertDialog != null && networkUnavailableAlertDialog.isShowing()) {
			networkUnavailableAlertDialog.dismiss();
		}

	}

	public void hideKeyboard(View view) {
		// 1. Instantiate an InputMethodManager
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 2. Dismiss keyboard by passing current focused view (edit text) and flags
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Attempts to sign in the account specified by the login form.
	 * If the form is not valid, no login attempt is made.
	 */
	public void attemptLogin() {

		// Relies on the cached validator flags rather than revalidating the text, so the result
		// reflects the last `validate` call for each field.
		if (!emailInputValidator.isValid() || !passwordInputValidator.isValid()) {
			return;
		}

		// Store values at the time of the login attempt.
		String email = emailTextView.getText().toString();
		String password = passwordTextView.getText().toString();

		// Cancels a sign-in that is still running before replacing the field, so only the newest
		// task has its result acted on through this reference.
		if(signInAsyncTask != null && signInAsyncTask.isInProgress()) {
			signInAsyncTask.cancel(true);
		}

		signInAsyncTask = (SignInAsyncTask)new SignInAsyncTask(email, password, NativeLoginActivity.this);
		signInAsyncTask.execute();
	}

	public void attemptRecoverPassword() {
		// No validation happens here; the only caller shown is the reset button, which is enabled
		// only while the email validator is valid.
		final String email = forgotPasswordEmailTextView.getText().toString();

		forgotPasswordAsyncTask = (ForgotPasswordAsyncTask)new ForgotPasswordAsyncTask(email, this);
		forgotPasswordAsyncTask.execute();
	}

	/**
	 * Hides the login form while `show` is true and restores it when false, fading its alpha over
	 * the platform's short animation time on API 13 and above.
	 */
	@TargetApi(13)
	public void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade
		// the login form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// Visibility is set right away and again when the fade ends, so the form ends in the
			// right state whether or not the animation runs to completion.
			loginScrollView.setVisibility(show ? View.GONE : View.VISIBLE);
			loginScrollView.animate().setDuration(shortAnimTime).alpha(
					show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					loginScrollView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			loginScrollView.setVisibility(show ? View.GONE : View.VISIBLE);
		}

		if(show) {
			doShowProgress();
		} else {
			doHideProgress();
		}
	}

	public void enableSignInButton() {

		// Both flags must be true; an empty field counts as invalid, so the button stays disabled
		// until both fields hold accepted text.
		if (emailInputValidator.isValid() && passwordInputValidator.isValid()) {
			signInButton.setEnabled(true);
		} else {
			signInButton.setEnabled(false);
		}
	}

	public void enableForgotPasswordButton() {

		if (forgotPasswordEmailInputValidator.isValid()) {
			forgotPasswordButton.setEnabled(true);
		} else {
			forgotPasswordButton.setEnabled(false);
		}
	}

	public void showNetworkWarningDialog()
	{
		// Dismisses any earlier warning before building a new one, so at most one such dialog
		// tracked by this field is shown at a time.
		if (networkUnavailableAlertDialog != null && networkUnavailableAlertDialog.isShowing()) {
			networkUnavailableAlertDialog.dismiss();
		}
		networkUnavailableAlertDialog = DialogFactory.createSplashDialog(this, NativeLoginActivity.this);
		networkUnavailableAlertDialog.show();
	}

	public class SignInAsyncTask extends PostLoginTask {

		/**
		 * True from `onPreExecute` until `onPostExecute`; `attemptLogin` reads it to decide
		 * whether to cancel.
		 */
		private boolean inProgress;

		private final String   email;
		private final String   password;

		/**
		 * Passes a null location to the full constructor; that value is what
		 * `buildLoginNetworkRequest` later sends as `location`.
		 */
		public SignInAsyncTask(String email, String password, NetworkBindedActivity networkBindedActivity) {
			this(email, password, null, networkBindedActivity);
		}

		/**
		 * Represents an asynchronous login task used to authenticate
		 * the user.
		 */
		public SignInAsyncTask(String email, String password, Location currentAddress, NetworkBindedActivity networkBindedActivity) {
			super(currentAddress, networkBindedActivity);
			this.email = email;
			this.password = password;

			inProgress = false;
		}

		@Override
		protected NetworkRequest buildLoginNetworkRequest() {

			// `location` is inherited from `PostLoginTask`; it is whatever the constructor passed
			// to the superclass.
			return ApiRequestFactory.loginRequest(email, password, location);
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// On success the task sends a login event to the app-wide tracker, calls the inherited
			// `doRetrieveFollowingUsers` and finishes this activity. On failure only the progress
			// view is hidden and the form shown again.
			if(success) {
				((SpotlimeApp)((Activity)getContext()).getApplication()).getGlobalTracker().send(new HitBuilders.EventBuilder()
								.setCategory("login")
								.setAction("goout")
								.setLabel("esistente")
								.build()
				);
				doRetrieveFollowingUsers();
				finish();
			}
			showProgress(false);
			inProgress = false;
		}

		@Override
		protected void onCancelled() {
			signInAsyncTask = null;
			showProgress(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows progress before the background work starts, so the form is hidden for the
			// whole request.
			showProgress(true);
			inProgress = true;
		}

		public boolean isInProgress() {
			return  inProgress;
		}
	}

	public class ForgotPasswordAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private final String  			     email;
		private final static String			 LOG_TAG = "ForgotPasswordAsyncTask";
		private final Context	    context;

		ForgotPasswordAsyncTask(String email, Context context) {
			this.email = email;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Starts as true and becomes false for network, malformed-content or response errors.
			// A `NullResponseErrorException` is logged but leaves the result true, so
			// `onPostExecute` still shows the confirmation.
			boolean result = true;
			// The second argument to the reset request is passed as null.
			NetworkRequest forgotPasswordRequest = ApiRequestFactory.resetPasswordRequest(email, null);
			try {
				HttpRequestSender.sendRequest(forgotPasswordRequest ,context);
			} catch (GenericNetworkException e) {
				e.printStackTrace();
				result = false;
			} catch (MalformedContentException e) {
				e.printStackTrace();
				result = false;
			} catch (ResponseErrorException e) {
				e.printStackTrace();
				result = false;
			} catch (NullResponseErrorException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if(success) {
				String confirmationText = context.getResources().getString(R.string.tv_forgot_password_message_label);
				confirmationText += " "+email;
				forgotPasswordConfirmationTextView.setText(confirmationText);
				forgotPasswordConfirmationTextView.setVisibility(View.VISIBLE);
				forgotPasswordButton.setVisibility(View.GONE);
				forgotPasswordEmailTextView.setVisibility(View.GONE);
			}
			showProgress(false);
		}

		@Override
		protected void onCancelled() {
			signInAsyncTask = null;
			showProgress(false);
		}
	}


	private class MyOnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			// Checks whether any of the three edit fields has focus, not whether `v` gained it.
			// Moving focus from one field to another therefore keeps the keyboard up.
			if((emailTextView.hasFocus()
					|| passwordTextView.hasFocus()
					|| forgotPasswordEmailTextView.hasFocus())) {
				imm.showSoftInput(v, 0);

			} else {
				hideKeyboard(v);
			}
		}
	}

	public class ForgotPasswordOnClickListener implements View.OnClickListener {

		/**
		 * Tracks the form's visibility in its own flag, which matches the initial GONE set in
		 * `onCreate` as long as nothing else changes the form's visibility.
		 */
		private boolean isForgotPasswordHidden = true;
		private final View forgotPasswordForm;

		public ForgotPasswordOnClickListener(View forgotPasswordForm) {
			this.forgotPasswordForm = forgotPasswordForm;
		}

		@Override
		public void onClick(View v) {
			// Only a click on the forgot-password link toggles the form; clicks from any other
			// view are ignored.
			if(v.getId() == R.id.tv_forgot_password_link) {
				if (isForgotPasswordHidden) {
					isForgotPasswordHidden = false;
					forgotPasswordForm.setVisibility(View.VISIBLE);
				} else {
					isForgotPasswordHidden = true;
					forgotPasswordForm.setVisibility(View.GONE);
				}
			}
		}
	}

	private class SignInOnClickListener implements View.OnClickListener {
		private final Context context;

		public SignInOnClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// Checks connectivity before attempting login, and shows the network warning dialog
			// instead when there is none.
			if (ConnectivityUtils.isConnected(context)) {
				attemptLogin();
			} else {
				showNetworkWarningDialog();
			}
		}
	}

	private class SignInEmailInputValidator extends EmailFieldValidator {

		private boolean isValid;
		private final ImageView imageView;

		public SignInEmailInputValidator(TextView textView, ImageView imageView) {
			super(textView);
			this.imageView = imageView;
			// Invalid until the first `validate` call, so a form with no input keeps the sign-in
			// button disabled.
			isValid = false;
		}

		public boolean isValid() {
			return isValid;
		}

		@Override
		public boolean validate(TextView textView, String inputString) {
			// Empty input is treated as invalid but hides the icon instead of showing the cross,
			// so an untouched or cleared field shows no mark.
			if (inputString.isEmpty()) {
				isValid = false;
				imageView.setVisibility(View.INVISIBLE);
				enableSignInButton();
			}
			else {
				// Non-empty input is judged by the `EmailFieldValidator` rules; the flag is stored
				// first so `enableSignInButton` sees the new value.
				isValid = super.validate(textView, inputString);
				imageView.setVisibility(View.VISIBLE);
				if (isValid) {
					imageView.setImageResource(R.drawable.tick);
				}
				else {
					imageView.setImageResource(R.drawable.tick_ko);
				}
				enableSignInButton();
			}
			return isValid;
		}
	}

	private class SignInPasswordInputValidator extends PasswordValidator {

		private final ImageView imageView;
		private boolean				  isValid = false;

		public SignInPasswordInputValidator(TextView textView, ImageView imageView) {
			super(textView);
			this.imageView = imageView;
		}

		public boolean isValid() {
			return isValid;
		}

		@Override
		public boolean validate(TextView textView, String inputString) {
			if (inputString.isEmpty()) {
				imageView.setVisibility(View.INVISIBLE);
				isValid = false;
				enableSignInButton();
			}
			else {
				imageView.setVisibility(View.VISIBLE);
				// The flag is updated before `enableSignInButton` runs, since that method reads
				// both sign-in flags to decide the button state.
				isValid = super.validate(textView, inputString);
				if (isValid) {
					imageView.setImageResource(R.drawable.tick);
				}
				else {
					imageView.setImageResource(R.drawable.tick_ko);
				}
				enableSignInButton();
			}
			return isValid;
		}
	}

	private class ForgotPasswordEmailInputValidator extends EmailFieldValidator {

		private final ImageView imageView;
		private boolean 		isValid = false;

		public ForgotPasswordEmailInputValidator(TextView textView, ImageView imageView) {
			super(textView);
			this.imageView = imageView;
		}

		public boolean isValid() {
			return isValid;
		}

		@Override
		public boolean validate(TextView textView, String inputString) {
			// Works like the sign-in validators but drives only the reset button: empty input
			// hides the icon and disables it, and other input shows a tick or a cross per the base
			// email check.
			if (inputString.isEmpty()) {
				imageView.setVisibility(View.INVISIBLE);
				isValid = false;
				enableForgotPasswordButton();
			} else {
				imageView.setVisibility(View.VISIBLE);
				isValid = super.validate(textView, inputString);
				if (isValid) {
					imageView.setImageResource(R.drawable.tick);
				}
				else {
					imageView.setImageResource(R.drawable.tick_ko);
				}
				enableForgotPasswordButton();
			}
			return isValid;
		}
	}


}
