/*
 * Runs on the socket's thread and posts the error's arguments to the screen's UI thread, where
 * CallActivity$4$1 handles them.
 */
package org.linphone.call;

import io.socket.emitter.Emitter;

/**
 * Listens for connect errors of the portal socket and logs them on the UI thread.
 */
class CallActivity$4 implements Emitter.Listener {
    public final CallActivity activity;

    public CallActivity$4(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object... args) {
        activity.runOnUiThread(new CallActivity$4$1(args));
    }
}
