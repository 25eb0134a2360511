package com.renvilia.spotlime.push;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.renvilia.spotlime.activity.SplashActivity;

/**
 * Questa classe riceve i messaggi GCM e li passa a GcmActivity. The data may hold title, message, button_label
 * and event_id; what it lacks GcmActivity fills with its defaults.
 */
public class GcmMessageListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		Intent intent = new Intent(this, GcmActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		putIfPresent(intent, "push_title", data.getString("title"));
		putIfPresent(intent, "push_message", data.getString("message"));
		putIfPresent(intent, "push_ok_button_label", data.getString("button_label"));
		if (data.getString("event_id") != null) {
			intent.putExtra("pushIntent", new Intent(this, SplashActivity.class).putExtra("EVENT_ID_PUSH", data.getString("event_id")));
		}
		startActivity(intent);
	}

	/**
	 * GcmActivity takes a present extra as given, so an absent value stays absent.
	 */
	private static void putIfPresent(Intent intent, String name, String value) {
		if (value != null) {
			intent.putExtra(name, value);
		}
	}
}
