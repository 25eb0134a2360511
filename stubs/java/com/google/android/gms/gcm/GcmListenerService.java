// Stand-in for Google Cloud Messaging's GcmListenerService: the app's listener for push messages. Each message
// comes as an intent with the action RECEIVE, the sender in "from" and the message's data in the other extras;
// it is handed to onMessageReceived on a worker thread, one at a time.
package com.google.android.gms.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class GcmListenerService extends IntentService {

    public GcmListenerService() {
        super("GcmListenerService");
    }

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null || !GoogleCloudMessaging.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
    }
}
