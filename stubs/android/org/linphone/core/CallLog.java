// Stand-in for the org.linphone.core SDK API (not served by any registry): the record of one call kept by the core.
package org.linphone.core;

public class CallLog {
    /** A new one for a call placed here; an incoming call's comes with its INVITE. */
    String callId = java.util.UUID.randomUUID().toString();
    final Call.Dir dir;
    final Address from, to;
    final long startDate = System.currentTimeMillis() / 1000;
    Call.Status status = Call.Status.Success;
    int duration;

    CallLog(Call.Dir dir, Address from, Address to) { this.dir = dir; this.from = from; this.to = to; }

    public String getCallId() { return callId; }
    public Call.Status getStatus() { return status; }
    public Call.Dir getDir() { return dir; }
    public Address getFromAddress() { return from; }
    public Address getToAddress() { return to; }
    public Address getRemoteAddress() { return dir == Call.Dir.Outgoing ? to : from; }
    /** Seconds the call was connected. */
    public int getDuration() { return duration; }
    /** Start time, in seconds since the epoch. */
    public long getStartDate() { return startDate; }
}
