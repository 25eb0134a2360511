/*
 * Keeps the user's chosen locality as an id in preferences, and reads and writes locality rows
 * through the ORMLite database helper. Each database method gets the helper from
 * OpenHelperManager, makes one call and releases it. With a null context they do nothing,
 * returning null or 0. Selecting a locality saves its id and marks it in the database; reading the
 * selection loads the row whose saved id is positive. replaceLocalities swaps the whole stored set
 * and reports whether the set of ids changed.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.renvilia.R;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.model.Locality;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Manager to handle the locality data and persist the user's selected locality
 */

public class LocalityManager extends PreferenceStore {

    /**
     * Returns 0 when no id has been saved; getSelectedLocality treats 0 as no selection.
     */
    private static long getSavedLocalityId(Context context) {
        return getLongPreference("DEAFULT_LOCALITY_ID", 0L, context);
    }

    private static void saveLocalityId(long dataImportId, Context context) {
        setLongPreference("DEAFULT_LOCALITY_ID", dataImportId, context);
    }

    /**
     * A null locality changes nothing; otherwise the id is written to preferences first and then
     * the database row is updated.
     */
    public static void saveSelectedLocality(Locality locality, Context context) {
        long selectedLocalityId = locality !=null ? locality.getLocalityId() : 0;

        if (locality != null) {
            saveLocalityId(selectedLocalityId, context);
            updateSelectedLocality2(locality, context);
        }
    }

    public static boolean hasSavedLocality(Context context) {
        return hasPreference("DEAFULT_LOCALITY_ID", context);
    }

    public static void clearSavedLocality(Context context) {
        clearPreference("DEAFULT_LOCALITY_ID", context);
    }

    private static void updateSelectedLocality2(Locality locality, Context context) {
        if (context != null) {
            // Each getHelper is paired with releaseHelper so the helper's usage count returns to
            // where it was.
            DatabaseHelper helper = (DatabaseHelper) OpenHelperManager.getHelper(context, DatabaseHelper.class);
            helper.updateSelectedLocality(locality);
            OpenHelperManager.releaseHelper();
        }

    }

    public static long getLocalityCount(Context context) {
        long count = 0;
        if (context != null) {
            DatabaseHelper helper = (DatabaseHelper) OpenHelperManager.getHelper(context, DatabaseHelper.class);
            count = helper.getNumberOfLocality();
            OpenHelperManager.releaseHelper();
        }
        return count;
    }

    /**
     * True only for two or more stored rows; a null context counts as 0.
     */
    public static boolean hasMultipleLocalities(Context context) {
        long count = getLocalityCount(context);
        return count > 1;
    }

    private static void addLocalities(Locality[] localities, Context context) {
        if (localities != null && context != null) {
            DatabaseHelper helper = (DatabaseHelper) OpenHelperManager.getHelper(context, DatabaseHelper.class);
            helper.addListLocality(localities);
            OpenHelperManager.releaseHelper();
        }
    }

    private static List<Locality> getLocalities(Context context) {
        List<Locality> result = null;
        if (context != null) {
            DatabaseHelper helper = (DatabaseHelper) OpenHelperManager.getHelper(context, DatabaseHelper.class);
            result = helper.getListLocality();
            OpenHelperManager.releaseHelper();
        }

        return result;
    }

    /**
     * Needs both a saved preference and an id above 0; a saved 0, or an id with no matching row,
     * gives null.
     */
    public static Locality getSelectedLocality(Context context) {
        Locality selectedLocality = null;

        if (context != null && hasSavedLocality(context)) {
            long id = getSavedLocalityId(context);
            if (id > 0)
                selectedLocality = findLocality(id, context);
        }
        return selectedLocality;
    }

    public static List<Locality> getAllLocalities(Context context) {
        return getLocalities(context);
    }

    private static Locality findLocality(long localityId, Context context) {
        Locality resultLocality = null;
        if (context != null) {
            DatabaseHelper helper = (DatabaseHelper) OpenHelperManager.getHelper(context, DatabaseHelper.class);
            resultLocality = helper.getLocality(localityId);
            OpenHelperManager.releaseHelper();
        }
        return resultLocality;
    }

    private static void deleteAllLocalities(Context context) {
        if (context != null) {
            DatabaseHelper helper = (DatabaseHelper) OpenHelperManager.getHelper(context, DatabaseHelper.class);
            helper.deleteLocality();
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * The old list is read before the delete and the new one after the insert, so both snapshots
     * come from the database. A null array leaves the table empty. The result is hasChanged
     * applied to the two snapshots.
     */
    public static boolean replaceLocalities(Locality[] localities, Context context) {
        List<Locality> currentLocalities = getLocalities(context);
        deleteAllLocalities(context);

        addLocalities(localities, context);
        List<Locality> newLocalities = getLocalities(context);

        return hasChanged(currentLocalities, newLocalities);
    }

    /**
     * Compares ids by membership: [1,2] against [2,1] is unchanged, [1,2] against [1,3] is
     * changed, and different sizes are always changed. Two null lists are unchanged, while a null
     * old list with a non-null new one is changed. An empty old list gives null ids, which with
     * equal sizes means the new list is empty too, so the result is false.
     */
    private static boolean hasChanged(List<Locality> currentLocalities, List<Locality> newLocalities) {
        boolean result = true;
        if (currentLocalities != null) {
            if (newLocalities != null && currentLocalities.size() == newLocalities.size()) {
                List<Long> currentIds = extractIds(currentLocalities);
                List<Long> newIds = extractIds(newLocalities);

                if (currentIds == null || (currentIds.containsAll(newIds) && newIds.containsAll(currentIds)))
                    result = false;
            }
        }
        else if (newLocalities == null){
            result = false;
        }
        return result;
    }

    /**
     * Two nulls match, and a single null does not; otherwise only the ids are compared.
     */
    public static boolean isSameLocality(Locality locality1, Locality locality2) {
        boolean result = false;

        if (locality1 != null) {
            if (locality2 != null) {
                if (locality1.getLocalityId() == locality2.getLocalityId())
                    result = true;
            }
        }
        else if (locality2 == null) {
            result = true;
        }
        return result;
    }

    /**
     * Returns null, not an empty list, for a null or empty input.
     */
    private static List<Long> extractIds(List<Locality> localities) {
        List<Long> ids = null;

        if (localities != null && localities.size() > 0) {
            ids = new ArrayList<>();

            for (int index = 0, size = localities.size(); index < size; index++) {
                Locality locality = localities.get(index);
                ids.add(locality.getLocalityId());
            }
        }
        return ids;
    }

    public static String getScopriTitle(Locality locality, Context context) {
        String resultText = null;

        if (locality != null && context != null) {
            String format = context.getResources().getString(R.string.drawer_label_scopri_town);
            // Locale.ITALY fixes the formatting rules regardless of the device locale, and the
            // locality name is the single format argument.
            resultText = String.format(Locale.ITALY, format, locality.getName());
        }
        return resultText;
    }

    public static LatLng getSelectedLatLng(Context context) {
        LatLng latLng = null;

        if (context != null) {
            Locality selectedLocality = getSelectedLocality(context);
            if (selectedLocality != null)
                latLng = toLatLng(selectedLocality);
        }

        return latLng;
    }


    /**
     * Returns null for a null locality or when both coordinates are 0.
     */
    public static LatLng toLatLng(Locality locality) {
        LatLng latLng = null;

        if (hasCoordinates(locality)) {
            double lat = locality.getLatitude();
            double lng = locality.getLongitude();
            latLng = new LatLng(lat, lng);
        }

        return latLng;
    }

    private static boolean hasCoordinates(Locality locality) {
        // A locality at latitude 0 and longitude 0 counts as having no coordinates; either value
        // being non-zero is enough.
        return locality != null && (locality.getLatitude() != 0 || locality.getLongitude() != 0);
    }

}
