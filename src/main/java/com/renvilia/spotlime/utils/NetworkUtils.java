/*
 * Sends an asynchronous HTTP GET to checkip.amazonaws.com and hands the outcome to the caller's
 * OkHttp callback. Nothing is returned to the caller.
 */
package com.renvilia.spotlime.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.network.request.TrackingKey;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NetworkUtils {

    // Asks for the public IP address; the response is delivered to the given callback
    public static void getPublicIpAddress(Callback callback) {
        // A new client is built on every call, with one-second connect, write and read timeouts,
        // so a slow network reaches the callback's failure path quickly.
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.SECONDS)
                .writeTimeout(1, TimeUnit.SECONDS)
                .readTimeout(1, TimeUnit.SECONDS)
                .build();
        try {
            URL url = new URL("http://checkip.amazonaws.com");
            // The tag attaches TrackingKey.PUBLIC_IP_ADDRESS to the request, and it can be read
            // back from the Call that reaches the callback.
            Request request = new Request.Builder().url(url).tag(TrackingKey.PUBLIC_IP_ADDRESS).build();
            client.newCall(request).enqueue(callback);
        } catch (IOException e) {
            // Only the URL constructor can throw here, since MalformedURLException is an
            // IOException. Network errors arrive later at the callback instead.
            ThrowableExtension.printStackTrace(e);
        }
    }

}
