/*
 * Static helpers for event bonuses. They format the countdown to an event's start and read the
 * consumed timestamp from a reservation's assigned bonus. They also record consumption and check
 * the killed state through the ORM DatabaseHelper, purge stored records older than seven days, and
 * keep a running consumed count in the app's SharedPreferences. Each database call fetches the
 * helper from OpenHelperManager and releases it afterwards. The counter lives in the same
 * preference file that PreferenceStore opens.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.renvilia.R;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.model.BonusStorage;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.utils.DateTimeUtilities;

import org.joda.time.DateTime;

import java.util.concurrent.TimeUnit;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "UnusedReturnValue"})
public class BonusHelper extends PreferenceStore {
    // Joda-Time patterns: the first prints zero-padded day, month and four-digit year separated by
    // slashes, the second a 24-hour clock, so 14:07 rather than 2:07.
    private static final String DATE_LONG_FORMAT = "dd/MM/yyyy";
    private static final String HOUR_MINUTE_FORMAT = "HH:mm";
    // SharedPreferences key for the running count of consumed bonuses, read and written only
    // through getAppPreferences.
    private static final String TOTAL_BONUS_CONSUMED_KEY = "TOTAL_BONUS_CONSUMED";

    // Age in days beyond which purgeOldBonusStorage deletes stored bonus records.
    private static final int MIN_BONUS_DISPLAY_DAYS = 7;

    /**
     * Get the time left to the event from the current date.
     */
    public static String getTimeToEvent(Event event, Context context) {

        String timeToEvent = null;

        // Null comes back for missing input and, further down, whenever the start is not strictly
        // after now, so callers must handle null for current and past events.
        if (event == null || event.getEventStartDate() == null ||
                context == null) {
            return null;
        }

        DateTime currentDate = DateTimeUtilities.getCurrentDateTime();
        DateTime eventStartDate = event.getEventStartDate();

        // Joda's Interval rejects an end before its start; this check keeps that true and leaves
        // timeToEvent null otherwise.
        if (eventStartDate.isAfter(currentDate)) {
            org.joda.time.Interval interval = new org.joda.time.Interval(currentDate, eventStartDate);
            // Anything under 60000 ms gets one fixed label instead of a formatted zero-minute
            // period.
            if (interval.toDurationMillis() < TimeUnit.MINUTES.toMillis(1)) {
                timeToEvent = context.getResources().getString(R.string.less_than_minute_label);
            } else {
                // Each label is padded with one space on both sides, so a number and its label are
                // separated and successive fields do not run together, leaving a trailing space at
                // the end.
                String weekLabel = String.format(" %1$s ", context.getResources().getString(R.string.week_label));
                String weeksLabel = String.format(" %1$s ", context.getResources().getString(R.string.weeks_label));
                String dayLabel = String.format(" %1$s ", context.getResources().getString(R.string.day_label));
                String daysLabel = String.format(" %1$s ", context.getResources().getString(R.string.days_label));
                String minuteLabel = String.format(" %1$s ", context.getResources().getString(R.string.minute_label));
                String minutesLabel = String.format(" %1$s ", context.getResources().getString(R.string.minutes_label));
                String hourLabel = String.format(" %1$s ", context.getResources().getString(R.string.hour_label));
                String hoursLabel = String.format(" %1$s ", context.getResources().getString(R.string.hours_label));

                // The period is split only into weeks, days, hours and minutes, so seconds are
                // dropped: 9 days 3 h 5 min 30 s prints as 1 week, 2 days, 3 hours, 5 minutes,
                // each followed by its singular or plural label. Zero fields are left out by the
                // formatter's default.
                timeToEvent = new org.joda.time.format.PeriodFormatterBuilder()
                        .appendWeeks()
                        .appendSuffix(weekLabel, weeksLabel)
                        .appendDays()
                        .appendSuffix(dayLabel, daysLabel)
                        .appendHours()
                        .appendSuffix(hourLabel, hoursLabel)
                        .appendMinutes()
                        .appendSuffix(minuteLabel, minutesLabel)
                        .toFormatter()
                        .print(interval.toPeriod(org.joda.time.PeriodType.forFields(new org.joda.time.DurationFieldType[]{
                                org.joda.time.DurationFieldType.weeks(), org.joda.time.DurationFieldType.days(),
                                org.joda.time.DurationFieldType.hours(), org.joda.time.DurationFieldType.minutes()})));
            }
        }

        return timeToEvent;
    }

    // True only when event and reservation are non-null and the assigned bonus carries a non-empty
    // consumed string.
    public static boolean hasConsumedBonus(Event event, Reservation reservation) {
        if (event == null || reservation == null || reservation.getAssignedBonuses() == null ||
                reservation.getAssignedBonuses().getConsumed() == null ||
                (reservation.getAssignedBonuses().getConsumed().isEmpty())) {
            return false;
        }
        return true;
    }

    // Parses the assigned bonus's consumed string as ISO 8601 and prints it with DATE_LONG_FORMAT;
    // null under exactly the conditions where hasConsumedBonus returns false.
    public static String getConsumedBonusDate(Event event, Reservation reservation) {
        String consumedDate = null;
        if (event == null || reservation == null || reservation.getAssignedBonuses() == null ||
                reservation.getAssignedBonuses().getConsumed() == null ||
                (reservation.getAssignedBonuses().getConsumed().isEmpty())) {
            return consumedDate;
        }

        DateTime date = DateTimeUtilities.convertFromISO8601ToDateTime(reservation.getAssignedBonuses().getConsumed());
        consumedDate = org.joda.time.format.DateTimeFormat.forPattern(DATE_LONG_FORMAT).print(date);

        return consumedDate;
    }

    // Same guard and parsing as getConsumedBonusDate, but prints only the hour and minute of the
    // consumed timestamp.
    public static String getConsumedBonusTime(Event event, Reservation reservation) {
        String consumedTime = null;
        if (event == null || reservation == null || reservation.getAssignedBonuses() == null ||
                reservation.getAssignedBonuses().getConsumed() == null ||
                (reservation.getAssignedBonuses().getConsumed().isEmpty())) {
            return consumedTime;
        }

        DateTime date = DateTimeUtilities.convertFromISO8601ToDateTime(reservation.getAssignedBonuses().getConsumed());
        consumedTime = org.joda.time.format.DateTimeFormat.forPattern(HOUR_MINUTE_FORMAT).print(date);

        return consumedTime;
    }

    // Writes one BonusStorage row flagged true and stamped with the current time. Only the
    // assigned-bonus object is null-checked, so its consumed string is passed as is and may be
    // null.
    private static void storeConsumedBonus(Event event, Reservation reservation, Context context) {
        if (context == null || event == null || reservation == null || reservation.getAssignedBonuses() == null) {
            return;
        }

        BonusStorage bonusStorage = new BonusStorage(event.getEventId(), reservation.getReservationId(),
                reservation.getAssignedBonuses().getBonusId(), reservation.getAssignedBonuses().getConsumed(),
                true, DateTimeUtilities.getCurrentDateTime());

        // OpenHelperManager counts uses, so each getHelper here is paired with a releaseHelper,
        // which runs even when the helper came back null.
        DatabaseHelper dbHelper = com.j256.ormlite.android.apptools.OpenHelperManager.getHelper(context, DatabaseHelper.class);
        if (dbHelper != null)
            dbHelper.addBonusStorage(bonusStorage);
        com.j256.ormlite.android.apptools.OpenHelperManager.releaseHelper();
    }

    // Public entry point for storeConsumedBonus; returns without writing on any null input.
    public static void saveConsumedBonus(Event event, Reservation reservation, Context context) {
        storeConsumedBonus(event, reservation, context);
    }

    // Public entry point for checkBonusKilled.
    public static boolean isBonusKilled(Event event, Reservation reservation, Context context) {
        return checkBonusKilled(event, reservation, context);
    }

    // Asks the database whether a record exists for this event, reservation and bonus id; false
    // for any null input or when no helper is obtained.
    private static boolean checkBonusKilled(Event event, Reservation reservation, Context context) {
        boolean killed = false;

        if (context == null || event == null || reservation == null || reservation.getAssignedBonuses() == null) {
            return false;
        }

        DatabaseHelper dbHelper = com.j256.ormlite.android.apptools.OpenHelperManager.getHelper(context, DatabaseHelper.class);
        if (dbHelper != null)
            killed = dbHelper.isBonusAlreadyKilled(event.getEventId(), reservation.getReservationId(),
                    reservation.getAssignedBonuses().getBonusId());
        com.j256.ormlite.android.apptools.OpenHelperManager.releaseHelper();

        return killed;
    }

    public static void purgeOldBonusStorage(Context context) {
        // The cutoff keeps the time of day: run at 18:00 on day 10, it passes 18:00 on day 3 to
        // deleteOldBonusStorage.
        DateTime purgeDate = DateTimeUtilities.getCurrentDateTime().minusDays(MIN_BONUS_DISPLAY_DAYS);

        DatabaseHelper dbHelper = com.j256.ormlite.android.apptools.OpenHelperManager.getHelper(context, DatabaseHelper.class);
        if (dbHelper != null)
            dbHelper.deleteOldBonusStorage(purgeDate);
        com.j256.ormlite.android.apptools.OpenHelperManager.releaseHelper();
    }

    // Adds one to the counter, creating it at 1 when absent, so a stored 4 becomes 5. apply()
    // writes in the background, unlike the commit() used by PreferenceStore.
    public static void incrementTotalBonusConsumed(Context context) {
        if (context == null || TOTAL_BONUS_CONSUMED_KEY.isEmpty()) {
            return;
        }

        SharedPreferences sharedPreference = getAppPreferences(context);
        if (sharedPreference != null) {
            if (sharedPreference.contains(TOTAL_BONUS_CONSUMED_KEY)) {
                int value = sharedPreference.getInt(TOTAL_BONUS_CONSUMED_KEY, 0);
                Editor editor = sharedPreference.edit();
                editor.putInt(TOTAL_BONUS_CONSUMED_KEY, value + 1);
                editor.apply();
            } else {
                Editor editor = sharedPreference.edit();
                editor.putInt(TOTAL_BONUS_CONSUMED_KEY, 1);
                editor.apply();
            }
        }
    }

    // Stores 0 rather than removing the key, so contains() stays true afterwards.
    public static void resetTotalBonusConsumed(Context context) {
        if (context == null || TOTAL_BONUS_CONSUMED_KEY.isEmpty()) {
            return;
        }

        SharedPreferences sharedPreference = getAppPreferences(context);
        if (sharedPreference != null) {
            Editor editor = sharedPreference.edit();
            editor.putInt(TOTAL_BONUS_CONSUMED_KEY, 0);
            editor.apply();
        }
    }

    // Yields 0 when the context is null or the counter has never been written.
    public static int getTotalBonusConsumed(Context context) {
        int count = 0;

        if (context == null || TOTAL_BONUS_CONSUMED_KEY.isEmpty()) {
            return count;
        }

        SharedPreferences sharedPreference = getAppPreferences(context);
        if (sharedPreference != null) {
            if (sharedPreference.contains(TOTAL_BONUS_CONSUMED_KEY)) {
                count = sharedPreference.getInt(TOTAL_BONUS_CONSUMED_KEY, 0);
            }
        }

        return count;
    }
}
