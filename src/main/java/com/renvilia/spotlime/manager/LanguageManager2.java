package com.renvilia.spotlime.manager;

import android.app.Activity;
import android.content.Context;

import com.renvilia.spotlime.model.Locality;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Manager to handle the application language, both by getting
 * the default language from the device or explicitly setting by the user
 */

public class LanguageManager2 extends PreferenceStore {
    /**
     * The only codes setLanguage accepts.
     */
    private static final List<String> supportedLanguages = createSupportedLanguages();

    private static void saveLanguage(String languageCode, Context context) {
        setStringPreference("LANGUAGE_CODE", languageCode, context);
    }

    public static boolean hasSavedLanguage(Context context) {
        return isPreferenceSet("LANGUAGE_CODE", context);
    }

    /**
     * Any code not in supportedLanguages, and any call with a null activity, is replaced by
     * "en_EN" before it is applied and saved.
     */
    public static void setLanguage(String language, Activity activity) {
        if (activity == null || !isBlank(language))
            language = "en_EN";

        applyLocale(language, activity);
        saveLanguage(language, activity);
    }

    // This method gets current language using Locale.getDefault
    // and ignoring whatever set by setLanguage
    public static String getCurrentLanguage(Context context) {
        // Returns only the language part, e.g. "it" for an Italian default, not the "it_IT" form
        // that is saved.
        return Locale.getDefault().getLanguage();
    }

    private static void applyLocale(String language, Activity activity) {
        // No-op: the locale is not changed
    }

    /**
     * True only for a non-null, non-empty code present in supportedLanguages.
     */
    private static boolean isBlank(String language) {
        return language != null && !language.isEmpty() && supportedLanguages.contains(language);
    }

    private static List<String> createSupportedLanguages() {
        List<String> supported = new ArrayList<>();
        supported.add("en_EN");
        supported.add("it_IT");
        return supported;
    }

    /**
     * Uses the locality's default language when it is set, otherwise "en_EN". Unsupported codes
     * still fall back in setLanguage.
     */
    public static void setLanguageFromLocality(Locality selectedLocality, Activity activity) {
        String languageToSet = activity != null && selectedLocality != null
                && selectedLocality.getDefaultLanguage() != null && !selectedLocality.getDefaultLanguage().isEmpty()
                ? selectedLocality.getDefaultLanguage() : "en_EN";
        setLanguage(languageToSet, activity);
    }
}
