/*
 * Stores per-filter selected flags in the "Apps_setting" preferences, along with a count of
 * selected filters and a derived "filter_enable" flag. saveFilterSelected writes only when a flag
 * really changes, so the count moves by one per real change and stays in step with the flags. The
 * enabled flag is true after a change that leaves the count positive and false after one that
 * leaves it at zero or below. The remaining methods save or delete filter records through the
 * ORMLite helper and classify a ClientFilter by its first criterion that is set.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.filter.Filter;
import com.renvilia.spotlime.model.ClientFilter;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Saves all information related to a user's filter for an {@link com.renvilia.spotlime.filter.Filter} and other related utility methods.
 */
public class FilterManager extends PreferenceStore {
    /**
     * E.g. selecting A moves the count from 0 to 1 and enables filtering; selecting A again does
     * nothing; deselecting A moves it from 1 to 0 and disables filtering.
     */
    public static void saveFilterSelected(final Filter filter, final boolean enabled, final Context context) {
        // Skipping unchanged states keeps repeated calls from counting the same filter twice.
        if (FilterManager.isFilterSelected(filter, context) != enabled){
            Log.d("FilterManager","Update filter in memory");
            SharedPreferences pref = context.getSharedPreferences("Apps_setting", 0); // 0 - for private mode
            final String filterKey = filter.getKey();

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(filterKey, enabled);
            // commit writes synchronously, so the flag is saved before the count changes.
            editor.commit();

            final boolean toIncrement = enabled;

            if (toIncrement) {
                incrementSelectedCount(context);
            } else {
                decrementSelectedCount(context);
            }
        }
    }

    public static boolean isFilterSelected(final Filter filter, final Context context) {
        final SharedPreferences pref = context.getSharedPreferences("Apps_setting", 0);
        // A filter never saved reads as not selected.
        return pref.getBoolean(filter.getKey(), false);
    }

    private static void incrementSelectedCount(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences("Apps_setting", 0);
        // A missing count starts at 0.
        int value = pref.getInt("number_of_filters_selected", 0);
        value++;

        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt("number_of_filters_selected", value);
        editor.commit();

        // Only a positive result enables filtering; a count stored as -2 becomes -1 and leaves the
        // flag untouched.
        if (value > 0) {
            saveFilterEnabled(true, context);
        }
    }

    private static void decrementSelectedCount(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences("Apps_setting", 0);
        int value = pref.getInt("number_of_filters_selected", 0);
        value--;

        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt("number_of_filters_selected", value);
        editor.commit();

        // Zero and negative counts both disable filtering; e.g. 0 becomes -1, which is stored and
        // disables it.
        if (value > 0) {
            saveFilterEnabled(true, context);
        } else if (value == 0) {
            saveFilterEnabled(false, context);
        } else {
            saveFilterEnabled(false, context);
        }
    }

    private static void saveFilterEnabled(final boolean enabled, final Context context) {
        final SharedPreferences pref = context.getSharedPreferences("Apps_setting", 0);
        final SharedPreferences.Editor editor = pref.edit();
        // The single flag that isFilterEnabled reads.
        editor.putBoolean("filter_enable", enabled);
        editor.commit();
    }

    public static boolean isFilterEnabled(final Context context) {
        // A null context reads as disabled.
        if (context != null) {
            final SharedPreferences pref = context.getSharedPreferences("Apps_setting", 0);
            return pref.getBoolean("filter_enable", false);
        }

        return false;
    }

    /**
     * Clears the stored filters through the helper, then releases it.
     */
    public static void deleteFilters2(final Context context) {
        final DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        databaseHelper.deleteFilters();
        OpenHelperManager.releaseHelper();
    }

    public static void saveFilters(final ClientFilter[] filters, final Context context) {
        final DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        // Adds the given filters through the helper before it is released.
        databaseHelper.addListFilters(filters);
        OpenHelperManager.releaseHelper();
    }

    /**
     * Checks run in a fixed order and the first match wins: event category name, venue category
     * name, offset, weekend type, then start and end dates together. E.g. a filter with both an
     * offset and a weekend type is OFFSET, and one with only a start date gives null.
     */
    public static ClientFilter.Type getFilterType(final ClientFilter filter){
        if(filter.getCategoriesOfEvent() != null && filter.getCategoriesOfEvent().getName() != null){
            return ClientFilter.Type.EVENT_CATEGORY;
        }else if(filter.getCategoriesOfVenue() != null && filter.getCategoriesOfVenue().getName() != null){
            return ClientFilter.Type.VENUE_CATEGORY;
        }else if(filter.getOffset() != null){
            return ClientFilter.Type.OFFSET;
        }else if(filter.getWeekendType() != null){
            return ClientFilter.Type.WEEKEND;
        }else if(filter.getStartDateTime() != null && filter.getEndDateTime() != null){
            return  ClientFilter.Type.DATE_RANGE;
        }else {
            return null;
        }
    }

}
