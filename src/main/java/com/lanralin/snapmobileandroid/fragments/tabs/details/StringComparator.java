package com.lanralin.snapmobileandroid.fragments.tabs.details;

import java.util.Comparator;

/**
 * Comparator object for alphabetically sorting a list of strings before hashing
 */
class StringComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return ((String) o1).compareTo(((String) o2));
    }
}
