/*
 * Socket.IO connect listener that ignores its arguments and posts the mode 0 subscription task
 * onto the activity's UI thread, where the shared socket fields are read.
 */
package app.linphone.callbacks;

import io.socket.emitter.Emitter;

import org.linphone.LinphoneActivity;

public final class SocketConnectListener implements Emitter.Listener {

    public final LinphoneActivity activity;

    public SocketConnectListener(LinphoneActivity linphoneActivity) {

        this.activity = linphoneActivity;
    }

    @Override
    public final void call(Object[] args) {
        this.activity.runOnUiThread(new LinphoneActivityTask(this.activity, 0));
    }
}
