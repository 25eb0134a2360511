/*
 * Stores the signed-in user's raw JSON and token, preferring an encrypted SecurePreferences store
 * and falling back to plain Apps_setting when that store cannot be opened, and keeps a parsed copy
 * in a static cache. saveUser is the main write path: it parses and caches the user, stores the
 * response and token, stamps LATEST_USER for a new token, sets IS_LOGGED, and copies the accrued
 * spotcoins into SpotcoinManager's counter. Reads use the cache first and then the store. logout
 * removes both keys and clears the cache and the logged flag.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.parsing.ResponseParser;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.renvilia.spotlime.utils.SecurePreferences;
import com.renvilia.spotlime.utils.UnworkingSecurePreferencesException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends PreferenceStore {

    /**
     * Parsed user shared across the process. It is set by saveUser, storeUser and getCurrentUser,
     * and cleared by logout.
     */
    private static User cachedUser;

    /**
     * Parses an entire GetUserResponseJson string -> { "user" { "attributeName1" : "attributeValue1" , ... }
     */
    public static void saveUser(String response, Context context){
        User user = null;

        // A parse failure is only logged. user stays null, so nothing is stored or changed.
        try{
            user = ResponseParser.parseUser(response);
        } catch (Exception e){
            Log.d("UserManager", "Unable to retrieve user from response");
        }

        if(user != null){

            cachedUser = user;

            // Checked before the new token is written, because after that the stored token would
            // always match.
            boolean newUser = isTokenChanged(context, user.getTokenId());
            SecurePreferences preferences = null;
            try {
                // If the encrypted store fails to open, the user is written to the plain
                // preferences below instead.
                preferences = new SecurePreferences(context, "ENCRYPTED_USER_PREFERENCES", true);
            } catch (SecurePreferences.SecurePreferencesException e) {
                e.printStackTrace();
            } catch (UnworkingSecurePreferencesException e) {
                e.printStackTrace();
            }

            if(preferences != null){
                preferences.put("USER", response);
                preferences.put("TOKEN_ID", user.getTokenId());
            }
            else {
                SharedPreferences normalPreferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = normalPreferences.edit();
                editor.putString("USER", response);
                editor.putString("TOKEN_ID", user.getTokenId());
                editor.commit();
            }

            // LATEST_USER is stamped only when no token was stored or the stored token differs.
            // UpgradeManager.isUserRecent compares this stamp with the list timestamp.
            if( newUser ){
                storeCurrentTimestamp("LATEST_USER", context);
            }

            setLogged(user.isLogged(), context);

            // The server's accrued total replaces the local counter; it is not added to it.
            SpotcoinManager.saveSpotcoinCount(user.getSpotcoinsAccrued(), context);
        }
    }

    /**
     * Serialises the user back into wrapped JSON and runs it through saveUser, so the same
     * storage, timestamp and counter steps apply. A null user or a failed conversion stores
     * nothing.
     */
    static void storeUser(User user, Context context){
        String response = userToJson(user);
        if(response != null && !response.isEmpty()){
            cachedUser = user;
            saveUser(response, context);
        }
    }

    /**
     * Uses the cache when it is set. Otherwise it parses the stored JSON into the cache, so later
     * calls skip the store. Returns null when no JSON is stored.
     */
    public static User getCurrentUser(Context context){
        User user = null;
        if(cachedUser != null){
            user = cachedUser;
        }
        else {
            String jsonString = loadUserJson(context);

            if (jsonString == null){
                user = null;
            }
            else {
                cachedUser = ResponseParser.parseUser(jsonString);
                user = cachedUser;
            }
        }
        return user;
    }

    private static String loadUserJson(Context context){
        String jsonString = null;
        String userKey = "ENCRYPTED_USER_PREFERENCES";

        SecurePreferences preferences = null;
        try {
            preferences = new SecurePreferences(context, userKey, true);
        } catch (SecurePreferences.SecurePreferencesException e) {
            e.printStackTrace();
        } catch (UnworkingSecurePreferencesException e) {
            e.printStackTrace();
        }

        if(preferences != null){
            jsonString = preferences.getString("USER");
        }
        else {
            SharedPreferences normalPreferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
            jsonString = normalPreferences.getString("USER", null);
        }

        return jsonString;
    }

    /**
     * Reads USER from the criptoPref store, which is opened with the device id as its password. If
     * that store cannot be opened, it falls back to the plain Apps_setting USER value.
     */
    static String loadLegacyUserJson(Context context){
        String jsonString = null;
        String password = SecurePreferences.getDeviceID(context);
        String userKey = "criptoPref";

        SecurePreferences preferences = null;
        try {
            preferences = new SecurePreferences(context,userKey, password, true);
        } catch (SecurePreferences.SecurePreferencesException e) {
            e.printStackTrace();
        } catch (UnworkingSecurePreferencesException e) {
            e.printStackTrace();
        }

        if(preferences != null){
            jsonString = preferences.getString("USER");
        }
        else {
            SharedPreferences normalPreferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
            jsonString = normalPreferences.getString("USER", null);
        }

        return jsonString;
    }

    /**
     * Reports whether TOKEN_ID is present in whichever store opens, not whether its value is
     * non-empty.
     */
    public static boolean hasTokenId( Context context ) {
        boolean hasToken = false;

        SecurePreferences preferences = null;
        try {
            preferences = new SecurePreferences(context, "ENCRYPTED_USER_PREFERENCES", true);
        } catch (SecurePreferences.SecurePreferencesException e) {
            e.printStackTrace();
        } catch (UnworkingSecurePreferencesException e) {
            e.printStackTrace();
        }

        if(preferences != null){
            hasToken = preferences.containsKey("TOKEN_ID");
        }
        else {
            SharedPreferences normalPreferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
            hasToken = normalPreferences.contains("TOKEN_ID");
        }

        return hasToken;
    }

    /**
     * Opens the encrypted store twice: once inside hasTokenId and once here. Returns null when no
     * token key exists.
     */
    public static String getTokenId(Context context) {
        String tokenId = null;
        if( hasTokenId( context) ) {

            SecurePreferences preferences = null;
            try {
                preferences = new SecurePreferences(context, "ENCRYPTED_USER_PREFERENCES", true);
            } catch (SecurePreferences.SecurePreferencesException e) {
                e.printStackTrace();
            } catch (UnworkingSecurePreferencesException e) {
                e.printStackTrace();
            }

            if(preferences != null){
                tokenId = preferences.getString("TOKEN_ID");
            }
            else {
                SharedPreferences normalPreferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
                tokenId = normalPreferences.getString("TOKEN_ID", null);
            }
        }

        return tokenId;
    }

    /**
     * Removes only USER and TOKEN_ID; the spotcoin counter and LATEST_USER keep their values.
     */
    public static void logout(Context context) {

        SecurePreferences preferences = null;
        try {
            preferences = new SecurePreferences(context, "ENCRYPTED_USER_PREFERENCES", true);
        } catch (SecurePreferences.SecurePreferencesException e) {
            e.printStackTrace();
        } catch (UnworkingSecurePreferencesException e) {
            e.printStackTrace();
        }

        if(preferences != null){
            preferences.removeValue("USER");
            preferences.removeValue("TOKEN_ID");
        }
        else {
            SharedPreferences normalPreferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = normalPreferences.edit();
            editor.remove("USER");
            editor.remove("TOKEN_ID");
            editor.commit();
        }

        // Clearing the cache makes getCurrentUser read the store again on its next call.
        cachedUser = null;
        setLogged(false, context);

    }

    public static void setLogged( boolean isLogged, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_LOGGED", isLogged);
        editor.commit();
    }

    public static boolean isLogged(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("IS_LOGGED", false);
    }

    /**
     * True when no token is stored or the stored one differs. For example, stored abc with new abc
     * gives false, and stored abc with new xyz gives true.
     */
    public static boolean isTokenChanged(Context context, String tokenId) {
        boolean newUser = true;
        if(hasTokenId(context)){
            String oldTokenId = getTokenId(context);
            if(oldTokenId.equals(tokenId)){
                newUser = false;
            }
        }

        return newUser;
    }

    /**
     * Takes the user object out of {"user": ...}, adds tokenId from the stored token and wraps it
     * again. If tokenId already exists, org.json's accumulate turns it into an array. Returns null
     * when the JSON cannot be parsed or has no user.
     */
    private static String injectTokenId(String userJson, Context context){
        String result = null;
        JSONObject userParent = null;
        try {
            userParent = new JSONObject(userJson);
            JSONObject userObject = userParent.getJSONObject("user");
            userObject.accumulate("tokenId", getTokenId(context));

            JSONObject container = new JSONObject();
            container.accumulate("user", userObject);

            result = container.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lets a response that carries no token be saved under the current token. If injectTokenId
     * returns null, saveUser receives null.
     */
    public static void saveUserWithToken(String userJson, Context context) {
        saveUser(injectTokenId(userJson, context), context);
    }

    /**
     * Serialises the user with Gson and wraps it as {"user": ...}, the shape saveUser parses. A
     * null user raises a JSONException, so the method returns null.
     */
    private static String userToJson(User user){
        String result = null;
        try{
            if(user == null){
                throw new JSONException("Null user");
            }


            JSONObject userParent = new JSONObject();
            Gson gson = new GsonBuilder().create();
            String userString = gson.toJson(user);
            JSONObject userObject = new JSONObject(userString);
            userParent.put("user", userObject);

            result = userParent.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stamps the current ISO 8601 time as the mobile-verified value and saves through storeUser.
     * The user is stored even when it has no contact details.
     */
    public static void updateMobileVerifiedDate(Context context){
        User user = UserManager.getCurrentUser(context);

        if(user.getContactDetails() != null){
            String timestamp = DateTimeUtilities.getCurrentTimestampIso8601();
            user.getContactDetails().setMobileVerified(timestamp);
        }

        storeUser(user, context);

    }

    /**
     * Verified means the mobile-verified string is non-null and non-empty; its format is not
     * checked. A null context gives false.
     */
    public static boolean isUserMobileVerified(User user, Context context){
        boolean result = false;
        if(context != null && user != null && user.getContactDetails() != null
            && user.getContactDetails().getMobileVerified() != null
                && !user.getContactDetails().getMobileVerified().isEmpty()){
            result = true;
        }
        return result;

    }

    public static boolean isCurrentUserMobileVerified(Context context){
        User user = getCurrentUser(context);
        return isUserMobileVerified(user, context);
    }

    /**
     * Joins the first and last name with one space; a null name part appears as the text null.
     */
    public static String getFullName(User user, Context context){
        String fullName = null;
        if(user != null && context != null){
            fullName = user.getFirstName() + " " + user.getLastName();
        }
        return fullName;
    }

    /**
     * Returns the URL only when every link from the user to the URL exists and the URL is
     * non-empty; otherwise returns null.
     */
    public static String getProfilePicUrl(User user, Context context){
        String profilePictureUrl = null;
        if (user != null && context != null && user.getSocialDetails() != null && user.getSocialDetails().getProfilePic() != null
                && user.getSocialDetails().getProfilePic().getUrl() != null
                && !user.getSocialDetails().getProfilePic().getUrl().isEmpty()) {
            profilePictureUrl = user.getSocialDetails().getProfilePic().getUrl();
        }
        return profilePictureUrl;
    }

    /**
     * Returns the current user's nickname when it is set and non-empty; otherwise returns null.
     */
    public static String getNickname2(Context context){
        String nickname2 = null;
        if(context != null){
            User user = getCurrentUser(context);
            if (user != null && user.getSocialDetails() != null && user.getSocialDetails().getNickname() != null && !user.getSocialDetails().getNickname().isEmpty()) {
                nickname2 = user.getSocialDetails().getNickname();
            }
        }
        return nickname2;
    }
}
