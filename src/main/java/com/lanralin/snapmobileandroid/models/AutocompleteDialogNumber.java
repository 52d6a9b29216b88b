/*
 * Pairs a dialable number with the icon drawn beside it, and prints as the bare number.
 */
package com.lanralin.snapmobileandroid.models;

import android.graphics.drawable.Drawable;

/**
 * One number of a contact in the "which number?" picker of the dialer, with the icon of its kind
 * (work, home, cell).
 */
public class AutocompleteDialogNumber {
    private final String number;
    private final Drawable icon;

    public AutocompleteDialogNumber(String number, Drawable icon) {
        this.number = number;
        this.icon = icon;
    }

    public String getNumber() { return number; }
    public Drawable getIcon() { return icon; }

    @Override
    public String toString() {
        // Anything that renders the item through toString shows only the number.
        return number;
    }
}
