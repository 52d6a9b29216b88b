/*
 * Checked-change listener for the room chat. On any change, checked or unchecked, it sets the
 * static currentChatMode to 0, hides the private chat view, points the shared messageList at
 * roomAdapter and hides the toolbar.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;
import android.widget.CompoundButton;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

class VideoMeetingChatFragment$19 implements CompoundButton.OnCheckedChangeListener {
    public final VideoMeetingChatFragment fragment;
    public VideoMeetingChatFragment$19(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Log.debug("VideoMeetingChatFragment", "all chat chip onCheck: " + isChecked);
        VideoMeetingChatFragment.currentChatMode = 0;
        fragment.showPrivateChatView(false);
        VideoMeetingChatFragment.messageList.setAdapter(fragment.roomAdapter);
        fragment.toolbar.setVisibility(View.GONE);

    }
}
