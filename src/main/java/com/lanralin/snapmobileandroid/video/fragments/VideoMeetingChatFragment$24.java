/*
 * Focus listener that swaps two lists: while the view has focus the new-private-attendee list
 * shows and the private participant list hides, and the reverse happens when focus leaves.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

class VideoMeetingChatFragment$24 implements View.OnFocusChangeListener {
    public final VideoMeetingChatFragment fragment;

    public VideoMeetingChatFragment$24(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Control visibility of participants and private chat contact list
        fragment.newPrivateAttendeeList.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        fragment.privateParticipantList.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
    }
}
