/*
 * Both methods are static; buildSessionId uses isPhoneNumber to choose which parties form the id,
 * and reads the user's extension and domain from User.
 */
package com.lanralin.snapmobileandroid.utilities.format;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Number checks and the conversation (session) id built from the parties of a chat.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    /** A phone number has at least 10 characters before any "@domain"; shorter ones are extensions. */
    public static boolean isPhoneNumber(String number) {
        // "1001@d" checks "1001", which has 4 characters, so it is an extension; "5551234567" has
        // 10 and counts as a phone number.
        return number != null && (number.contains("@") ? number.substring(0, number.indexOf("@")) : number).length() >= 10;
    }

    /**
     * The session id of a conversation with peer: the sorted parties (peer with a leading 1 when it
     * has 10 digits, the sending SMS number, the user and the domain; or for an extension the
     * domain, the user and peer@domain) joined, commas removed, and MD5-hashed.
     */
    public static String buildSessionId(String smsNumber, String peer) {
        ArrayList<String> parts = new ArrayList<>();
        String self = User.getExtension() + "@" + User.getDomain();
        if (isPhoneNumber(peer)) {
            // A 10-character number gets a leading 1, so "5551234567" and "15551234567" produce
            // the same id.
            parts.add(peer.length() == 10 ? "1" + peer : peer);
            if (smsNumber != null) parts.add(smsNumber);
            parts.add(self);
            parts.add(User.getDomain());
        } else {
            parts.add(User.getDomain());
            parts.add(self);
            parts.add(peer + "@" + User.getDomain());
        }
        // Sorting makes the id depend only on which parties are present, not on the order they
        // were added.
        Collections.sort(parts);
        return ApiManager.md5Hash(String.join("", parts).replaceAll(",", ""));
    }
}
