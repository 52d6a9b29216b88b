/*
 * Keeps one shared, ordered list of the calls in hand, together with the transfer and add-call
 * flags. The synchronized methods lock the single instance, and add and clear are aliases of
 * addCall and clearCalls.
 */
package com.lanralin.snapmobileandroid.objects;

import java.util.ArrayList;

import org.linphone.core.Call;

/**
 * The calls the app has taken charge of, oldest first, plus the dialer mode flags: an assisted
 * (consultative) transfer is in progress, or the dialer is adding a second call.
 */
public class CallStack {
    private static final CallStack instance = new CallStack();
    public final ArrayList<Call> calls = new ArrayList<>();
    public boolean assistedTransfer;
    public boolean addingCall;

    public static CallStack getInstance() {
        return instance;
    }

    public synchronized void addCall(Call call) {
        // Ignores null and any call already held, so each call appears once, in order of arrival.
        if (call != null && !calls.contains(call)) calls.add(call);
    }

    public void add(Call call) {
        addCall(call);
    }

    public synchronized void removeCall(Call call) {
        calls.remove(call);
        // When the last call leaves, both modes end, so the next call starts in normal dialing.
        if (calls.isEmpty()) {
            assistedTransfer = false;
            addingCall = false;
        }
    }

    public synchronized void clearCalls() {
        calls.clear();
        assistedTransfer = false;
        addingCall = false;
    }

    public void clear() {
        clearCalls();
    }
}
