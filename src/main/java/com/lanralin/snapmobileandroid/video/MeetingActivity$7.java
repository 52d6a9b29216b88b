/*
 * Socket listener for connection errors that only logs that an error occurred, ignoring the error
 * arguments passed in.
 */
package com.lanralin.snapmobileandroid.video;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import io.socket.emitter.Emitter;

class MeetingActivity$7 implements Emitter.Listener {
    public MeetingActivity$7() {
    }

    @Override
    public void call(Object... args) {
        Log.debug("MeetingActivityDebug", "Socket onConnectError");
    }
}
