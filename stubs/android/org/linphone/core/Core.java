// Stand-in for the org.linphone.core SDK API (not served by any registry): the core keeps accounts, credentials, calls and call logs; it
// registers accounts and moves calls through their states, telling the listeners. No media, no network. Steps after the
// first of each action run later, on the main looper (or on iterate() where there is none).
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
    private final Config config;
    private final List<CoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<CallLog> logs = new ArrayList<>();
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private final VideoActivationPolicy videoPolicy = new VideoActivationPolicy();
    // The codecs an audio stack of this kind offers; the app enables, disables and orders them.
    private PayloadType[] audioPayloadTypes = {
        new PayloadType("opus", 48000, 2), new PayloadType("G722", 8000, 1),
        new PayloadType("PCMU", 8000, 1), new PayloadType("PCMA", 8000, 1)};
    private Account defaultAccount;
    private boolean started, networkReachable = true, micEnabled = true, dnsSearch = true, looperChecked;
    private Handler handler;

    Core(String configPath) { config = new Config(configPath); }

    // ---- dispatch ----
    void post(Runnable r) {
        synchronized (pending) { pending.add(r); }
        if (!looperChecked) {
            looperChecked = true;
            try { Looper l = Looper.getMainLooper(); if (l != null) handler = new Handler(l); } catch (Throwable ignored) {}
        }
        if (handler != null) handler.post(this::iterate);
    }

    /** Runs the steps that are due. */
    public void iterate() {
        for (Runnable r; (r = next()) != null; ) r.run();
    }

    private Runnable next() { synchronized (pending) { return pending.poll(); } }

    public void addListener(CoreListener l) { if (l != null && !listeners.contains(l)) listeners.add(l); }
    public void removeListener(CoreListener l) { listeners.remove(l); }

    public int start() {
        started = true;
        for (Account a : new ArrayList<>(accounts)) updateRegistration(a);
        post(() -> { for (CoreListener l : listeners) l.onConfiguringStatus(this, ConfiguringState.Skipped, null); });
        return 0;
    }

    public Config getConfig() { return config; }
    public void setNetworkReachable(boolean on) {
        networkReachable = on;
        for (Account a : new ArrayList<>(accounts)) updateRegistration(a);
    }
    /**
     * The flag is only stored in this stub; in the SDK it turns DNS search on or off when
     * resolving names.
     */
    public void setDnsSearchEnabled(boolean on) { dnsSearch = on; }
    public boolean isEchoCancellerCalibrationRequired() { return false; }
    /**
     * An empty body in this stub; the SDK uploads the collected logs to the configured
     * log-collection server.
     */
    public void uploadLogCollection() {}
    public VideoActivationPolicy getVideoActivationPolicy() { return videoPolicy; }
    public PayloadType[] getAudioPayloadTypes() { return audioPayloadTypes.clone(); }
    public void setAudioPayloadTypes(PayloadType[] types) {
        List<PayloadType> kept = new ArrayList<>();
        for (PayloadType p : types) if (p != null) kept.add(p);
        audioPayloadTypes = kept.toArray(new PayloadType[0]);
    }

    // ---- accounts and credentials ----
    public AccountParams createAccountParams() { return new AccountParams(); }
    public Account createAccount(AccountParams params) { return new Account(this, params); }
    public AccountCreator createAccountCreator(String xmlrpcUrl) { return new AccountCreator(xmlrpcUrl); }

    public int addAccount(Account a) {
        if (a == null || accounts.contains(a)) return -1;
        accounts.add(a);
        updateRegistration(a);
        return 0;
    }
    public void removeAccount(Account a) {
        if (!accounts.remove(a)) return;
        if (defaultAccount == a) defaultAccount = null;
        updateRegistration(a);
    }
    public Account[] getAccountList() { return accounts.toArray(new Account[0]); }
    public Account getDefaultAccount() { return defaultAccount; }
    public void setDefaultAccount(Account a) { defaultAccount = a; }
    public ProxyConfig getDefaultProxyConfig() { return defaultAccount; }

    public void addAuthInfo(AuthInfo info) {
        authInfos.removeIf(i -> eq(i.username, info.username) && eq(i.domain, info.domain));
        authInfos.add(info);
    }
    public void removeAuthInfo(AuthInfo info) { authInfos.remove(info); }
    public AuthInfo[] getAuthInfoList() { return authInfos.toArray(new AuthInfo[0]); }

    private static boolean eq(String a, String b) { return a == null ? b == null : a.equals(b); }

    /** An account is registered while it is in the started, reachable core with register enabled. */
    void updateRegistration(Account a) {
        if (wantsRegistration(a) == (a.state == RegistrationState.Ok)) return;
        if (a.state != RegistrationState.Progress) setRegistration(a, RegistrationState.Progress, "Registration in progress");
        post(() -> {
            if (a.state != RegistrationState.Progress) return;
            if (wantsRegistration(a)) setRegistration(a, RegistrationState.Ok, "Registration successful");
            else setRegistration(a, RegistrationState.Cleared, "Unregistration done");
        });
    }

    private boolean wantsRegistration(Account a) {
        return started && networkReachable && accounts.contains(a) && a.getParams().isRegisterEnabled();
    }

    private void setRegistration(Account a, RegistrationState s, String message) {
        a.state = s;
        for (CoreListener l : listeners) l.onRegistrationStateChanged(this, a, s, message);
    }

    // ---- addresses ----
    /** Turns a number, user name or SIP URI into an address; bare names take the default account's domain. */
    public Address interpretUrl(String url) { return interpretUrl(url, true); }
    public Address interpretUrl(String url, boolean applyInternationalPrefix) {
        if (url == null || url.trim().isEmpty()) return null;
        String s = url.trim();
        if (s.contains("<") || s.regionMatches(true, 0, "sip:", 0, 4) || s.regionMatches(true, 0, "sips:", 0, 5)) return Address.parse(s);
        if (s.contains("@")) return Address.parse("sip:" + s);
        String domain = defaultAccount != null ? defaultAccount.getDomain() : null;
        if (domain == null) return null;
        if (s.matches("[+0-9 ()\\-.]+")) s = s.replaceAll("[ ()\\-.]", "");
        return Address.parse("sip:" + s + "@" + domain);
    }

    public Address createPrimaryContactParsed() {
        Address id = defaultAccount != null ? defaultAccount.getParams().getIdentityAddress() : null;
        return id != null ? id.copy() : Address.parse("sip:localhost");
    }

    public Friend createFriendWithAddress(String address) { return new Friend(interpretUrl(address)); }

    // ---- calls ----
    public CallParams createCallParams(Call call) { return call == null ? new CallParams() : call.params.copy(); }

    public Call inviteAddressWithParams(Address to, CallParams params) {
        if (to == null) return null;
        Call c = new Call(this, Call.Dir.Outgoing, to, createPrimaryContactParsed(), params == null ? new CallParams() : params.copy(), null);
        addCall(c);
        change(c, Call.State.OutgoingInit, "Starting outgoing call");
        walk(c, Call.State.OutgoingInit, Call.State.OutgoingProgress, Call.State.OutgoingRinging, Call.State.Connected, Call.State.StreamsRunning);
        return c;
    }

    /**
     * Host side: delivers an incoming call from {@code from} (SIP URI or number) as the network would, with the
     * INVITE's headers (e.g. "P-Served-Queue", or "Call-ID", which the call then carries; may be null). The call starts
     * IncomingReceived and listeners are told.
     */
    public Call deliverIncomingCall(String from, Map<String, String> headers) {
        Address a = interpretUrl(from);
        if (a == null) return null;
        Call c = new Call(this, Call.Dir.Incoming, a, createPrimaryContactParsed(), new CallParams(), headers == null ? null : new HashMap<>(headers));
        if (headers != null && headers.get("Call-ID") != null) c.log.callId = headers.get("Call-ID");
        addCall(c);
        change(c, Call.State.IncomingReceived, "Incoming call");
        return c;
    }

    /**
     * Host side: the far end ends the call. An unanswered incoming call becomes Missed; an unanswered outgoing one
     * refused with a reason (Declined, Busy, NotFound...) goes to Error with that reason.
     */
    public void deliverRemoteHangUp(Call c, Reason reason) {
        if (c == null || c.isEnded()) return;
        Reason why = reason == null ? Reason.None : reason;
        if (c.connectedAt > 0) end(c, why, Call.Status.Success, "Call ended by remote", Call.State.End);
        else if (c.log.dir == Call.Dir.Incoming) end(c, why, Call.Status.Missed, "Call missed", Call.State.End);
        else end(c, why, why == Reason.Declined ? Call.Status.Declined : Call.Status.Aborted, "Call refused: " + why,
                why == Reason.None ? Call.State.End : Call.State.Error);
    }

    /**
     * Host side: the far end updates a running call (a re-INVITE), offering video or not. The call goes
     * UpdatedByRemote with those remote parameters; the app answers with {@link Call#acceptUpdate}, at once or,
     * after {@link Call#deferUpdate}, later. An update the listeners neither accept nor defer is accepted by the
     * core with the call's current parameters.
     */
    public void deliverCallUpdate(Call c, boolean remoteVideo) {
        if (c == null || c.state != Call.State.StreamsRunning) return;
        c.remoteParams.setVideoEnabled(remoteVideo);
        c.updateDeferred = false;
        change(c, Call.State.UpdatedByRemote, "Call updated by remote");
        if (c.state == Call.State.UpdatedByRemote && !c.updateDeferred) c.acceptUpdate(createCallParams(c));
    }

    /**
     * Host side: the call's media encryption is set up anew, e.g. ZRTP with the short authentication token both
     * ends show (null for other kinds); listeners hear onCallEncryptionChanged.
     */
    public void deliverEncryptionChange(Call c, MediaEncryption encryption, String authenticationToken) {
        if (c == null || c.isEnded()) return;
        c.params.setMediaEncryption(encryption);
        c.authenticationToken = authenticationToken;
        for (CoreListener l : listeners) l.onCallEncryptionChanged(this, c, encryption != MediaEncryption.None, authenticationToken);
    }

    private void addCall(Call c) {
        calls.add(c);
        logs.add(0, c.log);
    }

    void change(Call c, Call.State s, String message) {
        c.state = s;
        Factory.instance().log("Call " + c.log.callId + " with " + c.remote.asString() + ": " + s + " (" + message + ")");
        if (s == Call.State.Connected && c.connectedAt == 0) c.connectedAt = System.currentTimeMillis();
        for (CoreListener l : listeners) l.onCallStateChanged(this, c, s, message);
    }

    /** Later, moves the call along seq[1..] one step a turn, as long as it still sits where each step expects. */
    void walk(Call c, Call.State... seq) {
        post(() -> {
            if (c.state != seq[0]) return;
            change(c, seq[1], seq[1].name());
            if (seq.length > 2) walk(c, Arrays.copyOfRange(seq, 1, seq.length));
        });
    }

    /** The call leaves the core's list, reports its end, and is released later. */
    void end(Call c, Reason why, Call.Status status, String message, Call.State finalState) {
        c.reason = why;
        c.log.status = status;
        if (c.connectedAt > 0) c.log.duration = (int) ((System.currentTimeMillis() - c.connectedAt) / 1000);
        calls.remove(c);
        change(c, finalState, message);
        post(() -> change(c, Call.State.Released, "Call released"));
    }

    public Call[] getCalls() { return calls.toArray(new Call[0]); }
    public int getCallsNb() { return calls.size(); }

    /** The newest call that is up or being placed (not ringing in, not held, not ended). */
    public Call getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call c = calls.get(i);
            switch (c.state) {
                case IncomingReceived: case IncomingEarlyMedia: case Pausing: case Paused: case PausedByRemote:
                    continue;
                default:
                    return c;
            }
        }
        return null;
    }

    public boolean inCall() { return getCurrentCall() != null; }
    /**
     * Always false in this stub, which has no conferences; the SDK reports whether the local
     * participant is in a running conference.
     */
    public boolean isInConference() { return false; }
    public int terminateConference() { return isInConference() ? 0 : -1; }
    public int terminateAllCalls() {
        for (Call c : getCalls()) c.terminate();
        return 0;
    }
    public CallLog[] getCallLogs() { return logs.toArray(new CallLog[0]); }

    public boolean isMicEnabled() { return micEnabled; }
    /**
     * Only the flag changes in this stub; in the SDK this mutes or unmutes the microphone for
     * calls.
     */
    public void setMicEnabled(boolean on) { micEnabled = on; }
    /**
     * Does nothing in this stub; the SDK stops any DTMF tone it is playing.
     */
    public void stopDtmf() {}
}
