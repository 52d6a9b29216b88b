/*
 * Checked-change listener for the host chat. On any change, checked or unchecked, it sets the
 * static currentChatMode to 1, hides the private chat view, points the shared messageList at
 * hostsAdapter and hides the toolbar.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;
import android.widget.CompoundButton;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

class VideoMeetingChatFragment$21 implements CompoundButton.OnCheckedChangeListener {
    public final VideoMeetingChatFragment fragment;
    public VideoMeetingChatFragment$21(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Log.debug("VideoMeetingChatFragment", "host chat chip onCheck: " + isChecked);
        VideoMeetingChatFragment.currentChatMode = 1;
        fragment.showPrivateChatView(false);
        VideoMeetingChatFragment.messageList.setAdapter(fragment.hostsAdapter);
        fragment.toolbar.setVisibility(View.GONE);
    }
}
