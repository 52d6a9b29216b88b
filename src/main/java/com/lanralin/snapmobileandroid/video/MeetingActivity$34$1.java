/*
 * Logs the result of the video-element paused query made after a toggle, which arrives as JSON
 * text such as true or false.
 */
package com.lanralin.snapmobileandroid.video;

import android.webkit.ValueCallback;

import app.util2.LogHelper;

class MeetingActivity$34$1 implements ValueCallback {
    public MeetingActivity$34$1() {
    }

    @Override
    public void onReceiveValue(Object value) {
        LogHelper.logWithPrefix("Check video response: ", (String) value, "MeetingActivityDebug");
    }
}
