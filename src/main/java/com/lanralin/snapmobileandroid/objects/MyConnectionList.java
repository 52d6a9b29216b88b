/*
 * Holds the app's live Telecom connections in one concurrent map. Lookups first try an exact call
 * id match; failing that they fall back to a loose match that compares call ids or normalised
 * numbers. Audio-route listeners live in a separate locked list and are called outside the lock.
 */
package com.lanralin.snapmobileandroid.objects;

import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's Telecom connections, keyed by SIP call id (or by number while the call id is not
 * known). A lookup matches a connection by either key: callers pass the call id, the number, a
 * SIP URI, or "" for the key they lack.
 */
public class MyConnectionList {
    private static final String TAG = "MyConnectionList";
    private static final MyConnectionList instance = new MyConnectionList();
    private static final ArrayList<OnCallAudioRouteChanged> audioRouteListeners = new ArrayList<>();
    private final ConcurrentHashMap<String, MyConnection> connections = new ConcurrentHashMap<>();

    public static MyConnectionList getInstance() {
        return instance;
    }

    public ConcurrentHashMap<String, MyConnection> getConnections() {
        return connections;
    }

    public int size() {
        return connections.size();
    }

    public void add(String callId, String number, MyConnection connection) {
        // The call id is preferred as the key; the number is used while no call id is known. Null
        // keys and null connections are ignored.
        String key = callId != null && !callId.isEmpty() ? callId : number;
        if (key != null && connection != null) connections.put(key, connection);
    }

    public MyConnection get(String callId, String number) {
        return findConnection(callId, number);
    }

    public MyConnection getConnection(String callId, String number) {
        return findConnection(callId, number);
    }

    public static MyConnection findConnection(String callId, String number) {
        // An exact call id match wins over any loose match.
        MyConnection exact = byCallId(callId);
        if (exact != null) return exact;
        for (MyConnection c : instance.connections.values()) {
            // The first loose match is returned, and ConcurrentHashMap gives no fixed order, so
            // with several matches the choice is arbitrary.
            if (matches(c, callId) || matches(c, number)) return c;
        }
        return null;
    }

    public static void removeConnection(String callId, String number) {
        MyConnection exact = byCallId(callId);
        // An exact match removes just that connection; otherwise every connection matching the
        // call id or the number is removed.
        if (exact != null) instance.connections.values().remove(exact);
        else instance.connections.values().removeIf(c -> matches(c, callId) || matches(c, number));
    }

    private static MyConnection byCallId(String callId) {
        if (callId == null || callId.isEmpty()) return null;
        for (MyConnection c : instance.connections.values()) {
            if (callId.equals(c.callId)) return c;
        }
        return null;
    }

    /** Forgets every connection; caller names the class that asked, for the log. */
    public void clearConnections(Class<?> caller) {
        Log.d(TAG, "Clearing " + connections.size() + " connections for " + (caller == null ? "?" : caller.getSimpleName()));
        connections.clear();
    }

    private static boolean matches(MyConnection c, String key) {
        if (key == null || key.isEmpty()) return false;
        if (key.equals(c.callId)) return true;
        // Both sides are reduced after parseSipNumber. They match when equal, or when both have at
        // least ten characters and the last ten agree: "15551234567" against "5551234567" compares
        // "5551234567" with "5551234567" and matches.
        String a = digits(Contact.parseSipNumber(key)), b = digits(c.number);
        if (a.isEmpty() || b.isEmpty()) return false;
        return a.equals(b) || (a.length() >= 10 && b.length() >= 10 && a.substring(a.length() - 10).equals(b.substring(b.length() - 10)));
    }

    private static String digits(String s) {
        // Letters, * and # are kept, so dial strings with them still compare; every other
        // character is dropped.
        return s == null ? "" : s.replaceAll("[^0-9A-Za-z*#]", "");
    }

    public static void registerAudioRouteListener(OnCallAudioRouteChanged listener) {
        synchronized (audioRouteListeners) {
            // Duplicates and null are ignored, so each listener is called once per change.
            if (listener != null && !audioRouteListeners.contains(listener)) audioRouteListeners.add(listener);
        }
    }

    static void notifyAudioRouteChanged(int route) {
        ArrayList<OnCallAudioRouteChanged> listeners;
        synchronized (audioRouteListeners) {
            // The list is copied under the lock and the listeners run outside it, so a listener
            // can register another without blocking or changing the list mid-loop.
            listeners = new ArrayList<>(audioRouteListeners);
        }
        for (OnCallAudioRouteChanged l : listeners) l.onCallAudioRouteChanged(route);
    }
}
