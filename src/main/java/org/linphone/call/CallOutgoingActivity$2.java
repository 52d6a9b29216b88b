/*
 * Reacts to SIP call state changes for the outgoing-call screen, which attaches this listener to
 * the core in onResume and detaches it in onPause. For the screen's own call, Connected hands off
 * to the active-call screen. Error and End tear down the matching telecom connection and,
 * depending on the error reason, show a message, hang up and sometimes play an error tone. After
 * every event that does not end in the Connected hand-off, it checks whether the core still has
 * any call; if none is left, it clears the shared connection and call-stack state and closes the
 * screen.
 */
package org.linphone.call;

import android.util.Log;

import app.util2.LogHelper;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.CallStack;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Reason;

/**
 * Holds the owning screen so the callback can read its current call and drive its hang-up and
 * navigation methods.
 */
class CallOutgoingActivity$2 extends CoreListenerStub {
    public final CallOutgoingActivity activity;

    public CallOutgoingActivity$2(CallOutgoingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
        StringBuilder sb;
        // The detail log reads the remote address, so it needs a non-null call. The checks below
        // compare the call by reference against the screen's call.
        if (call != null) {
            sb = new StringBuilder();
            sb.append("Call address: ").append(Contact.parseSipNumber(call.getRemoteAddress().asStringUriOnly())).append(", State: ").append(state).append(", Message: ");
            // The builder is passed without the message so the helper can append the core's
            // message itself under this tag.
            LogHelper.logBuilderMessage(sb, message, "onCallStateChanged CallOutgoingActivity");
        }
        Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:I");
        try {
            // Returning here skips the no-calls cleanup below, because goToActiveCall already
            // finishes this screen after handing the call over.
            if (call == this.activity.mCall && Call.State.Connected == state) {
                this.activity.goToActiveCall();
                Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:II");
                return;
            }
            // Error and End are handled only for this screen's call. The telecom connection is
            // looked up from the activity's call, and a missing call throws into the catch below.
            if (call == this.activity.mCall && state == Call.State.Error) {
                Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:III");
                // The connection is keyed by call id plus the SIP number parsed from the remote
                // URI, and the removal uses the same key, so disconnect and removal act on the
                // same entry.
                MyConnection currentConnection = MyConnectionList.findConnection(this.activity.getCurrentCallLog().getCallId(), Contact.parseSipNumber(this.activity.mCall.getRemoteAddress().asStringUriOnly()));
                if (currentConnection != null) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:IV");
                    currentConnection.disconnect();
                    MyConnectionList.removeConnection(this.activity.getCurrentCallLog().getCallId(), Contact.parseSipNumber(this.activity.mCall.getRemoteAddress().asStringUriOnly()));
                }
                // Reasons are checked in a fixed order. Declined and Busy hang up without a tone,
                // while NotFound and NotAcceptable also play one. If no reason matches and message
                // is null, only the connection teardown above happens.
                if (call.getErrorInfo().getReason() == Reason.Declined) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:V");
                    CallOutgoingActivity.showErrorMessage(this.activity, this.activity.getString(R.string.error_call_declined));
                    this.activity.hangUp();
                } else if (call.getErrorInfo().getReason() == Reason.NotFound) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:VI");
                    CallOutgoingActivity.showErrorMessage(this.activity, this.activity.getString(R.string.error_user_not_found));
                    this.activity.hangUp();
                    CallOutgoingActivity.playErrorTone(this.activity);
                } else if (call.getErrorInfo().getReason() == Reason.NotAcceptable) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:VII");
                    CallOutgoingActivity.showErrorMessage(this.activity, this.activity.getString(R.string.error_incompatible_media));
                    this.activity.hangUp();
                    CallOutgoingActivity.playErrorTone(this.activity);
                } else if (call.getErrorInfo().getReason() == Reason.Busy) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:VIII");
                    CallOutgoingActivity.showErrorMessage(this.activity, this.activity.getString(R.string.error_user_busy));
                    this.activity.hangUp();
                } else if (message != null) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:IX");
                    CallOutgoingActivity.showErrorMessage(this.activity, this.activity.getString(R.string.error_unknown) + " - " + message);
                    this.activity.hangUp();
                    CallOutgoingActivity.playErrorTone(this.activity);
                }
            } else if (call == this.activity.mCall && state == Call.State.End) {
                Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:X");
                MyConnection currentConnection = MyConnectionList.findConnection(this.activity.getCurrentCallLog().getCallId(), Contact.parseSipNumber(this.activity.mCall.getRemoteAddress().asStringUriOnly()));
                if (currentConnection != null) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XI");
                    currentConnection.disconnect();
                    MyConnectionList.removeConnection(this.activity.getCurrentCallLog().getCallId(), Contact.parseSipNumber(this.activity.mCall.getRemoteAddress().asStringUriOnly()));
                }
                // On End only a Declined reason gets user feedback; other reasons end silently
                // after the connection teardown.
                if (call.getErrorInfo().getReason() == Reason.Declined) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XII");
                    CallOutgoingActivity.showErrorMessage(this.activity, this.activity.getString(R.string.error_call_declined));
                    this.activity.hangUp();
                }
            }
        } catch (Exception e) {
            Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XIII" + e.getLocalizedMessage());
            e.printStackTrace();
            Log.d("CallOutgoingActivity", "onCreate: onCallStateChanged: " + e.getMessage());
        }
        // Once the core reports zero calls, shared bookkeeping is reset before closing: telecom
        // connections registered for this screen, the call stack and the stored audio route.
        if (LinphoneManager.getInstance().core.getCallsNb() == 0) {
            Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XIV");
            MyConnectionService.connectionList.clearConnections(CallOutgoingActivity.class);
            CallStack.getInstance().clearCalls();
            // -1 is the same reset value that hangUp and the key handlers store.
            User.user.audioRoute = -1;
            CallStack.getInstance().clearCalls();
            this.activity.finish();
        }
        Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XV");
    }
}
