// Stand-in for the org.linphone.core SDK API (not served by any registry): one call; its state moves on through the core, which tells the core listeners.
package org.linphone.core;

import java.util.Map;

public class Call {
    public enum State {
        OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia, IncomingReceived, IncomingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, PausedByRemote, Resuming, UpdatedByRemote, Error, End, Released
    }
    public enum Status { Success, Aborted, Missed, Declined }
    public enum Dir { Outgoing, Incoming }

    final Core core;
    final Address remote;
    final CallLog log;
    final CallParams params;
    /** What the far end offers (its last INVITE or re-INVITE). */
    final CallParams remoteParams = new CallParams();
    final Map<String, String> headers;
    State state;
    Reason reason = Reason.None;
    long connectedAt;
    /** The short authentication token of the ZRTP exchange, and whether the user confirmed it. */
    String authenticationToken;
    boolean authenticationTokenVerified;
    /** The app answers the far end's current update itself, later (deferUpdate). */
    boolean updateDeferred;
    private final StringBuilder dtmfs = new StringBuilder();
    private Address transferTarget;
    private State transferState;

    Call(Core core, Dir dir, Address remote, Address local, CallParams params, Map<String, String> headers) {
        this.core = core; this.remote = remote; this.params = params; this.headers = headers;
        log = dir == Dir.Outgoing ? new CallLog(dir, local, remote) : new CallLog(dir, remote, local);
    }

    boolean isIncoming() { return state == State.IncomingReceived || state == State.IncomingEarlyMedia; }
    boolean isEnded() { return state == State.End || state == State.Error || state == State.Released; }

    /** Answers; a call already up is put on hold first, as the sound goes to the answered one. */
    public int accept() {
        if (!isIncoming()) return -1;
        for (Call other : core.getCalls()) if (other != this && (other.state == State.StreamsRunning || other.state == State.Connected)) other.pause();
        core.change(this, State.Connected, "Connected");
        core.walk(this, State.Connected, State.StreamsRunning);
        return 0;
    }
    public int decline(Reason why) {
        if (!isIncoming()) return -1;
        core.end(this, why, Status.Declined, "Call declined", State.End);
        return 0;
    }
    public int terminate() {
        if (isEnded()) return -1;
        Status s = connectedAt > 0 ? Status.Success : isIncoming() ? Status.Declined : Status.Aborted;
        core.end(this, Reason.None, s, "Call terminated", State.End);
        return 0;
    }
    public int pause() {
        if (state != State.StreamsRunning && state != State.Connected) return -1;
        core.change(this, State.Pausing, "Pausing call");
        core.walk(this, State.Pausing, State.Paused);
        return 0;
    }
    public int resume() {
        if (state != State.Paused) return -1;
        core.change(this, State.Resuming, "Resuming");
        core.walk(this, State.Resuming, State.StreamsRunning);
        return 0;
    }
    public int transfer(String to) { return transferTo(core.interpretUrl(to)); }
    /** Blind transfer: the target is recorded, the far end takes the transfer, then this call ends. */
    public int transferTo(Address to) {
        if (to == null || isEnded()) return -1;
        transferTarget = to;
        transferState = State.OutgoingProgress;
        core.post(() -> {
            transferState = State.Connected;
            if (!isEnded()) core.end(this, Reason.None, Status.Success, "Call transferred", State.End);
        });
        return 0;
    }
    /** Attended transfer: this call's far end is put through to dest's far end; both calls end here. */
    public int transferToAnother(Call dest) {
        if (dest == null || dest.isEnded() || transferTo(dest.remote) != 0) return -1;
        core.post(() -> { if (!dest.isEnded()) core.end(dest, Reason.None, Status.Success, "Call transferred", State.End); });
        return 0;
    }
    /** Keeps the core from answering the far end's update (UpdatedByRemote) itself; the app answers it later. */
    public int deferUpdate() {
        if (state != State.UpdatedByRemote) return -1;
        updateDeferred = true;
        return 0;
    }
    /** Answers the far end's update (UpdatedByRemote) with these parameters; the streams run again. */
    public int acceptUpdate(CallParams p) {
        if (state != State.UpdatedByRemote) return -1;
        // Only p's video flag is taken here; the SDK applies the whole parameter set from p.
        params.setVideoEnabled(p != null && p.isVideoEnabled());
        core.change(this, State.StreamsRunning, "Streams running");
        return 0;
    }
    public Address getTransferTarget() { return transferTarget; }
    public State getTransferState() { return transferState; }

    public int sendDtmf(char digit) {
        if (isEnded()) return -1;
        // Digits are only recorded here, while the SDK sends them to the far end; getSentDtmfs
        // exists only in this stub.
        dtmfs.append(digit);
        return 0;
    }
    /** The DTMF digits sent on this call, in order. */
    public String getSentDtmfs() { return dtmfs.toString(); }

    public CallLog getCallLog() { return log; }
    public Address getRemoteAddress() { return remote; }
    public String getRemoteAddressAsString() { return remote.asString(); }
    public Address getToAddress() { return log.to; }
    public String getToHeader(String name) { return headers == null ? null : headers.get(name); }
    public State getState() { return state; }
    public Reason getReason() { return reason; }
    public ErrorInfo getErrorInfo() { return new ErrorInfo(reason); }
    public CallParams getCurrentParams() { return params; }
    public CallParams getRemoteParams() { return remoteParams; }
    public String getAuthenticationToken() { return authenticationToken; }
    public boolean getAuthenticationTokenVerified() { return authenticationTokenVerified; }
    public void setAuthenticationTokenVerified(boolean verified) { authenticationTokenVerified = verified; }
}
