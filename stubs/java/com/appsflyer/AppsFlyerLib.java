// Stand-in for the AppsFlyer SDK (4.x API): records and sends nothing.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The flag is ignored, while the real SDK then writes its own debug log lines.
     */
    public void setDebugLog(boolean enabled) {
    }

    public void setCustomerUserId(String userId) {
    }

    public void setCurrencyCode(String currencyCode) {
    }

    public void startTracking(Application application, String devKey) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
