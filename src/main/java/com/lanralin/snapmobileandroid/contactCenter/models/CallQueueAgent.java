/*
 * Builds a queue-membership record from one JSON object, falling back between alternative key
 * names and deriving the extension and the numeric state from other fields.
 */
package com.lanralin.snapmobileandroid.contactCenter.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The user (or another agent) as a member of a call queue (object=agent): login status
 * ("available" or not), entry option ("immediate" or "manual"), status message. state is 0 while
 * the agent is available for calls, 1 otherwise.
 */
public class CallQueueAgent implements Serializable {
    public String queueName = "";
    public String user = "";
    public String extension = "";
    public String status = "";
    public String entryOption = "";
    public String statusMessage = "";
    public int state = 1;

    public static CallQueueAgent fromJson(JSONObject o) {
        CallQueueAgent a = new CallQueueAgent();
        // "queue_name" wins; "queue" is read only as its default, and both missing gives "".
        a.queueName = o.optString("queue_name", o.optString("queue"));
        // Without "user", the part of "device" before the first "@" is used: "101@x" gives "101",
        // and a missing device gives "".
        a.user = o.optString("user", o.optString("device").replaceFirst("@.*", ""));
        a.extension = a.user;
        a.status = o.optString("status");
        a.entryOption = o.optString("entry_option");
        a.statusMessage = o.optString("status_message");
        // The comparison ignores case, so "Available" also gives 0; an empty or any other status
        // gives 1.
        a.state = a.status.equalsIgnoreCase("available") ? 0 : 1;
        return a;
    }
}
