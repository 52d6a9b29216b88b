/*
 * Re-applies audio route 2 to the telecom connection of the outgoing call, checking once a second
 * until the connection reports that route or three attempts have run. The attempt counter lives on
 * the activity, which resets it to zero in onResume before posting the first run.
 */
package org.linphone.call;

import app.util.MiscUtils;

import android.os.Handler;

import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import java.util.HashMap;

class CallOutgoingActivity$3 implements Runnable {
    public final CallOutgoingActivity activity;
    public final Handler handler;

    public CallOutgoingActivity$3(CallOutgoingActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Each run counts one attempt, so at most three route requests are made; a run after the
        // third does nothing and posts nothing.
        if (this.activity.bluetoothAttempts < 3) {
            this.activity.bluetoothAttempts = this.activity.bluetoothAttempts + 1;
            HashMap cache = MyConnection.routeCache;
            Log.debug("CallOutgoingActivity", "checking audio route status for route Bluetooth, attempt " + this.activity.bluetoothAttempts);
            // Without any telecom connection the run ends here and is not reposted.
            if (MyConnectionService.hasConnections()) {
                if (2 != MyConnectionService.connectionList.findConnection(this.activity.mCall.getCallLog().getCallId(), MiscUtils.getRemoteNumber(this.activity.mCall)).getCallAudioState().getRoute()) {
                    Log.debug("CallOutgoingActivity", "Audio route not the same as selected by user, posting again...");
                    MyConnectionService.connectionList.findConnection(this.activity.mCall.getCallLog().getCallId(), Contact.parseSipNumber(this.activity.mCall.getRemoteAddress().asStringUriOnly())).setAudioRoute(2);
                    // Reposting itself keeps the loop going; once the route matches, no further
                    // post is made.
                    this.handler.postDelayed(this, 1000);
                } else {
                    Log.debug("CallOutgoingActivity", "Audio route the same as selected by user... NOT posting again...");
                }
            }
        }
    }
}
