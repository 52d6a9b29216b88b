/*
 * Comparator that gives the natural lexicographic String order. createSessionId uses it to sort
 * the parts of an SMS session id before joining them.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import java.util.Comparator;

class ContactDetailsFragment$4 implements Comparator<String> {
    @Override
    public final int compare(String str, String str2) {
        return str.compareTo(str2);
    }

    public ContactDetailsFragment$4() {
    }
}
