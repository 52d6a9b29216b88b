package com.lanralin.snapmobileandroid.objects;

/**
 * One row of a contact's details (a number, email, address, website, company, or the edit and
 * delete actions), as the details screens fill it and the row bindings read it. The screens and
 * the two row layouts name the same things differently; each name they use is a field here.
 */
public class ContactDetailsBinding {
    // Written by the full-screen details.
    public int rowType, iconRes, presenceState;
    public String title, subtitle;
    public boolean actionRow, firstInSection, showIcon, hasValue = true, showCall, showVideo, showChat, showPresence,
            hasPresence, showChatStatus, hasChat;
    // Written by the details observer and the bottom sheet.
    public int type, actionType;
    public String value, label;
    public boolean enabled, first, visible = true, isNumber, chatEnabled, showHeader, isAction;
    // Read by the details row binding.
    public String name;
    public int presence = -1;
    public boolean clickable, callVisible, videoVisible, chatVisible, headerVisible, actionsVisible, historyVisible,
            starVisible, contactVisible, shareVisible, avatarVisible;
    // Read by the bottom-sheet row binding.
    public String number;
    public int numberIcon;
    public boolean isClickable, isCallEnabled, isVideoEnabled, isChatEnabled, isEmailEnabled, isHeaderShowing,
            isLocationEnabled, isMessageShowing, isAvatarShowing, isNumberOrExtensionShowing;
}
