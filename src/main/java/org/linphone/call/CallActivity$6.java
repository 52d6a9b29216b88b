/*
 * Listens to the Linphone core for the call screen and keeps CallActivity in step with it. Each
 * call state change first drives updates specific to that state. Unless an early return cuts it
 * short, it then recomputes the active call, clears the ongoing flag on end states and refreshes
 * the call list, transfer button and views. New chat messages refresh the missed count, and
 * encryption changes refresh the status fragment and may ask the user to verify a ZRTP token.
 */
package org.linphone.call;

import app.util.MiscUtils;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.MediaEncryption;
import org.linphone.settings.LinphonePreferences;

class CallActivity$6 extends CoreListenerStub {
    public final CallActivity activity;

    public CallActivity$6(CallActivity callActivity) {
        this.activity = callActivity;
    }

    /**
     * Early returns on the no-calls, incoming and video-disabled update paths skip the shared
     * tracking and refresh steps at the end.
     */
    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        CallActivity callActivity = this.activity;
        String str = "";
        // With a null call, both the call id and the remote number are the empty string, and
        // findConnection receives those values.
        String phone_num = call != null ? call.getCallLog().getCallId() : str;
        String num = call != null ? MiscUtils.getRemoteNumber(call) : str;
        // When the core has no calls left, the matching MyConnection, if any, is told of a remote
        // hangup and removed. Audio route and mic state go back to -1 and enabled, and recording
        // is marked off.
        if (LinphoneManager.getInstance().core.getCallsNb() == 0) {
            MyConnectionService.connectionList.getClass();
            MyConnection con = MyConnectionList.findConnection(phone_num, num);
            if (con != null) {
                Log.d("Telephony", "Call ended by remote user");
                con.onRemoteHangup();
                MyConnectionList.removeConnection(phone_num, num);
            }

            User.user.audioRoute = -1;
            User.user.micEnabled = true;

            CallActivity.isRecording = false;
            CallActivity.onCallsEnded(callActivity);
            return;
        } else if (state == Call.State.Connected) {
            callActivity.activeCall = call;
        } else {
            // Incoming calls only clear the pause button's selection and return.
            if (state == Call.State.IncomingReceived || state == Call.State.IncomingEarlyMedia) {
                View pauseButton = callActivity.pauseButton;
                if (pauseButton != null) {
                    pauseButton.setSelected(false);
                }
                return;
            } else if (state != Call.State.Paused && state != Call.State.PausedByRemote && state != Call.State.Pausing) {
                // On resume, video returns only if video is enabled in preferences and the call's
                // current params carry video.
                if (state == Call.State.Resuming) {
                    LinphonePreferences preferences = LinphonePreferences.getInstance();
                    preferences.getClass();
                    if (LinphonePreferences.isVideoEnabled()) {
                        if (callActivity.statusFragment != null) {
                            callActivity.statusFragment.refreshStatusItems(call);
                        }
                        if (call.getCurrentParams().isVideoEnabled()) {
                            callActivity.showVideoView();
                        }
                    }

                    if (LinphoneManager.getInstance().core.getCurrentCall() != null) {
                        callActivity.videoButton.setEnabled(true);
                    }

                    View pauseButton = callActivity.pauseButton;
                    if (pauseButton != null) {
                        pauseButton.setSelected(false);
                    }

                    // Reads the core's mic state and writes the same value back, applying it again
                    // after the resume.
                    boolean micEnabled = core.isMicEnabled();
                    core.setMicEnabled(micEnabled);
                } else if (state == Call.State.StreamsRunning) {
                    // The view switch is skipped when there is no current call or it is ending or
                    // released; the action and status refresh below still run.
                    boolean videoEnabled = CallActivity.isVideoEnabled(call);
                    Call currentCall = LinphoneManager.getInstance().core.getCurrentCall();
                    if (currentCall != null && currentCall.getState() != Call.State.End && currentCall.getState() != Call.State.Released) {
                        if (!videoEnabled) {
                            callActivity.showAudioView();
                        } else if (!currentCall.getRemoteParams().isLowBandwidthEnabled()) {
                            LinphoneManager.getInstance().prepareVideoCall();

                            Fragment videoFragment = callActivity.videoCallFragment;
                            if (videoFragment == null || !videoFragment.isVisible()) {
                                callActivity.showVideoView();
                            }
                        } else {
                            callActivity.showError(callActivity.getString(R.string.error_low_bandwidth));
                        }
                    }

                    callActivity.refreshInCallActions();
                    if (callActivity.statusFragment != null) {
                        callActivity.statusPlaceholderView.setVisibility(View.GONE);
                        callActivity.statusFragment.refreshStatusItems(call);
                    }

                    View pauseButton = callActivity.pauseButton;
                    if (pauseButton != null) {
                        pauseButton.setSelected(false);
                    }
                } else if (state == Call.State.UpdatedByRemote) {
                    LinphonePreferences preferences = LinphonePreferences.getInstance();
                    preferences.getClass();
                    // With video disabled in preferences, the update is answered with
                    // acceptCallUpdate(false) and the method returns.
                    if (!LinphonePreferences.isVideoEnabled()) {
                        callActivity.acceptCallUpdate(false);
                        return;
                    }

                    boolean remoteVideo = call.getRemoteParams().isVideoEnabled();
                    boolean localVideo = call.getCurrentParams().isVideoEnabled();
                    LinphonePreferences prefs = LinphonePreferences.getInstance();
                    prefs.getClass();
                    boolean autoAccept = LinphonePreferences.shouldAutoAcceptVideo();
                    // The accept dialog appears only when the remote side adds video that the
                    // local side lacks, auto-accept is off and the core is not in a conference.
                    // The CallActivity$9 started with 30000 ms is kept in callUpdateTimer.
                    if (remoteVideo && !localVideo && !autoAccept && !LinphoneManager.getInstance().core.isInConference()) {
                        callActivity.showAcceptCallUpdateDialog();
                        callActivity.callUpdateTimer = new CallActivity$9(callActivity, 30000L).start();
                    }

                    View pauseButton = callActivity.pauseButton;
                    if (pauseButton != null) {
                        pauseButton.setSelected(false);
                    }
                } else {
                    View pauseButton = callActivity.pauseButton;
                    if (pauseButton != null) {
                        pauseButton.setSelected(false);
                    }
                }
            } else {
                // Paused states disable the video button while a current call exists, fall back to
                // the audio view for a video call and mark the pause button selected.
                if (LinphoneManager.getInstance().core.getCurrentCall() != null) {
                    callActivity.videoButton.setEnabled(false);
                }

                if (CallActivity.isVideoEnabled(call)) {
                    callActivity.showAudioView();
                }

                View pauseButton = callActivity.pauseButton;
                if (pauseButton != null) {
                    pauseButton.setSelected(true);
                }


            }
        }
        // Keep track of the active call
        if (LinphoneManager.getInstance().core.getCalls().length == 1) {
            // A lone call always becomes the active call, whatever its state.
            activity.activeCall = LinphoneManager.getInstance().core.getCalls()[0];
            Log.d("CallActivity", "Assigning current call to local variable with address " + activity.activeCall.getRemoteAddress().asStringUriOnly());

        } else if (LinphoneManager.getInstance().core.getCalls().length > 1) {
            // With several calls, the first Connected or StreamsRunning one wins, and if none
            // matches, the previous activeCall stays. One paused and one streaming call make the
            // streaming one active.
            for (Call call1 : LinphoneManager.getInstance().core.getCalls()) {
                if (call1.getState() == Call.State.Connected || call1.getState() == Call.State.StreamsRunning) {
                    Log.d("CallActivity", "Assigning call with connected or streams running state to local variable with address " + call1.getRemoteAddress().asStringUriOnly());
                    activity.activeCall = call1;
                    break;
                }
            }
        }

        // Only End, Error and Released clear isCallOngoing.
        if (state == Call.State.End || state == Call.State.Error || state == Call.State.Released) {
            CallActivity.isCallOngoing = false;
        }

        // The refreshes run in this order: call list, transfer button, then views. The button is
        // enabled only while calls exist and the user is not residential.
        activity.refreshCallList();
        //Disable transfer button because you cannot transfer to anyone
        activity.transferButton.setEnabled(LinphoneManager.getInstance().core.getCalls().length > 0 && !User.user.isResidential);
        Log.d("Active calls", LinphoneManager.getInstance().core.getCalls().toString());

        activity.refreshViews();
    }

    @Override
    public void onMessageReceived(Core lc, ChatRoom cr, ChatMessage msg) {
        // Any received message refreshes the missed chat count, whatever the room.
        activity.refreshMissedChatCount();
    }

    @Override
    public void onCallEncryptionChanged(Core lc, Call call, boolean encrypted, String authenticationToken) {
        if (activity.statusFragment != null) {
            // The ZRTP dialog appears only for an unverified ZRTP call and only while the status
            // fragment exists; the status items are refreshed either way.
            if (call.getCurrentParams().getMediaEncryption().equals(MediaEncryption.ZRTP) && !call.getAuthenticationTokenVerified()) {
                activity.statusFragment.showZrtpDialog(call);
            }
            activity.statusFragment.refreshStatusItems(call);
        }
    }
}
