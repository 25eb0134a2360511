// Stand-in for Google Cloud Messaging: registration gives a token computed from the sender ids and the app's
// package, without any network; no messages ever arrive.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public final class GoogleCloudMessaging {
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
}
