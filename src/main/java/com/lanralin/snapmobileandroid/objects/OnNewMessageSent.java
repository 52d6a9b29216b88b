/*
 * Optional callback with an empty default body, so overriding is not required.
 */
package com.lanralin.snapmobileandroid.objects;

/**
 * A message was added to the open conversation by this user. Listeners that need nothing leave it
 * empty.
 */
public interface OnNewMessageSent {
    default void onNewMessageSent() {
    }
}
