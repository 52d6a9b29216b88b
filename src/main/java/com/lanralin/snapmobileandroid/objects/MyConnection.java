/*
 * Bridges Android Telecom and the linphone SIP core for one call. Telecom's callbacks find the
 * matching linphone call, apply the request to it, and then set the Telecom state. end() always
 * updates the shared notification and pending maps, keyed by call id or number. The static maps
 * are shared between all connections and the notification code. onDisconnect is the only path here
 * that also removes the connection from MyConnectionList.
 */
package com.lanralin.snapmobileandroid.objects;

import android.content.Context;
import android.content.Intent;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.DisconnectCause;

import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.utilities.NotificationUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.HashMap;

import org.linphone.LinphoneManager;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Reason;

/**
 * The self-managed Telecom connection of one SIP call: Telecom's answer, reject, hold and
 * disconnect requests are applied to the linphone call with the same call id (or remote number),
 * and audio-route changes are passed to the registered listeners.
 */
public class MyConnection extends Connection {
    private static final String TAG = "MyConnection";
    /** Incoming-call notifications shown, by call id (or number); the value is the notification key. */
    public static final HashMap<String, String> notificationCallIds = new HashMap<>();
    /** Incoming calls announced by number before their call id was known. */
    public static final HashMap<String, String> pendingCallIds = new HashMap<>();
    /** Call ids replaced by a newer call from the same number, mapped to that number. */
    public static final HashMap<String, String> outOfDateCallids = new HashMap<>();
    /** The last audio route Telecom reported, by call id (or number). */
    public static final HashMap<String, Integer> routeCache = new HashMap<>();

    public final Context context;
    public final String number;
    public final String callerName;
    public final String callId;
    private boolean activeCall;

    public MyConnection(Context context, String number, String callerName, String callId) {
        this.context = context;
        this.number = number;
        this.callerName = callerName;
        this.callId = callId;
        // Without a call id the number is marked pending with an empty value, so it can be matched
        // once the call id arrives.
        if (callId == null || callId.isEmpty()) {
            if (number != null) pendingCallIds.put(number, "");
        } else {
            // The "" call id makes this a lookup by number only. An existing connection from the
            // same number with another call id is recorded as outdated, mapped to that number.
            MyConnection older = MyConnectionList.findConnection("", number);
            if (older != null && older.callId != null && !older.callId.equals(callId)) outOfDateCallids.put(older.callId, number);
        }
    }

    private String key() {
        // A connection created without a call id uses the number as its key in every map.
        return callId != null && !callId.isEmpty() ? callId : number;
    }

    /** The linphone call of this connection, by call id, else by remote number. */
    private Call findCall() {
        Core core = LinphoneManager.getCore();
        if (core == null) return null;
        // Call ids are tried over all calls before any number, so a second call from the same
        // number cannot be picked over an exact call id match.
        for (Call call : core.getCalls()) {
            if (callId != null && callId.equals(call.getCallLog().getCallId())) return call;
        }
        for (Call call : core.getCalls()) {
            if (number != null && number.equals(Contact.parseSipNumber(call.getRemoteAddress().asStringUriOnly()))) return call;
        }
        return null;
    }

    public static String audioRouteName(int route) {
        return CallAudioState.audioRouteToString(route);
    }

    @Override
    public void onShowIncomingCallUi() {
        NotificationUtility.onShowIncomingCallUi(context, number, callerName, callId);
    }

    @Override
    public void onAnswer() {
        Call call = findCall();
        // Telecom is told the call is active even when no linphone call was found.
        if (call != null) call.accept();
        setActive();
        setActiveCall(true);
    }

    @Override
    public void onReject() {
        rejectCall();
    }

    /** Declines the ringing call and ends the connection. */
    public void rejectCall() {
        Call call = findCall();
        if (call != null) call.decline(Reason.Declined);
        end(DisconnectCause.REJECTED);
    }

    @Override
    public void onDisconnect() {
        Call call = findCall();
        if (call != null) call.terminate();
        // The Telecom state ends first; only then is the connection removed from the shared list,
        // by call id or number.
        end(DisconnectCause.LOCAL);
        MyConnectionList.removeConnection(callId, number);
    }

    @Override
    public void onAbort() {
        // An aborted connection also ends its SIP call and is removed from the list.
        onDisconnect();
    }

    @Override
    public void onHold() {
        Call call = findCall();
        if (call != null) call.pause();
        setOnHold();
    }

    @Override
    public void onUnhold() {
        Call call = findCall();
        if (call != null) call.resume();
        setActive();
    }

    @Override
    public void onPlayDtmfTone(char c) {
        Call call = findCall();
        if (call != null) call.sendDtmf(c);
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState state) {
        if (state == null) return;
        Log.d(TAG, "Audio route of " + key() + " is now " + audioRouteName(state.getRoute()));
        // The route is cached under the same key as the notification maps, then passed to every
        // listener.
        routeCache.put(key(), state.getRoute());
        MyConnectionList.notifyAudioRouteChanged(state.getRoute());
    }

    /** The other side hung up. */
    public void onRemoteHangup() {
        end(DisconnectCause.REMOTE);
    }

    /** Ends the connection without touching the SIP call (which is already over). */
    public void selfDestroy() {
        // Unlike onDisconnect, this leaves the connection in MyConnectionList.
        end(DisconnectCause.LOCAL);
    }

    public void destroyConnection() {
        selfDestroy();
    }

    public void disconnect() {
        selfDestroy();
    }

    private void end(int cause) {
        // This guard keeps a second end from disconnecting twice; destroy and the map cleanup
        // still run every time.
        if (getState() != STATE_DISCONNECTED) setDisconnected(new DisconnectCause(cause));
        destroy();
        // The notification entry is removed by key(), the pending entry by number, matching how
        // each map was filled.
        notificationCallIds.remove(key());
        pendingCallIds.remove(number);
    }

    public boolean isBluetoothRouted() {
        CallAudioState state = getCallAudioState();
        return state != null && state.getRoute() == CallAudioState.ROUTE_BLUETOOTH;
    }

    public boolean isActiveCall() {
        return activeCall;
    }

    /** Marks the call as the one in progress; true also brings up the call screen. */
    public void setActiveCall(boolean active) {
        activeCall = active;
        if (active) {
            // NEW_TASK lets this start work from a context that is not an Activity.
            context.startActivity(new Intent(context, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
