package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;
import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.OnPrivateChatConversationClicked;
import com.lanralin.snapmobileandroid.video.OnPrivateChatConversationRemoved;
import com.lanralin.snapmobileandroid.video.OnSearchForLastMessageWithAttendeeId;
import com.lanralin.snapmobileandroid.video.adapters.NewPrivateChatConversationAdapter;
import com.lanralin.snapmobileandroid.video.adapters.PrivateVideoChatConversationAdapter;
import com.lanralin.snapmobileandroid.video.models.Attendee;

import java.util.ArrayList;
import java.util.List;

class VideoMeetingChatFragment$9 implements Observer {
    public final VideoMeetingChatFragment fragment;

    public VideoMeetingChatFragment$9(VideoMeetingChatFragment videomeetingchatfragment) {
        this.fragment = videomeetingchatfragment;
    }

    @Override
    public final void onChanged(Object obj) {
        List<Attendee> list = (List) obj;
        this.fragment.participantList = list;
        OnPrivateChatConversationClicked onPrivateChatConversationClicked = this.fragment.onPrivateChatClicked;
        if (list != null) {
            // Both adapters are rebuilt on every emission rather than updated in place.
            PrivateVideoChatConversationAdapter privateVideoChatConversationAdapter = this.fragment.privateConversationAdapter = new PrivateVideoChatConversationAdapter(onPrivateChatConversationClicked, this.fragment.onPrivateChatRemoved, this.fragment.lastMessageSearcher);
            this.fragment.privateParticipantList.setAdapter(this.fragment.privateConversationAdapter);
            // Everyone except the local attendee can be picked for a new private chat
            ArrayList<Attendee> arrayList = new ArrayList();
            if (!list.isEmpty()) {
                for (Attendee attendee : list) {
                    // If selfAttendee is still null, every attendee is skipped and the new-chat
                    // list comes out empty. This filter uses the selfAttendee from an earlier
                    // update, because the loop below runs after it.
                    if (!(attendee == null || attendee.attendeeId == null || MeetingActivity.selfAttendee == null || MeetingActivity.selfAttendee.attendeeId == null)) {
                        if (!attendee.attendeeId.equals(MeetingActivity.selfAttendee.attendeeId)) {
                            arrayList.add(attendee);
                        }
                    }
                }
            }
            NewPrivateChatConversationAdapter newPrivateChatConversationAdapter = this.fragment.newPrivateChatAdapter = new NewPrivateChatConversationAdapter(arrayList, onPrivateChatConversationClicked);
            this.fragment.newPrivateAttendeeList.setAdapter(this.fragment.newPrivateChatAdapter);
        }
        // The attendee whose id contains this user's extension is the local one
        for (Attendee attendee : list != null ? list : new ArrayList<Attendee>()) {
            // The extension must stand whole in the id (no digit on either side), so a longer
            // extension such as 1101 is not taken for 101.
            if (attendee != null && MeetingActivity.isOwnId(attendee.externalUserId)) {
                MeetingActivity.selfAttendee = attendee;
            }
        }
        // 0 is View.VISIBLE and 8 is View.GONE. The chip is shown only to hosts.
        if (MeetingActivity.isHost()) {
            this.fragment.hostsChip.setVisibility(View.VISIBLE);
        } else {
            this.fragment.hostsChip.setVisibility(View.GONE);
        }
        // This reads selfAttendee.attendeeId directly, so it relies on selfAttendee being set: by
        // MeetingActivity's onCreate, by the loop above or by an earlier update.
        this.fragment.chatViewModel.loadPrivateChats(VideoMeetingChatFragment.getCurrentMessageCount(), this.fragment.meeting.meetingId, MeetingActivity.selfAttendee.attendeeId, true);
    }
}
