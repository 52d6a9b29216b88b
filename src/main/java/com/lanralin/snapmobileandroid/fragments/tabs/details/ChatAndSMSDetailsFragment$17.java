/*
 * Orders strings by String.compareTo, their natural lexicographic order. The first element must be
 * non-null, because compareTo is called on it.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import java.util.Comparator;

class ChatAndSMSDetailsFragment$17 implements Comparator<String> {
    public ChatAndSMSDetailsFragment$17() {
    }

    @Override
    public final int compare(String string, String string2) {
        return string.compareTo(string2);
    }
}
