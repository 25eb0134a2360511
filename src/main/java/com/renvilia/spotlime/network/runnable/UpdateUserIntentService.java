/*
 * Accepts intents on its worker thread and ignores them, since the handler body is empty.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;

public class UpdateUserIntentService extends IntentService {

    public UpdateUserIntentService() {
        super("UpdateUserIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
