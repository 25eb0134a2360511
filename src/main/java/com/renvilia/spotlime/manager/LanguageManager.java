/*
 * Removes the saved LANGUAGE_CODE preference through the inherited removePreferenceIfExists
 * helper.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;

public class LanguageManager extends PreferenceStore {
    public static void resetLanguage(Context context){
        removePreferenceIfExists("LANGUAGE_CODE", context);
    }
}
