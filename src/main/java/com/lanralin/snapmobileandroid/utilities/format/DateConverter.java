/*
 * Two static text helpers that hand back their input instead of throwing on bad input.
 */
package com.lanralin.snapmobileandroid.utilities.format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date and label text for display.
 */
public final class DateConverter {
    private DateConverter() {
    }

    /** "2021-01-01" becomes "January 1, 2021"; text that is no such date is returned as is. */
    public static String formatLongDate(String date) {
        try {
            // The input is parsed with the US locale and written with the device locale, so the
            // month name is translated; null input returns null through the NullPointerException
            // branch.
            return new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** Upper-cases the first character: "away" becomes "Away". */
    public static String capitalizeFirst(String text) {
        if (text == null || text.isEmpty()) return text;
        // Only the first character changes: "hELLO" becomes "HELLO".
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
