/*
 * Keeps the local list of spotcoin accruals and the running spotcoin total. Server accruals arrive
 * as SpotcointPocket arrays, are converted to SpotcoinLightPocket rows, and then take the place of
 * the stored list through DatabaseHelper. Coins earned locally from an event are stored as one row
 * and, unless pending, are added at once to the NUMBER_OF_SPOTCOIN counter in Apps_setting.
 * Pending rows for a reservation are settled later by updatePendingSpotcoins. Each database access
 * gets the ORMLite helper and releases it when done.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.SpotcoinLightPocket;
import com.renvilia.spotlime.model.SpotcointPocket;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SpotcoinManager extends PreferenceStore {

    /**
     * Calls deleteListSpotcoin, which takes no arguments; the pockets array only decides whether
     * the call runs, so a null or empty array leaves the table untouched.
     */
    private static void deleteSpotcoins(SpotcoinLightPocket[] pockets, Context context) {
        if (pockets != null && pockets.length > 0) {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            databaseHelper.deleteListSpotcoin();
            OpenHelperManager.releaseHelper();
        }
    }

    private static void addSpotcoins(SpotcoinLightPocket[] pockets, Context context) {
        if (pockets != null && pockets.length > 0) {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            databaseHelper.addListSpotcoin(pockets);
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Stores one pocket. A non-pending pocket's coins are added to the counter straight away; a
     * pending pocket's coins are counted later, when updatePendingSpotcoins clears its flag.
     */
    private static void addPocket(SpotcoinLightPocket spotcoinLightPocket, Context context){
        if(spotcoinLightPocket != null){
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            databaseHelper.addSingleSpotcoinPocket(spotcoinLightPocket);
            OpenHelperManager.releaseHelper();

            if(!spotcoinLightPocket.isPending()){
                SpotcoinManager.addSpotcoinCount(spotcoinLightPocket.getSpotcoinsAccrued(), context);
            }
        }
    }

    /**
     * Picks a seat multiplier from the event kind: the reserved seat count for events matched by
     * EventUtils.isUsEvent, 1 for bonus-only events, and 0 for plain events, any unmatched kind or
     * a null argument.
     */
    private static long getSeatsForEvent(Event event, Reservation reservation){
        long seats = 0;
        if(event != null && reservation != null ){
            if(EventUtils.isUsEvent(event)){
                if(reservation != null){
                    seats = reservation.getNumberOfSeatsReserved();
                }
            }
            else if(EventUtils.isBonusOnlyEvent(event)){
                seats = 1;
            }
            else if(EventUtils.isPlainEvent(event)){
                seats = 0;
            }
        }
        return seats;
    }

    /**
     * Earned coins are the multiplier times the event's spotcoins; for example, 3 reserved seats
     * at 20 each give 60. An event without a venue, or any null input, gives 0.
     */
    public static long calculateSpotcoinsEarned(Event event, Reservation reservation, Context context) {
        long spotcoins = 0;

        if(event != null && event.getVenue() != null && reservation != null){
            long seats = getSeatsForEvent(event, reservation);
            spotcoins = seats * event.getSpotcoins();
        }
        return spotcoins;
    }

    /**
     * Works out the same product as calculateSpotcoinsEarned and wraps it in a new pocket with
     * accrual id 0, the current time, the event title and the venue name. addPocket then stores it
     * and counts it now only if pending is false.
     */
    public static void addEventSpotcoins(Event event, Reservation reservation, Context context, boolean pending) {
        if(event != null && event.getVenue() != null && reservation != null){
            String eventName = event.getTitle();
            String venueName = event.getVenue().getName();
            long seats = getSeatsForEvent(event, reservation);
            long spotcoins = seats * event.getSpotcoins();

            DateTime accruedWhenDate = DateTimeUtilities.getCurrentDateTime();

            SpotcoinLightPocket spotcoinLightPocket = new SpotcoinLightPocket(0, accruedWhenDate, spotcoins, eventName, venueName, pending, reservation.getReservationId(), event.getEventId());
            addPocket(spotcoinLightPocket, context);
        }
    }

    /**
     * Event accruals need an event with a venue and use reservation id 0 when there is no
     * reservation. Administrator accruals use their description, a fixed venue label, and ids of
     * 0. Every converted pocket is marked not pending. A null or empty input returns null.
     */
    private static SpotcoinLightPocket[] convertPockets(SpotcointPocket[] pockets){
        SpotcoinLightPocket[]result = null;
        if (pockets != null && pockets.length > 0){
            List<SpotcoinLightPocket> pocketList = new ArrayList<>();
            for (int i=0; i<pockets.length; i++){
                SpotcoinLightPocket spotcoinLightPocket = null;
                if(pockets[i].getAccruedByAdministrator() == null && pockets[i].getEvent() != null && pockets[i].getEvent().getVenue() != null){

                    DateTime accruedWhen = DateTimeUtilities.convertFromISO8601ToDateTime(pockets[i].getAccruedWhen());
                    long eventId = pockets[i].getEvent().getEventId();
                    long reservationId = 0;
                    if(pockets[i].getReservation() != null){
                        reservationId = pockets[i].getReservation().getReservationId();
                    }

                    spotcoinLightPocket =
                            new SpotcoinLightPocket(pockets[i].getAccrualId(), accruedWhen,pockets[i].getSpotcoinsAccrued(),
                                    pockets[i].getEvent().getTitle(), pockets[i].getEvent().getVenue().getName(), false, reservationId,
                                    eventId);
                }
                else if(pockets[i].getAccruedByAdministrator() != null){
                    DateTime accruedWhen = DateTimeUtilities.convertFromISO8601ToDateTime(pockets[i].getAccruedWhen());
                    spotcoinLightPocket =
                            new SpotcoinLightPocket(pockets[i].getAccrualId(), accruedWhen, pockets[i].getSpotcoinsAccrued(),
                                    pockets[i].getDescription(), "Eventhub", false, 0, 0);
                }

                // An entry that matches neither branch stays null and is still added, so the
                // result keeps the input's length and order.
                pocketList.add(spotcoinLightPocket);
            }

            result = new SpotcoinLightPocket[pocketList.size()];
            pocketList.toArray(result);
        }
        return result;
    }

    /**
     * Clears the stored list through deleteSpotcoins, adds the converted list, then calls
     * storeCurrentTimestamp with LATEST_SPOTCOINS. The counter is not changed here.
     */
    public static void saveAccruedSpotcoins(SpotcointPocket[] pockets, Context context){
        if (pockets != null && pockets.length > 0){
            SpotcoinLightPocket[] convertedPockets = convertPockets(pockets);
            if(convertedPockets != null){
                deleteSpotcoins(convertedPockets, context);
                addSpotcoins(convertedPockets, context);
                storeCurrentTimestamp("LATEST_SPOTCOINS", context);
            }
        }

    }

    /**
     * Overwrites the total. commit writes synchronously, so a getSpotcoinCount call that follows
     * sees the new value.
     */
    public static void saveSpotcoinCount(long value, Context context){
        SharedPreferences preferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("NUMBER_OF_SPOTCOIN", value);
        editor.commit();
    }

    /**
     * Returns 0 when no total has been stored yet.
     */
    public static long getSpotcoinCount(Context context){
        SharedPreferences preferences = context.getSharedPreferences("Apps_setting", Context.MODE_PRIVATE);
        return preferences.getLong("NUMBER_OF_SPOTCOIN", 0);

    }

    /**
     * Adds to the stored total: 40 stored plus 15 new saves 55, and a negative argument lowers the
     * total.
     */
    public static void addSpotcoinCount(long newSpotcoins, Context context){
        long oldValue = getSpotcoinCount(context);
        saveSpotcoinCount(oldValue+newSpotcoins, context);
    }

    /**
     * Prints the accrual time with Joda-Time as a two-digit day, a two-digit month and a
     * four-digit year, separated by slashes. A null pocket gives null.
     */
    public static String formatAccruedDate(SpotcoinLightPocket spotcoinLightPocket){
        String dateString = null;
        if(spotcoinLightPocket != null){
            DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy");
            dateString = formatter.print(spotcoinLightPocket.getAccruedWhen());
        }
        return dateString;

    }

    /**
     * Sets the new flag on every pocket the helper returns for the reservation. Only a change from
     * pending to not pending is written back, and only that change adds the pocket's coins to the
     * total. Each early return releases the helper it acquired, so acquire and release stay
     * paired.
     */
    public static void updatePendingSpotcoins(long reservationId, boolean pending, Context context){
        List<SpotcoinLightPocket> spotcoinLightPockets;
        SpotcoinLightPocket spotcoinLightPocket;


        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        if(databaseHelper == null){
            OpenHelperManager.releaseHelper();
            return;
        }
        spotcoinLightPockets = databaseHelper.getPendingSpotcoinLightPocket(reservationId);
        if(spotcoinLightPockets == null ){
            OpenHelperManager.releaseHelper();
            return;
        }

        int listSize = spotcoinLightPockets.size();
        if(listSize <= 0){
            OpenHelperManager.releaseHelper();
            return;
        }

        for(int i=0; i<listSize; i++){
            spotcoinLightPocket = spotcoinLightPockets.get(i);
            boolean oldPendingValue = spotcoinLightPocket.isPending();
            spotcoinLightPocket.setPending(pending);
            if(oldPendingValue && !pending){
                databaseHelper.updatePendingSpotcoin(spotcoinLightPocket);
                SpotcoinManager.addSpotcoinCount(spotcoinLightPocket.getSpotcoinsAccrued(), context);
            }
        }
        OpenHelperManager.releaseHelper();

    }
}
