/*
 * A single constant naming the only screen listed here.
 */
package org.linphone.fragments;

/**
 * Screens the main activity can be asked to show.
 */
public enum FragmentsAvailable {
    CONTACTS_LIST
}
