// Stand-in for Facebook LoginManager. No Facebook server can be reached here, so login signs in only the
// identity that the Java system property facebook.userId names (token "fbstub-" + that id); with none set,
// the login is cancelled.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

public final class LoginManager {
    public static final String USER_ID_PROPERTY = "facebook.userId";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(FacebookCallback<LoginResult> callback) {
        String userId = System.getProperty(USER_ID_PROPERTY, "").trim();
        if (userId.isEmpty()) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AccessToken token = new AccessToken("fbstub-" + userId, userId);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
