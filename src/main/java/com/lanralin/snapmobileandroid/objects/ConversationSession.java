/*
 * Shared state of the open conversation. messages and smsNumber are static and written by other
 * code. messageCounts belongs to the single instance, and updateCount changes it while holding
 * that instance's lock.
 */
package com.lanralin.snapmobileandroid.objects;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The open conversation: its messages, the SMS line it sends from, and how many messages of each
 * session are loaded.
 */
public class ConversationSession {
    private static final ConversationSession instance = new ConversationSession();
    public static ArrayList<ConversationMessage> messages = new ArrayList<>();
    public static String smsNumber = "";
    public final HashMap<String, Integer> messageCounts = new HashMap<>();

    public static ConversationSession getInstance() {
        return instance;
    }

    /** Records the number of loaded messages of a session; reset forgets the older count first. */
    public synchronized void updateCount(String sessionId, int count, boolean reset) {
        if (sessionId == null) return;
        // A null session id is ignored above, so the map never gets a null key.
        if (reset) messageCounts.remove(sessionId);
        messageCounts.put(sessionId, count);
    }

    /** A message record belongs to a session and carries a type. */
    public static boolean isValidSession(JSONObject message) {
        // optString gives "" for an absent key, so a missing field and an empty one both fail.
        return message != null && !message.optString("session_id").isEmpty() && !message.optString("type").isEmpty();
    }
}
