/*
 * Passes each window focus change of the preview's view tree to LinphoneService.setWindowFocus,
 * logging it first.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.ViewTreeObserver;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.linphone.LinphoneService;

class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.debug("AboutFragment", "hasFocus: " + hasFocus);
        LinphoneService.setWindowFocus(hasFocus);
    }
}
