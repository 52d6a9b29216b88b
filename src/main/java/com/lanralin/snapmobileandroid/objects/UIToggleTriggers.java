/*
 * One no-argument method; the implementation decides whether the button is shown or hidden.
 */
package com.lanralin.snapmobileandroid.objects;

/**
 * Held by the main activity for the visible tab: called when a call starts or ends so the tab can
 * show or hide its back-to-call button.
 */
public interface UIToggleTriggers {
    void toggleBackToCallButton();
}
