/*
 * Persists network requests through the ORMLite database helper so they can be queued as pending,
 * listed and deleted later. Each method gets the helper, makes one call and releases it. A null
 * context skips everything, and getPendingRequests then returns null.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;

import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.model.NetworkRequest;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.List;

public class NetworkRequestStore {

    public static void saveRequest(boolean isPending, NetworkRequest request, Context context){
        if (context != null) {
            // A new NetworkRequest is built from the given one's id, action, data and
            // null-response flag, with only the pending flag taken from the argument.
            NetworkRequest toSave = new NetworkRequest(request.getId(), request.getAction(), request.getData(), isPending, request.isNullResponseCorrect());
            DatabaseHelper helper = (DatabaseHelper) OpenHelperManager.getHelper(context, DatabaseHelper.class);
            if (helper != null) {
                helper.createOrUpdateNetworkRequest(toSave);
            }
            // Release runs even when getHelper returned null, keeping each get paired with a
            // release.
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Queuing is saving with the pending flag set to true.
     */
    public static void queueRequest(NetworkRequest request, Context context) {
        saveRequest(true, request, context);
    }

    public static List<NetworkRequest> getPendingRequests(Context context) {
        List<NetworkRequest> result = null;
        if (context != null) {
            DatabaseHelper helper = (DatabaseHelper) OpenHelperManager.getHelper(context, DatabaseHelper.class);
            result = helper != null ? helper.getPendingNetworkRequests() : null;
            OpenHelperManager.releaseHelper();
        }
        return result;
    }

    public static void deleteRequest(NetworkRequest request, Context context) {
        if (context != null) {
            DatabaseHelper helper = (DatabaseHelper) OpenHelperManager.getHelper(context, DatabaseHelper.class);
            if (helper != null) {
                helper.deletePendingRequest(request);
            }
            OpenHelperManager.releaseHelper();
        }
    }
}
