/*
 * Shows a push message in a two-button dialog built from Intent extras, and vibrates when the
 * dialog opens. onCreate reads the title, message, button label and an optional follow-up Intent.
 * onStart and onStop show and dismiss the dialog as the activity appears and hides, and the accept
 * and decline callbacks both finish the activity.
 */
package com.renvilia.spotlime.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import com.renvilia.R;
import com.renvilia.spotlime.activity.SplashActivity;
import com.renvilia.spotlime.dialog.DialogActionListener;
import com.renvilia.spotlime.dialog.DialogFactory;
import com.renvilia.spotlime.dialog.TwoButtonDialog;

/**
 * Questa classe visualizza tramite un dialog i messaggi GCM
 */
public class GcmActivity extends Activity implements DialogActionListener {

	private TwoButtonDialog dialog = null;
	private String message = null;
	private String title = null;
	private String okButtonLabel = null;
	private Intent pushIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// When this extra is absent, pushIntent stays null, and onAccept then opens SplashActivity
		// instead.
		if (intent.hasExtra("pushIntent")) {
			pushIntent = (Intent) extras.get("pushIntent");
		} else {
			pushIntent = null;
		}

		// Title and button label fall back to string resources, but the message has no default, so
		// a push without a message closes the activity unseen.
		if (intent.hasExtra("push_title")) {
			title = (String) extras.get("push_title");
		} else {
			title = getResources().getString(R.string.gcm_dialog_title_default);
		}

		if (intent.hasExtra("push_message")) {
			message = (String) extras.get("push_message");
		} else {
			message = null;
		}

		if (intent.hasExtra("push_ok_button_label")) {
			okButtonLabel = (String) extras.get("push_ok_button_label");
		} else {
			okButtonLabel = getResources().getString(R.string.gcm_dialog_ok_label_default);
		}

		// An extra that is present but empty also counts as missing: push_title set to "" finishes
		// the activity without showing anything.
		if (title == null || title.isEmpty() || message == null || message.isEmpty() || okButtonLabel == null || okButtonLabel.isEmpty()) {
			finish();
		} else {
			dialog = DialogFactory.createInfoDialog(title, message, okButtonLabel, this, this);
			dialog.show();
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 0 ms, vibrates 3000 ms, then pauses 3000 ms, and repeat index -1
			// plays it only once.
			v.vibrate(new long[]{0, 3000, 3000}, -1);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onAccept() {
		if(pushIntent != null) {
			// Both paths finish this activity. After pushIntent is started, this
			// activity leaves the back stack.
			startActivity(pushIntent);
			finish();
		} else {
			startActivity(new Intent(GcmActivity.this, SplashActivity.class));
			finish();
		}
	}

	@Override
	public void onDecline() {
		finish();
	}

}
