/*
 * Static helpers around one private SharedPreferences file named by APPS_PREFERENCE: typed reads
 * with defaults, typed writes, existence checks and removal. A null context or a null or empty key
 * turns every method into a no-op that returns the default, false or nothing. Writes go through
 * commit(), so they are stored before the call returns. The WithTimestamp variants can also save
 * the current time in milliseconds under a companion key built by appending
 * TIMESTAMP_DEFAULT_POSTFIX to the key.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.renvilia.spotlime.utils.DateTimeUtilities;

@SuppressWarnings("UnusedReturnValue")
public class PreferenceStore {
    /**
     * Appended to a key to form its companion timestamp key, so key X gets
     * XTIMESTAMP_DEFAULT_POSTFIX.
     */
    private static final String TIMESTAMP_DEFAULT_POSTFIX = "TIMESTAMP_DEFAULT_POSTFIX";
    private static final String APPS_PREFERENCE = "Apps_setting";


    //SharedPreference di App
    public static SharedPreferences getAppPreferences(Context context) {
        // Null for a null context, which is why each caller checks the result before use.
        return context != null ? context.getSharedPreferences(APPS_PREFERENCE, Context.MODE_PRIVATE) : null;
    }

    //Legge Valore numerico Long da preferenze
    protected static long getLongPreference(String key, long defValue, Context context) {

        long value = defValue;

        if (context == null || isBlank(key)) return value;

        SharedPreferences sharedPreference = getAppPreferences(context);

        if (sharedPreference != null) {
            // If the key holds a value of another type, SharedPreferences.getLong throws
            // ClassCastException instead of returning defValue.
            value = sharedPreference.getLong(key, defValue);
        }//end if

        return value;
    }

    //Salva Valore numerico Long da preferenze
    protected static void setLongPreference(String key, long value, Context context) {
        // Writes the value without a companion timestamp.
        setLongPreferenceWithTimestamp(key, value, false, context);
    }//end setLongPreference


    //Salva Valore numerico Long da preferenze
    protected static void setLongPreferenceWithTimestamp(String key, long value, boolean storeTimestamp, Context context) {
        if (context == null || isBlank(key)) {
            return;
        }

        SharedPreferences sharedPreference = getAppPreferences(context);

        if (sharedPreference != null) {
            Editor editor = sharedPreference.edit();

            editor.putLong(key, value);
            // Value and timestamp share one editor, so the single commit stores both together.
            if (storeTimestamp) editor.putLong(getTimestampKey(key), getCurrentTimestamp());
            editor.commit();

        }//end if

    }//end setLongPreferenceWithTimestamp

    //Cancella Valore da preferenze
    protected static void clearPreference(String key, Context context) {
        // clearPreference and deletePreference both delegate to removePreference, as hasPreference
        // and isPreferenceSet both delegate to checkPreferenceExists.
        removePreference(key, context);
    }//end clearPreference

    //Verifica presenza Valore in preferenze
    protected static boolean hasPreference(String key, Context context) {
        return checkPreferenceExists(key, context);
    }//end hasPreference

    //Salva Valore String in preferenze
    protected static void setStringPreference(String key, String value, Context context) {
        setStringPreferenceWithTimestamp(key, value, false, context);
    }//end setStringPreference


    //Salva Valore String in preferenze
    protected static void setStringPreferenceWithTimestamp(String key, String value, boolean storeTimestamp, Context context) {
        if (context == null || isBlank(key)) {
            return;
        }

        SharedPreferences sharedPreference = getAppPreferences(context);

        if (sharedPreference != null) {
            Editor editor = sharedPreference.edit();

            editor.putString(key, value);
            if (storeTimestamp) editor.putLong(getTimestampKey(key), getCurrentTimestamp());
            editor.commit();

        }//end if

    }//end setStringPreferenceWithTimestamp

    //Verifica presenza Valore in preferenze
    protected static boolean isPreferenceSet(String key, Context context) {
        return checkPreferenceExists(key, context);
    }//end isPreferenceSet


    //Legge Valore boolean da preferenze
    protected static boolean getBooleanPreference(String key, boolean defaultValue, Context context) {

        boolean value = defaultValue;

        if (context == null || isBlank(key)) return value;

        SharedPreferences sharedPreference = getAppPreferences(context);

        if (sharedPreference != null) {
            // getBoolean throws ClassCastException when the key holds a non-boolean value.
            value = sharedPreference.getBoolean(key, defaultValue);
        }//end if

        return value;
    }//end getBooleanPreference

    protected static void setBooleanPreference(String key, boolean value, Context context) {
        setBooleanPreferenceWithTimestamp(key, value, false, context);
    }


    protected static void setBooleanPreferenceWithTimestamp(String key, boolean value, boolean storeTimestamp, Context context) {
        if (context == null || isBlank(key)) {
            return;
        }

        SharedPreferences sharedPreference = getAppPreferences(context);

        if (sharedPreference != null) {
            Editor editor = sharedPreference.edit();
            editor.putBoolean(key, value);
            if (storeTimestamp) editor.putLong(getTimestampKey(key), getCurrentTimestamp());
            editor.commit();
        }//end if

    }//end setBooleanPreferenceWithTimestamp


    protected static void deletePreference(String key, Context context) {
        removePreference(key, context);
    }//end deletePreference

    //Verifica presenza Valore in preferenze
    protected static boolean checkPreferenceExists(String key, Context context) {
        boolean exists = false;

        if (context == null || isBlank(key)) return false;

        SharedPreferences sharedPreference = getAppPreferences(context);
        if (sharedPreference != null) {
            if (sharedPreference.contains(key)) exists = true;
        }//end if

        return exists;
    }//end checkPreferenceExists


    //Cancella qualsiasi tipo di valore da preferenze, dato la chiave
    protected static void removePreference(String key, Context context) {
        if (context == null || isBlank(key)) {
            return;
        }

        SharedPreferences sharedPreference = getAppPreferences(context);

        if (sharedPreference != null) {
            Editor editor = sharedPreference.edit();
            editor.remove(key);
            editor.commit();
        }//end if

    }//end removePreference


    /**
     * Stores the current time in milliseconds under the key itself, not under the postfixed key
     * used by the timestamp variants.
     */
    protected static void storeCurrentTimestamp(String key, Context context) {

        if (context == null || key == null || key.isEmpty()) return;

        long currentTimestamp = DateTimeUtilities.getCurrentTimestampMilliseconds();
        SharedPreferences sharedPreference = getAppPreferences(context);

        if (sharedPreference != null) {
            Editor editor = sharedPreference.edit();
            editor.putLong(key, currentTimestamp);
            editor.commit();
        }


    }//end storeCurrentTimestamp

    protected static void removePreferenceIfExists(String key, Context context) {

        if (context == null || key == null || key.isEmpty()) return;

        SharedPreferences sharedPreference = getAppPreferences(context);

        if (sharedPreference != null) {
            // The contains() check means nothing is committed when the key is absent, unlike
            // removePreference, which always commits.
            if (sharedPreference.contains(key)) {
                Editor editor = sharedPreference.edit();
                editor.remove(key);
                editor.commit();
            }//end if
        }//end if

    }


    private static boolean isBlank(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Null for a blank key; every caller in this class has already rejected blank keys before
     * reaching here.
     */
    private static String getTimestampKey(String key) {
        return isBlank(key) ? null : key.concat(TIMESTAMP_DEFAULT_POSTFIX);
    }

    /**
     * Uses the same millisecond clock as storeCurrentTimestamp, so both kinds of timestamp compare
     * directly.
     */
    protected static long getCurrentTimestamp() {
        return DateTimeUtilities.getCurrentTimestampMilliseconds();
    }//end getCurrentTimestamp

}
