/*
 * Wraps the ORMLite DatabaseHelper for reserved events and reservations, plus two helpers that
 * need no database. Each database method gets the helper from OpenHelperManager, makes one call
 * and releases the helper. Every write ends by storing the current time under
 * RESERVATION_DB_UPDATED_RECENTLY.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;

import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.ReservedEvent;
import com.renvilia.spotlime.model.Seat;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.List;

import org.joda.time.DateTime;

public class ReservationDatabase extends PreferenceStore {

    /**
     * Each getHelper call in this class is matched by one releaseHelper, keeping
     * OpenHelperManager's usage count balanced.
     */
    public static List<ReservedEvent> getReservedEvents(Context context) {
        DatabaseHelper dbHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);
        List<ReservedEvent> events = dbHelper.getListReservedEvent();
        OpenHelperManager.releaseHelper();
        return events;
    }

    public static ReservedEvent getReservedEvent2(long id, Context context) {
        DatabaseHelper dbHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);
        ReservedEvent event = dbHelper.getReservedEvent(id);
        OpenHelperManager.releaseHelper();
        return event;
    }

    public static Reservation getReservation2(long id, Context context) {
        DatabaseHelper dbHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);
        Reservation res = dbHelper.getReservation(id);
        OpenHelperManager.releaseHelper();
        return res;
    }

    /**
     * True only when the start time minus one hour is still after now. For a start at 20:00 and
     * now at 19:30, the cutoff 19:00 is not after now, so the result is false. A null event also
     * gives false.
     */
    public static boolean isEventNotExpired(Event event) {
        boolean isnotexpired = false;
        if (event != null) {
            DateTime startDate;
            DateTime now = DateTimeUtilities.getCurrentDateTime();
            startDate = event.getEventStartDate().minusHours(1);
            if (startDate.isAfter(now)) {
                isnotexpired = true;
            } else {
                isnotexpired = false;
            }
        }
        return isnotexpired;
    }


    // Add a single reservation to database
    public static void addReservation(Event event, Reservation reservation, boolean pending, Context context) {
        // Skipped without any effect if any argument is null.
        if (event != null && reservation != null && context != null) {
            DatabaseHelper dbHelper =
                    OpenHelperManager.getHelper(context, DatabaseHelper.class);
            dbHelper.addSingleReservation(event, reservation, pending);
            OpenHelperManager.releaseHelper();
            notifyReservationsUpdated(context);
        }
    }

    // Update a single reservation in database
    public static void updatePendingReservation2(long id, boolean pending, Context context) {
        if (context != null) {
            DatabaseHelper dbHelper =
                    OpenHelperManager.getHelper(context, DatabaseHelper.class);
            dbHelper.updatePendingReservation(id, pending);
            OpenHelperManager.releaseHelper();
            notifyReservationsUpdated(context);
        }
    }

    // Remove the list of reservations from database
    private static void clearReservedEvents(Context context) {
        DatabaseHelper dbHelper =
                OpenHelperManager.getHelper(context, DatabaseHelper.class);
        dbHelper.deleteListReservedEvents();
        OpenHelperManager.releaseHelper();
        notifyReservationsUpdated(context);
    }

    // Insert a list of reservations into database
    private static void insertReservedEvents(ReservedEvent[] reservededEvents, Context context) {
        // Repeats the caller's check, so an empty array never reaches addListReservedEvents.
        if (reservededEvents != null && reservededEvents.length > 0) {
            DatabaseHelper dbHelper =
                    OpenHelperManager.getHelper(context, DatabaseHelper.class);
            dbHelper.addListReservedEvents(reservededEvents);
            OpenHelperManager.releaseHelper();
            notifyReservationsUpdated(context);
        }
    }

    // Notify database update
    private static void notifyReservationsUpdated(Context context) {
        // The same key is used for every kind of change, so a reader learns only when the last
        // change happened, not what it was.
        storeCurrentTimestamp("RESERVATION_DB_UPDATED_RECENTLY", context);
    }


    // Computes the number of active reservations
    public static long countActiveReservations(Context context) {
        // Stays 0 when context is null.
        long result = 0;
        if (context != null) {
            DatabaseHelper dbHelper =
                    OpenHelperManager.getHelper(context, DatabaseHelper.class);
            result = dbHelper.getNumberOfReservationsNotExpired();
            OpenHelperManager.releaseHelper();
        }
        return result;
    }

	// Replace current reservations in database
    public static void replaceReservedEvents(ReservedEvent[] reservededEvents, Context context) {
        // Clears first, then inserts, then stamps LATEST_LIST_RESERVATIONS. The update timestamp
        // is written by the clear, by the insert when there is one, and once more at the end. A
        // null or empty array leaves the table empty.
        if (context != null) {
            clearReservedEvents(context);
            if (reservededEvents != null && reservededEvents.length > 0) {
                insertReservedEvents(reservededEvents, context);
            }
            storeCurrentTimestamp("LATEST_LIST_RESERVATIONS", context);
            notifyReservationsUpdated(context);
        }
    }

	// Remove a single reservation from database
    public static void removeReservation(ReservedEvent reservedEvent, Context context) {
        if (context != null && reservedEvent != null) {
            DatabaseHelper dbHelper =
                    OpenHelperManager.getHelper(context, DatabaseHelper.class);
            dbHelper.deleteSingleReservation(reservedEvent);
            OpenHelperManager.releaseHelper();
            notifyReservationsUpdated(context);
        }
    }


	// Get current seat
    public static Seat getSeat(Event event, Reservation reservation) {
        // The reservation's own seat takes precedence; otherwise the event's seats are used, or
        // null if both are missing.
        return reservation!=null && reservation.getSeat()!=null ? reservation.getSeat()
                : event!=null && event.getSeats()!=null ? event.getSeats()
                : null;
    }

}
