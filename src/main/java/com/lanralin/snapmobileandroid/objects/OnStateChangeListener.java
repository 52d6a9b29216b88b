/*
 * Single callback for the swipe button's final position, given as a boolean.
 */
package com.lanralin.snapmobileandroid.objects;

/**
 * The call swipe button reached an end: true answers, false declines.
 */
public interface OnStateChangeListener {
    void onStateChange(boolean state);
}
