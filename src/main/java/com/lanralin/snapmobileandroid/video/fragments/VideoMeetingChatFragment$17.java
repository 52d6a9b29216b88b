/*
 * Handles the chat send button. With non-blank text it adds a local ConversationMessage marked
 * "sent" to the list at once. It then builds a URL-encoded create-message query for the current
 * chat mode, submits it to the static backgroundExecutor and clears the text box. With blank text
 * it sends the next selected media item if any are queued. The media box is hidden afterwards,
 * except when neither text nor media is pending.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;
import android.widget.EditText;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.utilities.helpers.TimestampHelper;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;

import java.net.URLEncoder;
import java.util.AbstractMap;

// Send new message or attachment
class VideoMeetingChatFragment$17 implements View.OnClickListener {
    public final VideoMeetingChatFragment fragment;

    public VideoMeetingChatFragment$17(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Is there text to send?
        if (!fragment.chatEditText.getText().toString().trim().equals("")) {

            VideoMeeting meeting = fragment.meeting;
            // Without a context (the fragment is not attached) nothing is sent, but the media box
            // is still hidden below.
            if (fragment.getContext() != null) {
                // Read again from the view by id and not trimmed, so leading and trailing spaces
                // are sent as typed.
                String chatMessage = ((EditText)fragment.getView().findViewById(R.id.edittext_chatbox)).getText().toString();
                // Params must be encoded for message
                String encodedMessage;
                try {
                    // Example: "hi there&x" becomes "hi+there%26x", so spaces and ampersands
                    // cannot split the query parameters.
                    encodedMessage = URLEncoder.encode(chatMessage, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    // If encoding throws, the raw text is placed in the query unchanged.
                    encodedMessage = chatMessage;
                }

                String targetType;
                // Mode 1 goes to hosts, 2 to one private attendee, anything else to the whole
                // room; only mode 2 puts selectedAttendeeId in the query's destination.
                switch (VideoMeetingChatFragment.currentChatMode) {
                    case 1:
                        targetType = "hosts";
                        break;
                    case 2:
                        targetType = "private";
                        break;
                    default:
                        targetType = "all";
                        break;
                }

                String currentTimestamp = TimestampHelper.getCurrentTimestamp(fragment.getContext());
                String userId = User.getUid();
                String userExtension = User.getExtension();
                User user = User.user;
                if (user.gravatarEnabled) {
                    user.getGravitarURL();
                }

                // The query below calls getChatSessionId again with the same mode, so the local
                // and server copies share a session id.
                String sessionId = fragment.getChatSessionId(VideoMeetingChatFragment.currentChatMode);
                ConversationMessage clientMessage = new ConversationMessage(currentTimestamp, "sent",
                    chatMessage, userId, userExtension, targetType, sessionId);
                // Added before the request so the message appears immediately.
                fragment.addMessageToList(clientMessage);
                // Build up query parameters
                String query = "object=message&action=create" + "&domain=" + User.getDomain() +
                    "&user=" + User.getExtension() + "&message=" + encodedMessage +
                    "&session_id=" + fragment.getChatSessionId(VideoMeetingChatFragment.currentChatMode) + "&fromAttendeeId=" +
                    MeetingActivity.selfAttendee.attendeeId + "&instanceId=" + meeting.instanceId + "&destination=" +
                    (VideoMeetingChatFragment.currentChatMode == 2 ? fragment.selectedAttendeeId : "");

                // Execute create message task; it refreshes the messages once the server has it
                VideoMeetingChatFragment.backgroundExecutor.submit(new VideoMeetingChatFragment$32(fragment, query));
                ((EditText)fragment.getView().findViewById(R.id.edittext_chatbox)).setText("");
            }

            fragment.setMediaBoxVisible(false);
        } else {
            AbstractMap selectedMedia = fragment.selectedMedia;
            // Blank text and no selected media: the click does nothing and the media box keeps its
            // state.
            if (selectedMedia != null && selectedMedia.size() > 0) {
                fragment.sendNextSelectedMedia();
                fragment.setMediaBoxVisible(false);
            }
        }
    }
}
