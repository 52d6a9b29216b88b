/*
 * Turns durations into clock strings and builds the start and end timestamps for the daily
 * statistics request. The two format methods share one layout rule: zero-padded hh:mm:ss from 10
 * hours up, mm:ss when hours are zero, and a space-padded hour for 1 to 9. getDailyStatsDate reads
 * the timezone from the logged-in User, so User.user must be set before it is called.
 */
package com.lanralin.snapmobileandroid.contactCenter.utilities;

import android.util.Log;

import com.lanralin.snapmobileandroid.models.User;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

public abstract class MyStatsUtility {

    /**
     * The parts come from total seconds by integer division, and the cast truncates any fraction;
     * an input of 90.5 gives 5430 seconds, so 1 hour, 30 minutes and 30 seconds, returned as "
     * 1:30:30".
     */
    public static String formatHours(double hours) {
        // Scale the value by 60 to get total seconds
        long totalSeconds = (long) (hours * 60);
        long hoursPart = totalSeconds / 3600; // Get the hours part
        long minutesPart = (totalSeconds % 3600) / 60; // Get the minutes part
        long secondsPart = totalSeconds % 60; // Get the seconds part

        // Format the time as hh:mm:ss, or mm:ss without hours
        if (hoursPart > 9) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hoursPart, minutesPart, secondsPart);
        } else if (hoursPart == 0) {
            return String.format(Locale.getDefault(), "%02d:%02d", minutesPart, secondsPart);
        } else {
            // %2d pads a single-digit hour with a space, not a zero, so 5 hours, 4 minutes and 3
            // seconds becomes " 5:04:03".
            return String.format(Locale.getDefault(), "%2d:%02d:%02d", hoursPart, minutesPart, secondsPart);
        }
    }

    /**
     * Applies the same three layouts to parts the caller has already split; the parts are used as
     * given, with no carrying of seconds or minutes.
     */
    public static String formatTime(int hoursPart, int minutesPart, int secondsPart) {
        if (hoursPart > 9) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hoursPart, minutesPart, secondsPart);
        } else if (hoursPart == 0) {
            return String.format(Locale.getDefault(), "%02d:%02d", minutesPart, secondsPart);
        } else {
            return String.format(Locale.getDefault(), "%2d:%02d:%02d", hoursPart, minutesPart, secondsPart);
        }
    }

    public static String getDailyStatsDate(boolean isStartDate) {
        ZonedDateTime date;
        // get user timezone
        String timezoneID = User.user.getTimezoneID();
        TimeZone userTimezone = null;
        // A null timezone ID falls back to the device's default zone, so the strings are still
        // built.
        if (timezoneID == null) {
            userTimezone = TimeZone.getDefault();
        }
        else {
            userTimezone = TimeZone.getTimeZone(timezoneID);
        }
        Log.d("SMA-1893", "getDailyStatsDate: User timezone: " + User.user.getTimezoneID() +
                ", Device timezone: " + TimeZone.getDefault().getDisplayName() +
                ", Using timezone: " + userTimezone.getDisplayName());
        // The start is twelve hours before now and the end is now, both printed as yyyy-MM-dd
        // HH:mm:ss in the chosen zone; at 09:00 the start is 21:00 of the day before.
        if (isStartDate){
            date = ZonedDateTime.now(userTimezone.toZoneId()).minusHours(12);
        }
        else date =ZonedDateTime.now(userTimezone.toZoneId()).minusHours(0);

        // Define the formatter
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(userTimezone.toZoneId());

        // Format the date
        return date.format(formatter);
    }
}
