/*
 * A mutable holder with public fields and no logic. hasValue and visible start true, so a new row
 * counts as filled and shown until a screen clears them. Every other flag starts false, and the
 * two screens never read each other's names.
 */
package com.lanralin.snapmobileandroid.objects;

/**
 * One row of a contact's details (a number, email, address, website, company, or the edit and
 * delete actions), as the details screens fill it and the row bindings read it. The full screen
 * and its row share one set of names, the in-call bottom sheet and its row another.
 */
public class ContactDetailsBinding {
    // Written by the full-screen details and read by its row binding.
    public int rowType, iconRes, presenceState;
    public String title, subtitle;
    public boolean actionRow, firstInSection, showIcon, hasValue = true, showCall, showVideo, showChat, showPresence,
            hasPresence, showChatStatus, hasChat;
    // Written by the bottom sheet (with iconRes, presenceState and the show/has flags above).
    public int actionType;
    public String value, label;
    public boolean visible = true, isNumber, chatEnabled, showHeader, isAction;
}
