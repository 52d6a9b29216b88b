/*
 * Click handler for the incoming-call screen, whose int action chooses the response: 0 answers, 1
 * ends every other call and answers this one, and any other value declines. The end-and-answer
 * path reads the activity's current call and resets the shared CallStack. It then either hands
 * answering to the matching connection or drives the Linphone core calls directly and opens the
 * in-call screen. Both branches of that path end by clearing the user's ignored call IDs and
 * marking the call handled.
 */
package app.calls;

import android.content.Intent;
import android.view.View;

import app.util.MiscUtils;

import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.CallStack;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.HapticEngine;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import org.linphone.LinphoneManager;
import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;

public final class IncomingCallClickListener implements View.OnClickListener {
    private final CallIncomingActivity activity;
    private final int action;

    public IncomingCallClickListener(CallIncomingActivity callIncomingActivity, int action) {
        this.action = action;
        this.activity = callIncomingActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                CallIncomingActivity instance = CallIncomingActivity.activeInstance;
                activity.answer();
                return;
            }
            case 1: {
                CallIncomingActivity instance = CallIncomingActivity.activeInstance;
                CallIncomingActivity callIncomingActivity = activity;
                Log.debug("CallIncomingActivity", "endAndAnswer");
                callIncomingActivity.stopRinging2();
                HapticEngine.vibrate2(HapticEngine.VibrationType.INCOMING_CALL_ANSWER, callIncomingActivity);
                String callId = callIncomingActivity.currentCall != null ? callIncomingActivity.currentCall.getCallLog().getCallId() : null;
                String remoteNumber = callIncomingActivity.currentCall != null ? MiscUtils.getRemoteNumber(callIncomingActivity.currentCall) : null;
                MyConnectionService.connectionList.getClass();
                // The connection is looked up by both call ID and remote number. With no current
                // call, both are null, no lookup is made, and the direct-core branch below runs.
                MyConnection connection = callIncomingActivity.currentCall != null ? MyConnectionList.findConnection(callId, remoteNumber) : null;
                if (callIncomingActivity.currentCall != null) {
                    // The call stack is emptied and left holding only the call being answered,
                    // since all the others are about to end.
                    CallStack.getInstance().clear();
                    CallStack.getInstance().add(callIncomingActivity.currentCall);
                }
                if (connection != null) {
                    Log.debug("CallIncomingActivity", "All previous calls terminated and new Call answered");
                    Call call = callIncomingActivity.currentCall;
                    Log.debug("MyConnection", "onEndAndAnswer");
                    if (LinphoneManager.getCoreIfAvailable() != null) {
                        for (Call call2 : LinphoneManager.getInstance().core.getCalls()) {
                            Log.debug("onEndAndAnswer", "Call Address: " + call2.getRemoteAddressAsString() + ", Ignored Call: " + User.user.ignoredCallIDs.toString());
                            // Calls are compared by reference. Each other call is ended through
                            // its own connection when one is found; otherwise it is terminated
                            // directly on the core.
                            if (call2 != call) {
                                String callId2 = call2.getCallLog().getCallId();
                                String asStringUriOnly = call2.getRemoteAddress().asStringUriOnly();
                                MyConnectionService.connectionList.getClass();
                                MyConnection otherConnection = MyConnectionList.findConnection(callId2, asStringUriOnly);
                                if (otherConnection != null) {
                                    otherConnection.onDisconnect();
                                } else {
                                    call2.terminate();
                                }
                            }
                        }
                    }
                    // Answering is delegated to the connection only after the loop has ended the
                    // other calls.
                    connection.onAnswer();
                } else {
                    Log.debug("CallIncomingActivity", "incoming call connection is null");
                    if (LinphoneManager.getCoreIfAvailable() != null) {
                        for (Call call3 : LinphoneManager.getInstance().core.getCalls()) {
                            Log.debug("CallIncomingActivity", "Call Address: " + call3.getRemoteAddressAsString() + ", Ignored Call: " + User.user.ignoredCallIDs.toString());
                            // Without a connection, this loop both terminates the other calls and
                            // accepts the current one itself. With no current call, every core
                            // call differs from null and is terminated.
                            if (call3 != callIncomingActivity.currentCall) {
                                call3.terminate();
                            } else {
                                android.util.Log.d("CallIncomingActivity", "endAndAnswerCallWithoutTelephony: CallAccept");
                                call3.accept();
                            }
                        }
                    }
                    // answeredCall is set before CallActivity starts, and the intent carries a
                    // GoToCall extra set to true.
                    User.user.answeredCall = true;
                    Intent intent = new Intent(callIncomingActivity, CallActivity.class);
                    intent.putExtra("GoToCall", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callIncomingActivity.startActivity(intent);
                }
                // Ignored IDs are cleared and callHandled is set on both branches, after the calls
                // have been ended or answered.
                User.user.ignoredCallIDs.clear();
                callIncomingActivity.callHandled = true;
                return;
            }
            default: {
                CallIncomingActivity instance = CallIncomingActivity.activeInstance;
                activity.decline2();
                return;
            }
        }
    }
}
