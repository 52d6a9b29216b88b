/*
 * Compares strings in natural lexicographic order, for sorting the hash parts.
 */
package com.lanralin.snapmobileandroid.fragments;

import java.util.Comparator;

class AddParticipantsFragment$5 implements Comparator<String>{

    @Override
    public int compare(String s, String t1) {
        return s.compareTo(t1);
    }

}
