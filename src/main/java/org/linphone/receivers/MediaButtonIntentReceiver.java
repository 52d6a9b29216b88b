/*
 * Turns a media (headset) button press into control of the first call held by the Linphone core.
 * Only key-down events act, and the state of core.getCalls()[0] picks the effect. A connected call
 * is terminated. A ringing incoming call is answered through its telephony connection from
 * MyConnectionService.connectionList, and the incoming-call screen is closed. An outgoing call is
 * terminated, and its connection is destroyed and removed from that list. Apart from
 * non-media-button intents and missing key events, every broadcast is aborted so later receivers
 * never see it.
 */
package org.linphone.receivers;

import app.util.MiscUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import org.linphone.LinphoneManager;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        // Only key down events count, whatever the key code.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        // Key-up and other key actions are consumed without acting, so the release of a handled
        // press does not reach other receivers either.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            abortBroadcast();
            return;
        }

        Core core = LinphoneManager.getCore();
        // With no core or no calls the press does nothing, but it is still aborted at the end.
        if (core != null && core.getCallsNb() > 0) {
            // Only the first call is examined; for example, a second call ringing while the first
            // is connected is ignored, and the press ends the first call.
            if (core.getCalls()[0].getState() == Call.State.Connected || core.getCalls()[0].getState() == Call.State.StreamsRunning) {
                if (core.getCalls()[0] != null) {
                    Log.info("MediaButtonIntentReceiver", "Disconnecting first call which is connected");
                    core.getCalls()[0].terminate();
                }
                else if (core.isInConference()){
                    Log.info("MediaButtonIntentReceiver", "Disconnecting conference call");
                    core.terminateConference();
                }
                else{
                    Log.info("MediaButtonIntentReceiver", "Disconnecting all calls");
                    core.terminateAllCalls();
                }
            }
            else if(core.getCalls()[0].getState() == Call.State.IncomingEarlyMedia || core.getCalls()[0].getState() == Call.State.IncomingReceived) {
                Call call = core.getCalls()[0];
                String uuid = call.getCallLog().getCallId();
                String remoteNumber = MiscUtils.getRemoteNumber(call);
                // The answer goes through the telephony connection, looked up by call-log id and
                // remote number. If no connection is found the call is not answered here, but the
                // incoming screen is still closed.
                MyConnection connection = MyConnectionService.connectionList.getConnection(uuid, remoteNumber);
                if (connection != null) {
                    Log.info("MediaButtonIntentReceiver", "Answering call via telephony");
                    connection.onAnswer();
                }

                //if incoming call activity is running, stop it ringing and close it
                if (CallIncomingActivity.isActive()) {
                    Log.info("MediaButtonIntentReceiver", "Ending incoming call activity");
                    // Ringing is stopped before finish so the ringtone does not outlive the
                    // screen.
                    CallIncomingActivity.activeInstance.stopRinging2();
                    CallIncomingActivity.activeInstance.finish();
                }
            }
            else if (core.getCalls()[0].getState() == Call.State.OutgoingEarlyMedia || core.getCalls()[0].getState() == Call.State.OutgoingInit
                    || core.getCalls()[0].getState() == Call.State.OutgoingProgress ||  core.getCalls()[0].getState() == Call.State.OutgoingRinging ) {
                Call call = core.getCalls()[0];
                String uuid = call.getCallLog().getCallId();
                // The number is parsed from the remote URI with Contact.parseSipNumber rather than
                // MiscUtils.getRemoteNumber, so the connection lookup below depends on this
                // parsing.
                String remoteNumber = Contact.parseSipNumber(call.getRemoteAddress().asStringUriOnly());
                Log.info("MediaButtonIntentReceiver", "Disconnecting first call which is outgoing");
                // The call is ended first; its connection is then destroyed and removed under the
                // same uuid and number used for the lookup.
                call.terminate();
                MyConnection connection = MyConnectionService.connectionList.getConnection(uuid, remoteNumber);
                if (connection != null) {
                        Log.info("MediaButtonIntentReceiver", "Destroying telephony connection");
                        connection.destroyConnection();
                        MyConnectionService.connectionList.removeConnection(uuid, remoteNumber);
                }
            }
        }
        abortBroadcast();
    }
}
