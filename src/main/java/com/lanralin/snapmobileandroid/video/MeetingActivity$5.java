/*
 * Listener for the socket's connect event, holding the activity it posts to.
 */
package com.lanralin.snapmobileandroid.video;

import io.socket.emitter.Emitter;

/**
 * Socket connected: the meeting's channels are subscribed on the UI thread (MeetingActivity$5$1).
 */
class MeetingActivity$5 implements Emitter.Listener {
    public final MeetingActivity this$0;

    public MeetingActivity$5(MeetingActivity meetingActivity) {
        this.this$0 = meetingActivity;
    }

    @Override
    public void call(Object... args) {
        // Socket events arrive off the main thread, so the subscription work is posted to the UI
        // thread.
        this$0.runOnUiThread(new MeetingActivity$5$1(this));
    }
}
