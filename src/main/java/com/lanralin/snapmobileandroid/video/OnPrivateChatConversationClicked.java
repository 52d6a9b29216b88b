/*
 * Callback passing the attendee whose private chat conversation was clicked.
 */
package com.lanralin.snapmobileandroid.video;

import com.lanralin.snapmobileandroid.video.models.Attendee;

public interface OnPrivateChatConversationClicked {
    void onConversationClicked(Attendee attendee);
}
