// Stand-in for Google Cloud Messaging: registration gives a token computed from the sender ids and the app's
// package, without any network; deliver() hands a message to the app's declared listener as the push service does.
package com.google.android.gms.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public final class GoogleCloudMessaging {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Declared as the real call is; the stand-in itself never fails. */
    public String register(String... senderIds) throws IOException {
        String key = context.getPackageName() + ":" + Arrays.toString(senderIds);
        return "gcm-" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    /** A message from the sender: started in the service of the app that takes RECEIVE; false if none does. */
    public static boolean deliver(Context context, String from, Bundle data) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        ResolveInfo listener = context.getPackageManager().resolveService(intent, 0);
        if (listener == null) {
            return false;
        }
        intent.setComponent(new ComponentName(listener.serviceInfo.packageName, listener.serviceInfo.name));
        intent.putExtras(data).putExtra("from", from);
        context.startService(intent);
        return true;
    }
}
