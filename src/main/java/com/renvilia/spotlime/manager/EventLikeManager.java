/*
 * Static helpers that store, query and prune a user's like records for events in the ORMLite
 * database. Every method takes the shared DatabaseHelper from OpenHelperManager, makes one
 * database call and then calls releaseHelper, so each get is paired with a release. Lookups answer
 * false instead of failing when the event or the helper is null.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;

import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.LikeEvent;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.joda.time.DateTime;

/**
 * Saves all information related to a user's like for an {@link Event} and other related utility methods.
 */
public class EventLikeManager extends PreferenceStore {
    /**
     * Checks if a given {@link Event} has been already liked by the user.
     */
    public static boolean isEventLiked(final Event event, final Context context){
        // A null event answers false without opening the database helper.
        if(event != null){
            final DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            // With no helper the answer is false, as if the event had never been liked.
            final boolean isEventLiked = databaseHelper != null ? databaseHelper.isEventAlreadyLiked(event.getEventId()) : false;
            // The result is read before the release, so the helper is not used after it is given
            // back.
            OpenHelperManager.releaseHelper();
            return isEventLiked;
        }

        return false;
    }

    /**
     * Builds a LikeEvent from the event id, the like flag and the current time, and stores it
     * through the helper.
     */
    public static void saveEventLike(final Event event, final boolean like, final Context context){
        // A null event does nothing and never opens the helper.
        if(event != null){
            final LikeEvent likeEvent = new LikeEvent(event.getEventId(), like, DateTimeUtilities.getCurrentDateTime());
            final DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            if(databaseHelper != null){
                databaseHelper.addLikeEvent(likeEvent);
            }
            // The release runs even when the helper was null, keeping the get and release calls
            // paired.
            OpenHelperManager.releaseHelper();
        }
    }

    public static void deleteOldLikes(final Context context){
        // The cutoff is seven days before the current time, e.g. 10th at 12:00 gives the 3rd at
        // 12:00.
        final DateTime weekAgo = DateTimeUtilities.getCurrentDateTime().minusDays(7);
        final DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        if(databaseHelper != null){
            databaseHelper.deleteOldLikeEvent(weekAgo);
        }
        OpenHelperManager.releaseHelper();
    }

    public static void deleteSocialProfiles(final Context context){
        // Clears the stored event social profile lists through the helper, then releases it.
        OpenHelperManager.getHelper(context, DatabaseHelper.class).deleteListEventSocialProfile();
        OpenHelperManager.releaseHelper();
    }
}
