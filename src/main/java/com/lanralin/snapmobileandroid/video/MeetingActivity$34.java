/*
 * Handles the result of the page's toggleVideo script. It flips the activity's videoEnabled flag,
 * refreshes the video button from it, then asks the page whether the user's own video element is
 * paused and logs the answer.
 */
package com.lanralin.snapmobileandroid.video;

import android.webkit.ValueCallback;

import com.lanralin.snapmobileandroid.models.User;

import app.util2.LogHelper;

class MeetingActivity$34 implements ValueCallback {
    public final MeetingActivity activity;

    public MeetingActivity$34(MeetingActivity meetingActivity) {
        this.activity = meetingActivity;
    }

    @Override
    public void onReceiveValue(Object value) {
        LogHelper.logWithPrefix("toggleVideo response: ", (String) value, "MeetingActivityDebug");
        // The flag flips on every callback whatever the returned value is, so it counts toggles
        // rather than reading the page's state.
        this.activity.videoEnabled = !this.activity.videoEnabled;
        this.activity.updateVideoButton();
        // The element id is built from the extension, e.g. extension 1001 gives video_video_1001.
        this.activity.webView.evaluateJavascript("document.getElementById('video_video_" + User.getExtension() + "').paused", new MeetingActivity$34$1());
    }
}
