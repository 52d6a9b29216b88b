/*
 * One-shot timer: its interval equals its length, so it ticks once, onTick does nothing, and
 * onFinish declines the pending video update.
 */
package org.linphone.call;

import android.os.CountDownTimer;

/**
 * Limits how long the far end's request to add video waits for an answer; at the end it is taken
 * without video.
 */
class CallActivity$9 extends CountDownTimer {
    public final CallActivity activity;

    public CallActivity$9(CallActivity activity, long millis) {
        super(millis, millis);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        activity.acceptCallUpdate(false);
    }
}
