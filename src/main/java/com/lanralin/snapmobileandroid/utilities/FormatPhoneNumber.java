/*
 * Static phone-number helpers: format builds the display form, normalize strips the number to
 * digits, and the other names forward to one of these two.
 */
package com.lanralin.snapmobileandroid.utilities;

/**
 * Display form and bare-digit form of phone numbers (North American numbering).
 */
public final class FormatPhoneNumber {
    private FormatPhoneNumber() {
    }

    /**
     * "5551234567" becomes "(555) 123-4567" and "15551234567" becomes "+1 (555) 123-4567". Any
     * other text (extensions, names, null) is returned as is.
     */
    public static String format(String number) {
        // Text containing letters, '*' or '#' fails this pattern and is returned untouched.
        if (number == null || !number.matches("[+]?[0-9 ().-]+")) return number;
        String digits = normalize(number);
        if (digits.length() == 11 && digits.startsWith("1")) {
            // Recurses on the 10 remaining digits: 1-555-123-4567 becomes 15551234567, then +1
            // (555) 123-4567.
            return "+1 " + format(digits.substring(1));
        }
        // Seven digits such as 555-1234, or any count other than 10 at this point, keep the
        // input's original form.
        if (digits.length() != 10) return number;
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    public static String formatPhoneNumber(String number) { return format(number); }

    /** Removes everything but digits, "*" and "#": "(555) 123-4567" becomes "5551234567"; null becomes "". */
    public static String normalize(String number) {
        return number == null ? "" : number.replaceAll("[^0-9*#]", "");
    }

    public static String removeFormat(String number) { return normalize(number); }

    public static String stripFormatting(String number) { return normalize(number); }

    public static String formatNumber(String number) { return normalize(number); }
}
