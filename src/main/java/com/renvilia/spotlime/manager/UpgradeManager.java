/*
 * Decides whether cached event lists and the session need refreshing, using timestamps held in
 * Apps_setting, and runs one-time work after an app update. The staleness checks compare the
 * current time with LATEST_LIST_EVENTS_AND_FILTERS. checkAppUpgrade compares the installed
 * versionCode with APP_VERSION_CODE. When the installed version is newer, or no version was
 * stored, it resets the database and clears the latest list, may migrate a legacy user, and
 * finally stores the new code.
 */
package com.renvilia.spotlime.manager;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class UpgradeManager extends PreferenceStore {

    /**
     * True when LATEST_USER is not earlier than the list time, or when the list is stale under the
     * ten-minute rule.
     */
    public static boolean isSessionExpired(Context context){
        boolean listStale = isListStale(context);
        return isUserRecent(context) || listStale;
    }

    /**
     * When neither timestamp is stored, both read 0, and 0 >= 0 gives true.
     */
    public static boolean isUserRecent(Context context){
        SharedPreferences preferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
        long lastListTime = getLatestListEventsTimestamp(context);

        long userTime = preferences.getLong("LATEST_USER", 0);

        return userTime >= lastListTime;
    }

    /**
     * Stale at 600000 ms (ten minutes) or more; a list fetched 9 minutes ago gives 540000 and is
     * fresh. A missing list time reads 0, which makes the elapsed time the whole current time, so
     * the list counts as stale. A zero or negative elapsed time also counts as stale.
     */
    public static boolean isListStale(Context context){
        long elapsed = getElapsedListTime(context);
        return elapsed <= 0 || elapsed >= 10*60*1000;
    }

    /**
     * Uses the same test with a six-hour limit of 21600000 ms, except that an elapsed time of
     * exactly 0 counts as fresh here.
     */
    public static boolean isListStaleLong(Context context){
        long elapsed = getElapsedListTime(context);
        return elapsed < 0 || elapsed >= 6*60*60*1000;
    }

    private static long getElapsedListTime(Context context){
        long startOfList = getLatestListEventsTimestamp(context);
        long currentTime = DateTimeUtilities.getCurrentTimestampMilliseconds();
        return currentTime - startOfList;
    }

    public static long getLatestListEventsTimestamp(Context context){
        SharedPreferences preferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
        return preferences.getLong("LATEST_LIST_EVENTS_AND_FILTERS", 0);
    }

    public static void resetListEventsTimestamp(Context context){
        clearPreference("LATEST_LIST_EVENTS_AND_FILTERS", context);
    }

    /**
     * Writes the flag synchronously. A null context, or no preferences object, makes the call do
     * nothing.
     */
    public static void setDownloadListComplete(boolean isComplete, Context context){
        if(context != null && !"DOWNLOAD_LIST_COMPLETE".isEmpty()){
            SharedPreferences preferences = getAppPreferences(context);
            if(preferences != null){
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("DOWNLOAD_LIST_COMPLETE", isComplete);
                editor.commit();
            }
        }
    }

    /**
     * False when the key is absent, the context is null, or no preferences are available.
     */
    public static boolean isDownloadListComplete(Context context){
        boolean isComplete = false;
        if(context != null && !"DOWNLOAD_LIST_COMPLETE".isEmpty()){
            SharedPreferences preferences = getAppPreferences(context);
            if(preferences != null && preferences.contains("DOWNLOAD_LIST_COMPLETE")){
                isComplete = preferences.getBoolean("DOWNLOAD_LIST_COMPLETE", false);
            }
        }
        return isComplete;
    }

    public static void clearDownloadListComplete(Context context){
        if(context != null && !"DOWNLOAD_LIST_COMPLETE".isEmpty()){
            SharedPreferences preferences = getAppPreferences(context);
            if(preferences != null && preferences.contains("DOWNLOAD_LIST_COMPLETE")){
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("DOWNLOAD_LIST_COMPLETE");
                editor.commit();
            }
        }
    }

    /**
     * Outdated when no code is stored (0) or the stored code is below the installed versionCode.
     * For example, stored 4 with installed 5 is outdated, while stored 5 with installed 5 is not.
     * A failed package lookup leaves the result false.
     */
    private static boolean isVersionOutdated(Context context){
        boolean isOutdated = false;

        if(context != null && !"APP_VERSION_CODE".isEmpty()){
            try {
                SharedPreferences preferences = getAppPreferences(context);
                if(preferences != null){
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    int currentVersion = pInfo.versionCode;
                    int oldVersion = preferences.getInt("APP_VERSION_CODE", 0);
                    isOutdated = true;
                    if(oldVersion > 0){
                        if(oldVersion >= currentVersion){
                            isOutdated = false;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        return isOutdated;
    }

    /**
     * Returns 0 when no code is stored, which checkAppUpgrade treats as a fresh install.
     */
    private static int getStoredVersionCode(Context context){
        int currentVersion = 0;
        if(context != null && !"APP_VERSION_CODE".isEmpty()){
            SharedPreferences preferences = getAppPreferences(context);
            if(preferences != null){
                currentVersion = preferences.getInt("APP_VERSION_CODE", 0);
            }
        }
        return currentVersion;
    }

    /**
     * Uses apply, which writes asynchronously, unlike the commit calls elsewhere in this class.
     */
    private static void storeVersionCode(Context context){
        if(context != null && !"APP_VERSION_CODE".isEmpty()){
            try {
                SharedPreferences preferences = getAppPreferences(context);
                if(preferences != null){
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    int currentVersion = pInfo.versionCode;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("APP_VERSION_CODE", currentVersion);
                    editor.apply();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The latest list is cleared only when a helper was obtained.
     */
    private static void resetDatabaseOnUpgrade(Context context){
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        if(databaseHelper != null){
            databaseHelper.resetOnUpgrade();
            OpenHelperManager.releaseHelper();
            EventUtils.clearLatestList(context);
        }
    }

    /**
     * The previous version must be read before storeVersionCode overwrites it. The code is stored
     * last, so a later call sees the version as current and skips the reset.
     */
    public static void checkAppUpgrade(Context context){
         if(isVersionOutdated(context)) {
             resetDatabaseOnUpgrade(context);

             int previousVersion = getStoredVersionCode(context);
             // Only a stored code from 1 to 112 tries migration; a fresh install (0) skips it. The
             // copy happens only when READ_PHONE_STATE is granted and legacy JSON exists.
             if(previousVersion > 0 && previousVersion < 113){
                 //migrate legacy user, if necessary
                 if (com.fastaccess.permission.base.PermissionHelper.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)
                         && UserManager.loadLegacyUserJson(context) != null){
                     // Loads the legacy JSON a second time and passes it to saveUser, which parses
                     // it and writes it to the current store.
                     UserManager.saveUser(UserManager.loadLegacyUserJson(context), context);
                 }
             }


             storeVersionCode(context);
         }
    }
}
