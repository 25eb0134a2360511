/*
 * Thin wrappers around Joda-Time and the system clock. The day-boundary helpers build on one
 * another: today's start comes from the current time, tomorrow's start adds a day to it, and each
 * end of day is derived through getEndOfDay.
 */
package com.renvilia.spotlime.utils;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Joda date helpers. Times are in the device's zone; ISO 8601 strings carry their offset
 * (e.g. 2017-06-10T21:00:00.000+02:00). A day ends one millisecond before the next one starts.
 */
public class DateTimeUtilities {

    public static DateTime getCurrentDateTime() {
        return DateTime.now();
    }

    public static long getCurrentTimestampMilliseconds() {
        return System.currentTimeMillis();
    }

    public static String getCurrentTimestampIso8601() {
        return ISODateTimeFormat.dateTime().print(getCurrentDateTime());
    }

    /**
     * Null for a null string.
     */
    public static DateTime convertFromISO8601ToDateTime(String iso8601) {
        // Any other unparseable string makes Joda throw rather than return null.
        return iso8601 != null ? ISODateTimeFormat.dateTimeParser().parseDateTime(iso8601) : null;
    }

    public static String printHHMMTime(String iso8601) {
        DateTime dateTime = convertFromISO8601ToDateTime(iso8601);
        // The parser converts the instant to the device's zone, so on a device at UTC+01:00 the
        // value 21:00+02:00 prints as 20:00.
        return dateTime != null ? DateTimeFormat.forPattern("HH:mm").print(dateTime) : null;
    }

    public static String getCurrentYearString() {
        return String.valueOf(getCurrentDateTime().getYear());
    }

    public static DateTime getStartOfToday() {
        return getCurrentDateTime().withTimeAtStartOfDay();
    }

    public static DateTime getEndOfDay(DateTime dateTime) {
        // For a time of 15:30 this goes to 00:00 of that day, adds a day to reach the next
        // midnight, then steps back to 23:59:59.999.
        return dateTime.withTimeAtStartOfDay().plusDays(1).minusMillis(1);
    }

    public static DateTime getEndOfToday() {
        return getEndOfDay(getCurrentDateTime());
    }

    public static DateTime getTomorrowBeginOfDay() {
        return getStartOfToday().plusDays(1);
    }

    public static DateTime getTomorrowEndOfDay() {
        return getEndOfDay(getTomorrowBeginOfDay());
    }

    public static Interval getTomorrowInterval() {
        // A Joda Interval excludes its end, so this covers all of tomorrow up to the day-after
        // midnight. The span ending at getTomorrowEndOfDay drops its final millisecond.
        return new Interval(getTomorrowBeginOfDay(), getTomorrowBeginOfDay().plusDays(1));
    }
}
