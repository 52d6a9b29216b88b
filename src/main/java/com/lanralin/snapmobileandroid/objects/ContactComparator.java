/*
 * Sorts contacts for list display by a single key that key() builds and lowercases in the default
 * locale, so letter case never splits the order. compare first puts empty keys after filled ones
 * and only then applies the direction, so blanks stay at the end even in descending order. Mode 6
 * skips keys entirely and compares only the starred flags.
 */
package com.lanralin.snapmobileandroid.objects;

import com.lanralin.snapmobileandroid.models.Contact;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders contacts by one key: 1 whole name (first then last), 2 last name, 4 extension (numeric
 * when both are numbers), 5 first available number, 6 starred first. Contacts without the key go
 * last; ascending false reverses the key order.
 */
public class ContactComparator implements Comparator<Contact> {
    public final int mode;
    public final boolean ascending;

    public ContactComparator(int mode, boolean ascending) {
        this.mode = mode;
        this.ascending = ascending;
    }

    @Override
    public int compare(Contact a, Contact b) {
        if (mode == 6) {
            // b is compared before a so starred contacts come first; ascending has no effect in
            // this mode.
            return Boolean.compare(b.isStarred(), a.isStarred());
        }
        String x = key(a), y = key(b);
        // This returns before the direction flip, so an empty x against "bob" gives 1 in both
        // directions; two empty keys give 0.
        if (x.isEmpty() || y.isEmpty()) return Boolean.compare(x.isEmpty(), y.isEmpty());
        int result;
        // The 18-digit limit keeps parseLong from overflowing. "9" against "10" gives -1 here,
        // where a string compare would put "10" first.
        if (mode == 4 && x.matches("\\d{1,18}") && y.matches("\\d{1,18}")) {
            result = Long.compare(Long.parseLong(x), Long.parseLong(y));
        } else {
            result = x.compareTo(y);
        }
        return ascending ? result : -result;
    }

    private String key(Contact c) {
        String key;
        switch (mode) {
            case 2: key = (text(c.getLastName()) + " " + text(c.getFirstName())).trim(); break;
            case 4: key = text(c.getExtension()); break;
            case 5: key = text(c.getFirstAvailableNumber()); break;
            // Mode 1 and any unlisted mode land here.
            default: key = c.getFullName(); break;
        }
        return key.toLowerCase(Locale.getDefault());
    }

    private static String text(String s) {
        return s == null ? "" : s.trim();
    }
}
