/*
 * Screen where the current user requests a verification code for the phone number passed in the
 * "phone_number" extra and then submits that code. The ask-code button runs VerifyPhoneNumberTask
 * with the new number and no code. doAfterAskingCode then turns the buttons around and records a
 * started flow in PhoneVerificationFlow. The verify button runs the task with the typed code, and
 * doAfterSendingVerificationCode starts MarkPhoneNumberAsVerified. That task updates the verified
 * date and clears the flow off the UI thread, then closes the screen. onCreate reads the stored
 * flow, so a reopened screen keeps verify enabled.
 */
package com.renvilia.spotlime.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.dialog.EmptyDialog;
import com.renvilia.spotlime.manager.KeyboardManager;
import com.renvilia.spotlime.manager.PhoneVerificationFlow;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.ContactDetails;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.network.task.VerificationListener;
import com.renvilia.spotlime.network.task.VerifyPhoneNumberTask;
import com.renvilia.spotlime.widget.ClickThrottleListener;

public class VerifyPhoneActivity extends SpotlimeBaseUIActivity implements
		VerificationListener {

	private static final String LOG_TAG = "VerifyPhoneActivity";

	private TextView descriptionTextView = null;
	private TextView codeDescriptionTextView = null;
	private EditText codeEditText = null;

	private View askCodeButtonView = null;
	private Button askCodeButton = null;

	private View verifyButtonView = null;
	private Button verifyButton = null;

	private View closeView = null;

	/**
	 * Number to verify, read once from the caller's extras; it stays null when the extra is absent
	 * and is then passed as null both to the flow check and to the new ContactDetails.
	 */
	private String phoneNumber = null;

	private EmptyDialog formErrorAlertDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_verify_phone);

		// The progress container must be registered before doHideProgress, which acts on it.
		this.setProgressViewContainer(R.id.progress_verify_phone);
		doHideProgress();

		Intent callerIntent = this.getIntent();

		Bundle packageFromCaller = callerIntent.getExtras();

		// hasExtra being true implies the extras bundle is non-null, so the get below cannot run
		// on a null bundle.
		if (callerIntent.hasExtra("phone_number")) {
			this.phoneNumber = (String) packageFromCaller
					.get("phone_number");
		} else {
			this.phoneNumber = null;
		}

		this.closeView = (View) this
				.findViewById(R.id.rl_verify_phone_semitransparent);

		this.descriptionTextView = (TextView) this
				.findViewById(R.id.tv_verify_phone_description);
		this.codeDescriptionTextView = (TextView) this
				.findViewById(R.id.tv_verify_phone_code_description);
		this.codeEditText = (EditText) this.findViewById(R.id.et_verify_code);

		this.askCodeButtonView = this
				.findViewById(R.id.i_verify_phone_ask_code_button);
		// Both included buttons use the same inner id bt_active_button, so each lookup is scoped
		// to its own include view rather than the activity.
		if (this.askCodeButtonView != null) {
			this.askCodeButton = (Button) this.askCodeButtonView
					.findViewById(R.id.bt_active_button);
		}
		this.askCodeButton.setText(getResources().getString(
				R.string.bt_verify_phone_ask_code));

		// Asking for a code is always possible on entry; only the verify button's initial state
		// depends on stored flow.
		this.enableAskCodeButton(true);

		this.verifyButtonView = this
				.findViewById(R.id.i_verify_phone_verify_button);
		if (this.verifyButtonView != null) {
			this.verifyButton = (Button) this.verifyButtonView
					.findViewById(R.id.bt_active_button);
		}
		this.verifyButton.setText(getResources().getString(
				R.string.bt_verify_phone_verify));

		// we listen for clicks on the semitransparent rectangle
		this.closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				closeScreen();
			}

		});

		AskCodeButtonClickListener askCodeButtonClickListener = new AskCodeButtonClickListener(
				this);
		this.askCodeButton.setOnClickListener(askCodeButtonClickListener);

		VerifyButtonClickListener verifyButtonClickListener = new VerifyButtonClickListener(
				this);
		this.verifyButton.setOnClickListener(verifyButtonClickListener);

		this.codeEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						// The keyboard is hidden only when the code field loses focus, not when it
						// gains it.
						if (hasFocus == false) {
							hideKeyboard(view);
						}
					}
				});

		setFonts();

		// Verify starts enabled only if a code was already requested for this same number, for
		// example when the user asked for a code, left and came back.
		if (PhoneVerificationFlow.isFlowStartedFor(this.phoneNumber, this)) {
			enableVerifyCodeButton(true);
		} else {
			enableVerifyCodeButton(false);
		}

	}

	private void hideKeyboard(View itemWithFocus) {
		KeyboardManager.hideKeyboard(itemWithFocus, this);
	}

	private void closeScreen() {
		this.finish();
	}

	private void setFonts() {
		if (this.descriptionTextView != null) {
			this.descriptionTextView.setTypeface(this.getFontRegular());
		}
		if (this.codeDescriptionTextView != null) {
			this.codeDescriptionTextView.setTypeface(this.getFontRegular());
		}
		if (this.verifyButton != null) {
			this.verifyButton.setTypeface(this.getFontButton());
		}
		if (this.askCodeButton != null) {
			this.askCodeButton.setTypeface(this.getFontButton());
		}
		if (this.codeEditText != null) {
			this.codeEditText.setTypeface(this.getFontRegular());
		}
	}

	private void doVerify() {

		User user = UserManager.getCurrentUser(this);

		String code = this.codeEditText.getText().toString();

		// Verification sends the user's stored contact details, not phoneNumber, together with the
		// raw typed text, which may be empty.
		VerifyPhoneNumberTask task = new VerifyPhoneNumberTask(user,
				user.getContactDetails(), code, null, this, this);
		task.execute();

	}

	private void doAskCode() {

		User user = UserManager.getCurrentUser(this);

		// Keeps the user's existing contact id but swaps in the new number; passing a null code
		// below makes this a code request rather than a verification.
		ContactDetails newContactDetails = new ContactDetails(user
				.getContactDetails().getContactId(), this.phoneNumber);

		VerifyPhoneNumberTask task = new VerifyPhoneNumberTask(user,
				newContactDetails, null, null, this, this);
		task.execute();

	}

	/**
	 * Null-safe: a button whose include was not found is skipped, otherwise its enabled state and
	 * background colour are set together.
	 */
	private void enableButton(boolean enabled, Button button) {
		if (button != null) {
			button.setEnabled(enabled);
			if (enabled == true) {
				button.setBackgroundColor(getResources().getColor(
						R.color.active_state_button_bg_color));
			} else {
				button.setBackgroundColor(getResources().getColor(
						R.color.inactive_state_button_bg_color));
			}
		}
	}

	private void enableAskCodeButton(boolean enabled) {
		this.enableButton(enabled, this.askCodeButton);
	}

	private void enableVerifyCodeButton(boolean enabled) {
		this.enableButton(enabled, this.verifyButton);
	}

	@Override
	public void doBeforeAskingCode() {
		// do nothing
	}

	/**
	 * After a code is sent, only the verify step stays available, and the started flow is
	 * persisted so onCreate can restore the button states later.
	 */
	@Override
	public void doAfterAskingCode() {

		// enable verify_code button
		this.enableVerifyCodeButton(true);

		// disable ask_code button
		this.enableAskCodeButton(false);

		// start the phone_verify flow
		PhoneVerificationFlow.startPhoneVerifiedFlow(this.phoneNumber, this);

	}

	@Override
	public void doBeforeSendingVerificationCode() {
		// do nothing
	}

	@Override
	public void doAfterSendingVerificationCode() {

		markPhoneNumberAsVerified();

	}

	private void markPhoneNumberAsVerified() {
		MarkPhoneNumberAsVerified task = new MarkPhoneNumberAsVerified(this);
		task.execute();
	}

	/**
	 * Shows progress on the UI thread, runs the storage updates in the background, then hides
	 * progress and finishes the activity; the Boolean result carries no information.
	 */
	private class MarkPhoneNumberAsVerified extends
			AsyncTask<Void, Void, Boolean> {

		private final Context context;

		public MarkPhoneNumberAsVerified(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			doShowProgress();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			UserManager.updateMobileVerifiedDate(this.context);

			// clear the phone verified flow
			PhoneVerificationFlow.clearPhoneVerifiedFlow(this.context);

			// The result is always null and onPostExecute does not read it.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			doHideProgress();

			finish();

		}

	}

	/**
	 * Clicks arriving before the throttle threshold has elapsed since the last accepted click are
	 * dropped. The click time is updated before the connectivity check, so an offline click still
	 * resets the throttle.
	 */
	private class AskCodeButtonClickListener extends ClickThrottleListener {

		private final Context context;

		public AskCodeButtonClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View view) {

			if (isElapsedTimeAboveThereshold() == true) {

				updateClickTime();

				if (ConnectivityUtils.isConnected(this.context) == true) {

					doAskCode();

				} else {

					doShowNetworkWarningDialog();

				}

			}

		}
	}

	/**
	 * Same throttling and connectivity handling as the ask-code listener, but it submits the typed
	 * code.
	 */
	private class VerifyButtonClickListener extends ClickThrottleListener {

		private final Context context;

		public VerifyButtonClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View view) {

			if (isElapsedTimeAboveThereshold() == true) {

				updateClickTime();

				if (ConnectivityUtils.isConnected(this.context) == true) {

					doVerify();

				} else {

					doShowNetworkWarningDialog();

				}

			}

		}
	}

}
