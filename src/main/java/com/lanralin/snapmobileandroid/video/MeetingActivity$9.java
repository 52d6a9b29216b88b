/*
 * Socket listener for inbox item events that logs that one arrived, without reading its arguments
 * or changing any state.
 */
package com.lanralin.snapmobileandroid.video;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import io.socket.emitter.Emitter;

class MeetingActivity$9 implements Emitter.Listener {
    public MeetingActivity$9() {
    }

    @Override
    public void call(Object... args) {
        Log.debug("MeetingActivityDebug", "Socket onUcInboxItemEvent");
    }
}
