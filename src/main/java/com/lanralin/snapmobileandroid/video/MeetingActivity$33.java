/*
 * Value callback for a WebView script evaluation that casts the returned result to a String and
 * takes no further action.
 */
package com.lanralin.snapmobileandroid.video;

import android.webkit.ValueCallback;

class MeetingActivity$33 implements ValueCallback {
    public MeetingActivity$33() {
    }

    @Override
    public void onReceiveValue(Object value) {
        String s = (String) value;
    }
}
