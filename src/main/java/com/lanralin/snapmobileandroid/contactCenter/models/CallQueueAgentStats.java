/*
 * Reads an agent statistics JSON object into numeric fields, one key per field; a key that is
 * missing or not numeric reads as 0.
 */
package com.lanralin.snapmobileandroid.contactCenter.models;

import org.json.JSONObject;

/**
 * The user's call statistics for a period (object=statistics, type agent): calls handled (CH),
 * talk time in minutes (TT), average talk time (ATT), inbound answered calls (IA), inbound seconds
 * (IM), inbound average in seconds (IAVG), outbound attempts (OATT), outbound seconds (OM) and
 * outbound average in seconds (OAvg).
 */
public class CallQueueAgentStats {
    public int callsHandled;
    public double talkTime;
    public double averageTalkTime;
    public int inboundCalls;
    public int inboundMinutes;
    public double inboundAverageTalkTime;
    public int outboundAttempts;
    public int outboundMinutes;
    public double outboundAverageTalkTime;

    public static CallQueueAgentStats fromJson(JSONObject o) {
        CallQueueAgentStats s = new CallQueueAgentStats();
        // Counts are read as doubles and truncated toward zero by the cast, so a value of 12.9
        // gives 12.
        s.callsHandled = (int) o.optDouble("CH", 0);
        s.talkTime = o.optDouble("TT", 0);
        s.averageTalkTime = o.optDouble("ATT", 0);
        s.inboundCalls = (int) o.optDouble("IA", 0);
        s.inboundMinutes = (int) o.optDouble("IM", 0);
        s.inboundAverageTalkTime = o.optDouble("IAVG", 0);
        s.outboundAttempts = (int) o.optDouble("OATT", 0);
        s.outboundMinutes = (int) o.optDouble("OM", 0);
        // "OAvg" must match with this exact case, unlike the upper-case keys around it, since
        // JSONObject keys are case-sensitive.
        s.outboundAverageTalkTime = o.optDouble("OAvg", 0);
        return s;
    }
}
