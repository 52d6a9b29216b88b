/*
 * Holds the data needed to send a failed upload again. Identity ignores the payload, so one
 * failure per Uri and session is recognised however often it is re-sent.
 */
package com.lanralin.snapmobileandroid.objects;

import android.net.Uri;

import java.util.Objects;

/**
 * An MMS or chat-media upload that failed, kept with everything needed to send it again: the
 * sending number, the destinations, the base64 data, the session, the file extension, the media
 * type and the picked Uri. Equal when the session and Uri are.
 */
public class LastSentMedia {
    public String senderId;
    public String recipientId;
    public String messageBody;
    public String sessionId;
    /** The file extension ("jpg", "gif", ...). */
    public String mediaType;
    /** The message type ("mms", "chat-media"). */
    public String mediaCaption;
    public Uri mediaUri;

    @Override
    public boolean equals(Object o) {
        // Two failures of the same Uri in the same session are equal even when their data, type or
        // destinations differ.
        if (!(o instanceof LastSentMedia)) return false;
        LastSentMedia m = (LastSentMedia) o;
        return Objects.equals(mediaUri, m.mediaUri) && Objects.equals(sessionId, m.sessionId);
    }

    @Override
    public int hashCode() {
        // This hashes the same two fields equals compares.
        return Objects.hash(mediaUri, sessionId);
    }
}
