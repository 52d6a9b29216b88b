/*
 * Socket listener for the disconnect event that only writes a debug log line and ignores the event
 * arguments.
 */
package com.lanralin.snapmobileandroid.video;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import io.socket.emitter.Emitter;

class MeetingActivity$6 implements Emitter.Listener {
    public MeetingActivity$6() {
    }

    @Override
    public void call(Object... args) {
        Log.debug("MeetingActivityDebug", "Socket onDisconnect");
    }
}
