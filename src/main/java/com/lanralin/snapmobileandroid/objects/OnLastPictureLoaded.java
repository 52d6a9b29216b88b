/*
 * Optional callback whose empty default lets implementers ignore it without overriding.
 */
package com.lanralin.snapmobileandroid.objects;

/**
 * The newest picture of a conversation finished loading, so the list can scroll to the bottom.
 * Listeners that keep their own scroll position leave it empty.
 */
public interface OnLastPictureLoaded {
    default void onLastPictureLoaded() {
    }
}
