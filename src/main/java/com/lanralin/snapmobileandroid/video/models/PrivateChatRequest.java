/*
 * Immutable pair holding the private-or-hosts choice and the message offset for a private-chat
 * request.
 */
package com.lanralin.snapmobileandroid.video.models;

/**
 * Carried through a private-chat session request to its answer: whether the chat is with the
 * hosts or private, and the message offset to load from.
 */
public class PrivateChatRequest {
    public final boolean isPrivate;
    public final int offset;

    public PrivateChatRequest(boolean isPrivate, int offset) {
        this.isPrivate = isPrivate;
        this.offset = offset;
    }
}
