/*
 * Broadcast receiver that ends the meeting call. It acts only while MeetingActivity reports it is
 * running, so otherwise the broadcast is ignored.
 */
package com.lanralin.snapmobileandroid.video.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanralin.snapmobileandroid.video.MeetingActivity;

public class EndVideoCallReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (MeetingActivity.isRunning())
            MeetingActivity.instance.endCall();
    }
}
