package com.renvilia.spotlime.network.request;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Resolves an event link of the form /event/<city>/<date>/<title> on the share link site. The
 * response body is the event's URL, which ends with its id. The call carries the tag
 * TrackingKey.EVENT_ID_FROM_URL.
 */
public class EventDeepLinkFetcher {

    private static final String EVENT_LINK_BASE = "https://www.sharelink.example/event";

    /**
     * @param path the link path after /event, starting with a slash
     */
    public static void fetchEvent(String path, Callback callback) {
        Request request = new Request.Builder().url(EVENT_LINK_BASE + path).tag(TrackingKey.EVENT_ID_FROM_URL).build();
        new OkHttpClient().newCall(request).enqueue(callback);
    }
}
