/*
 * Parses and prints the server's GMT timestamps with a fresh formatter per call, and turns them
 * into labels with Android's DateUtils. Any text that does not parse is handed back unchanged.
 */
package com.lanralin.snapmobileandroid.utilities.helpers;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server timestamps ("yyyy-MM-dd HH:mm:ss" in GMT) and their display labels.
 */
public final class TimestampHelper {
    private TimestampHelper() {
    }

    private static SimpleDateFormat serverFormat() {
        // A new instance is made on each call, since SimpleDateFormat keeps parse state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /** Now, in the server's timestamp form. */
    public static String getCurrentTimestamp(Context context) {
        // The context is not used.
        return serverFormat().format(new Date());
    }

    /** A list label: the time for today, otherwise the date. Unreadable input is returned as is. */
    public static String formatTimestamp(Context context, String timestamp) {
        try {
            long time = serverFormat().parse(timestamp).getTime();
            // The parsed instant is judged against the device's local day, not the GMT day.
            int flags = DateUtils.isToday(time) ? DateUtils.FORMAT_SHOW_TIME
                    : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
            return DateUtils.formatDateTime(context, time, flags);
        } catch (ParseException | NullPointerException e) {
            return timestamp;
        }
    }

    /** "Just now" within a minute, then e.g. "5 minutes ago"; past a week, the date and time. */
    public static String getRelativeTime(Context context, String timestamp) {
        try {
            long time = serverFormat().parse(timestamp).getTime();
            long now = System.currentTimeMillis();
            // A timestamp in the future gives a negative difference and also shows "Just now". A
            // time 5 minutes ago falls through to DateUtils, which counts in minutes and switches
            // to date and time past a week.
            if (now - time < DateUtils.MINUTE_IN_MILLIS) return "Just now";
            return DateUtils.getRelativeDateTimeString(context, time, DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString();
        } catch (ParseException | NullPointerException e) {
            return timestamp;
        }
    }
}
