/*
 * Lookup returning the last ConversationMessage for a given attendee ID string.
 */
package com.lanralin.snapmobileandroid.video;

import com.lanralin.snapmobileandroid.objects.ConversationMessage;

public interface OnSearchForLastMessageWithAttendeeId {
   ConversationMessage findLastMessage(String attendeeID);
}
