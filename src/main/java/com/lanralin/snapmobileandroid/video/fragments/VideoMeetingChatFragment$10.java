/*
 * Reacts to each posted map of private conversations, keyed by attendee id. It keeps one
 * ChatDetailsRVAdapter per key in the fragment's privateAdapters map and rebuilds the fragment's
 * sentMessages list from the participants whose attendeeId matches a key. The rebuilt list goes to
 * privateConversationAdapter. When an attendee is selected, the shared static messageList view is
 * pointed at getCurrentAdapter().
 */
package com.lanralin.snapmobileandroid.video.fragments;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.fragments.adapters.ChatDetailsRVAdapter;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.video.models.Attendee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

// Observer Private Chat change
class VideoMeetingChatFragment$10 implements Observer {
    public final VideoMeetingChatFragment fragment;

    public VideoMeetingChatFragment$10(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        HashMap<String, List<ConversationMessage>> messages = (HashMap) value;
        Log.debug("VideoMeetingChatFragment", "Private chat change posted: " + (messages != null ? messages.toString() : "null"));
        ArrayList sentMessages = fragment.sentMessages;
        HashMap privateAdapters = fragment.privateAdapters;
        // An existing sentMessages list is emptied and refilled in place rather than replaced, so
        // holders of that list object see the new contents.
        if (sentMessages == null) {
            fragment.sentMessages = new ArrayList();
        } else {
            sentMessages.clear();
        }

        for (Object o : messages.keySet()) {
            String keySet = (String) o;
            ChatDetailsRVAdapter chatAdapterSel = (ChatDetailsRVAdapter)privateAdapters.get(keySet);
            List<ConversationMessage> messageList = (List)messages.get(keySet);
            if (chatAdapterSel == null) {
                // A key seen for the first time gets a fresh adapter with an empty list.
                chatAdapterSel = new ChatDetailsRVAdapter(new ArrayList(), fragment.requireActivity(), new VideoMeetingChatFragment$10$1(), fragment, fragment, false, false);
            }

            // A null or empty message list leaves the adapter's current messages untouched.
            if (messageList != null && !messageList.isEmpty()) {
                chatAdapterSel.setMessages((ArrayList)messages.get(keySet), false);
                Log.debug("VideoMeetingChatFragment", "Message session id: " + (messageList.get(0)).sessionId);
            }

            Attendee attendee = null;
            // A null or empty key matches no participant: its adapter is still stored, but no
            // attendee is listed for it.
            if (keySet != null && !keySet.equals("")) {
                Iterator iterator = fragment.participantList.iterator();

                while(iterator.hasNext()) {
                    Attendee participant = (Attendee)iterator.next();
                    if (participant != null) {
                        String participantAttendeeId = participant.attendeeId;
                        if (participantAttendeeId != null && participantAttendeeId.equals(keySet)) {
                            attendee = (participant);
                            break;
                        }
                    }
                }
            }

            // Stored every time, so the next posting reuses this adapter for the same key.
            privateAdapters.put(keySet, chatAdapterSel);
            if (attendee != null) {
                ((ArrayList) fragment.sentMessages).add(attendee);
            }
        }

        // An empty result leaves privateConversationAdapter's attendees as they were rather than
        // clearing them.
        if (fragment.sentMessages != null && !fragment.sentMessages.isEmpty()) {
            fragment.privateConversationAdapter.setAttendees(fragment.sentMessages);
        }

        // With no selected attendee, the list view keeps whatever adapter it already has.
        if (fragment.selectedAttendeeId != null && !fragment.selectedAttendeeId.equals("")) {
            VideoMeetingChatFragment.messageList.setAdapter(fragment.getCurrentAdapter());
        }
    }
}
