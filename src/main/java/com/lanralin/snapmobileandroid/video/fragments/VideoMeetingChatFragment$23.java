/*
 * On any checked change it sets currentChatMode to 2, shows the private chat view and hides the
 * toolbar. Unlike the room and host listeners, it leaves messageList's adapter unchanged.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;
import android.widget.CompoundButton;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

class VideoMeetingChatFragment$23 implements CompoundButton.OnCheckedChangeListener {
    public final VideoMeetingChatFragment fragment;
    public VideoMeetingChatFragment$23(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Log.debug("VideoMeetingChatFragment", "private chat chip onCheck: " + isChecked);
        VideoMeetingChatFragment.currentChatMode = 2;
        fragment.showPrivateChatView(true);
        fragment.toolbar.setVisibility(View.GONE);
    }
}
