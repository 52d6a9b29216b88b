/*
 * Runs on the socket's thread for each presence event and posts the arguments, with itself, to the
 * UI thread for CallActivity$5$1.
 */
package org.linphone.call;

import io.socket.emitter.Emitter;

/**
 * Listens for presence events of the portal socket and hands them to the screen on the UI thread.
 */
class CallActivity$5 implements Emitter.Listener {
    public final CallActivity activity;

    public CallActivity$5(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object... args) {
        activity.runOnUiThread(new CallActivity$5$1(this, args));
    }
}
