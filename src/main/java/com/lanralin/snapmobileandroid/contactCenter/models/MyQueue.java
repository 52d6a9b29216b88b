/*
 * Holds one call queue's settings and counts as text fields, plus an auto-logout flag, an
 * available-agent count and an optional CallQueueAgent. fromJson builds an instance from a JSON
 * object and falls back to the no-arg constructor's empty queue when the input is null or parsing
 * throws. MyQueueDao_Impl binds the same fields into my_queue_table in constructor order, storing
 * queueName in the column named name. equals compares only id, queueName and domain, and toString
 * renders a multi-line summary of the settings.
 */
package com.lanralin.snapmobileandroid.contactCenter.models;

import app.util.MiscUtils;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public class MyQueue implements Serializable {
    /**
     * Final and bound as the table's primary key; the no-arg constructor sets it to "", which
     * keeps it non-null for the NOT NULL id column.
     */
    public final String id;

    public String queueName;

    public String domain;

    public String description;

    public String defaultUser;

    public String queueOption;

    public String maxTime;

    public String waitLimit;

    public String lengthLimit;

    public String agentRequired;

    public String callbackMaxHours;

    public String queuedCallCount;

    public String agentCount;

    public String huntGroupOption;

    public String connectTo;

    public String runStats;

    public String string1st;

    public String stringInc;

    public boolean autoLogout;

    public int agentsAvailable;

    /**
     * Not bound by MyQueueDao_Impl's insert, so it is not written to my_queue_table; of the
     * constructors, only the 21-argument one sets it, otherwise it stays null.
     */
    public CallQueueAgent agent;

    /**
     * Empty queue returned by fromJson on null or failed input: id is "", every other String is
     * null, autoLogout is false, agentsAvailable is 0 and agent is null.
     */
    public MyQueue() {
        id = "";
    }

    /**
     * Copies every argument straight to its field with no checks; agent stays null.
     */
    public MyQueue(String id, String queueName, String domain, String description, String defaultUser, String queueOption, String maxTime,
                   String waitLimit, String lengthLimit, String agentRequired, String callbackMaxHours, String queuedCallCount, String agentCount,
                   String huntGroupOption, String connectTo, String runStats, String string1st, String stringInc, boolean autoLogout, int agentsAvailable) {
        this.id = id;
        this.queueName = queueName;
        this.domain = domain;
        this.description = description;
        this.defaultUser = defaultUser;
        this.queueOption = queueOption;
        this.maxTime = maxTime;
        this.waitLimit = waitLimit;
        this.lengthLimit = lengthLimit;
        this.agentRequired = agentRequired;
        this.callbackMaxHours = callbackMaxHours;
        this.queuedCallCount = queuedCallCount;
        this.agentCount = agentCount;
        this.huntGroupOption = huntGroupOption;
        this.connectTo = connectTo;
        this.runStats = runStats;
        this.string1st = string1st;
        this.stringInc = stringInc;
        this.autoLogout = autoLogout;
        this.agentsAvailable = agentsAvailable;
    }

    /**
     * Same as the 20-argument constructor plus the agent; fromJson uses it when the JSON has an
     * "agent" key.
     */
    public MyQueue(String id, String queueName, String domain, String description, String defaultUser, String queueOption, String maxTime,
                   String waitLimit, String lengthLimit, String agentRequired, String callbackMaxHours, String queuedCallCount, String agentCount,
                   String huntGroupOption, String connectTo, String runStats, String string1st, String stringInc, boolean autoLogout, int agentsAvailable,
                   CallQueueAgent agent) {
        this.id = id;
        this.queueName = queueName;
        this.domain = domain;
        this.description = description;
        this.defaultUser = defaultUser;
        this.queueOption = queueOption;
        this.maxTime = maxTime;
        this.waitLimit = waitLimit;
        this.lengthLimit = lengthLimit;
        this.agentRequired = agentRequired;
        this.callbackMaxHours = callbackMaxHours;
        this.queuedCallCount = queuedCallCount;
        this.agentCount = agentCount;
        this.huntGroupOption = huntGroupOption;
        this.connectTo = connectTo;
        this.runStats = runStats;
        this.string1st = string1st;
        this.stringInc = stringInc;
        this.autoLogout = autoLogout;
        this.agent = agent;
        this.agentsAvailable = agentsAvailable;
    }


    /**
     * Reads each text field by its snake_case key and substitutes "" for a missing key, so a
     * parsed queue has non-null strings where the no-arg constructor would leave null. For example
     * {"id":"7","queue_name":"Sales"} yields id "7", queueName "Sales", every other string "",
     * autoLogout false, agentsAvailable 0 and no agent. Any exception outside the auto_logout
     * block discards all parsed values and returns the empty queue.
     */
    public static MyQueue fromJson(JSONObject object) {
        // A null object gives the empty queue instead of throwing, so callers get a non-null
        // MyQueue rather than an exception.
        if (object == null) {
            return new MyQueue();
        }
        try {
            // Logs the whole incoming object before any field is read, so the raw payload is
            // recorded even when parsing later fails.
            Log.debug("MyQueue", "Raw json: " + object);
            String id = object.has("id") ? object.getString("id") : "";
            String queueName = object.has("queue_name") ? object.getString("queue_name") : "";
            String domain = object.has("domain") ? object.getString("domain") : "";
            String description = object.has("description") ? object.getString("description") : "";
            String defaultUser = object.has("default_user") ? object.getString("default_user") : "";
            String queueOption = object.has("queue_option") ? object.getString("queue_option") : "";
            String maxTime = object.has("max_time") ? object.getString("max_time") : "";
            String waitLimit = object.has("wait_limit") ? object.getString("wait_limit") : "";
            String lengthLimit = object.has("length_limit") ? object.getString("length_limit") : "";
            String agentRequired = object.has("agent_required") ? object.getString("agent_required") : "";
            String callbackMaxHours = object.has("callback_max_hours") ? object.getString("callback_max_hours") : "";
            String queuedCallCount = object.has("queuedcall_count") ? object.getString("queuedcall_count") : "";
            String agentCount = object.has("agent_count") ? object.getString("agent_count") : "";
            String huntGroupOption = object.has("huntgroup_option") ? object.getString("huntgroup_option") : "";
            String connectTo = object.has("connect_to") ? object.getString("connect_to") : "";
            String runStats = object.has("run_stats") ? object.getString("run_stats") : "";
            // The keys "sring_1st" and "sring_inc" are read exactly as spelled here; a payload
            // using any other spelling leaves these fields "".
            String string1st = object.has("sring_1st") ? object.getString("sring_1st") : "";
            String stringInc = object.has("sring_inc") ? object.getString("sring_inc") : "";

            // auto_logout may arrive either as "yes" or as the number 1
            boolean autoLogout;
            try {
                // True if the value reads as the string "yes", or otherwise as the integer 1; a
                // missing key short-circuits to false. If getInt throws, for instance on "no", the
                // inner catch sets false instead of failing the whole parse.
                autoLogout = (object.has("auto_logout") && ("yes".equals(object.getString("auto_logout")) || object.getInt("auto_logout") == 1));
            } catch (Exception e) {
                autoLogout = false;
            }

            // Unlike the text fields, a value that is present but not an int throws here and the
            // outer catch returns the empty queue; a missing key gives 0.
            int agentsAvailable = object.has("agent_available_count") ? object.getInt("agent_available_count") : 0;

            // An "agent" value that is not a JSON object makes getJSONObject throw, which also
            // lands in the outer catch and drops every field parsed so far.
            if (object.has("agent")) {
                JSONObject jsonObjectAgent = object.getJSONObject("agent");
                CallQueueAgent agent = CallQueueAgent.fromJson(jsonObjectAgent);
                return new MyQueue(id, queueName, domain, description, defaultUser, queueOption, maxTime, waitLimit, lengthLimit, agentRequired, callbackMaxHours, queuedCallCount, agentCount, huntGroupOption, connectTo, runStats, string1st, stringInc, autoLogout, agentsAvailable, agent);
            } else {
                return new MyQueue(id, queueName, domain, description, defaultUser, queueOption, maxTime, waitLimit, lengthLimit, agentRequired, callbackMaxHours, queuedCallCount, agentCount, huntGroupOption, connectTo, runStats, string1st, stringInc, autoLogout, agentsAvailable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new MyQueue();
        }
    }

    /**
     * Two queues are equal when id, queueName and domain all match, compared null-safely through
     * Objects.equals; counts, options and agent are ignored. A null or non-MyQueue argument fails
     * the instanceof check and gives false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof MyQueue) {
            MyQueue other = (MyQueue) obj;
            return Objects.equals(id, other.id)
                    && Objects.equals(queueName, other.queueName)
                    && Objects.equals(domain, other.domain);
        }
        return false;
    }

    /**
     * Builds one "Label: value" line per text field, then the auto-logout flag and the
     * available-agent count, the last line having no trailing newline. The id and agent are not
     * included.
     */
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        // Each non-null value is passed with "\n" to MiscUtils.concatTwo; for a null field the
        // literal text "null\n" is appended instead of calling it.
        sb.append("Name: ").append(queueName != null ? MiscUtils.concatTwo(queueName, "\n") : "null\n")
                .append("Domain: ").append(domain != null ? MiscUtils.concatTwo(domain, "\n") : "null\n")
                .append("Description: ").append(description != null ? MiscUtils.concatTwo(description, "\n") : "null\n")
                .append("Default User: ").append(defaultUser != null ? MiscUtils.concatTwo(defaultUser, "\n") : "null\n")
                .append("Queue Option: ").append(queueOption != null ? MiscUtils.concatTwo(queueOption, "\n") : "null\n")
                .append("Max Time: ").append(maxTime != null ? MiscUtils.concatTwo(maxTime, "\n") : "null\n")
                .append("Wait Limit: ").append(waitLimit != null ? MiscUtils.concatTwo(waitLimit, "\n") : "null\n")
                .append("Length Limit: ").append(lengthLimit != null ? MiscUtils.concatTwo(lengthLimit, "\n") : "null\n")
                .append("Agent Required: ").append(agentRequired != null ? MiscUtils.concatTwo(agentRequired, "\n") : "null\n")
                .append("Callback Max Hours: ").append(callbackMaxHours != null ? MiscUtils.concatTwo(callbackMaxHours, "\n") : "null\n")
                .append("Queued Call Count: ").append(queuedCallCount != null ? MiscUtils.concatTwo(queuedCallCount, "\n") : "null\n")
                .append("Agent Count: ").append(agentCount != null ? MiscUtils.concatTwo(agentCount, "\n") : "null\n")
                .append("Hunt Group Option: ").append(huntGroupOption != null ? MiscUtils.concatTwo(huntGroupOption, "\n") : "null\n")
                .append("Connect to: ").append(connectTo != null ? MiscUtils.concatTwo(connectTo, "\n") : "null\n")
                .append("Run stats: ").append(runStats != null ? MiscUtils.concatTwo(runStats, "\n") : "null\n")
                .append("String 1st: ").append(string1st != null ? MiscUtils.concatTwo(string1st, "\n") : "null\n")
                .append("String Inc: ").append(stringInc != null ? MiscUtils.concatTwo(stringInc, "\n") : "null\n")
                .append("Auto logout: ").append(autoLogout).append("\n")
                .append("Agents available: ").append(agentsAvailable);
        return sb.toString();
    }

}
