/*
 * Click listener that inverts the room chip's checked state, so any checked-change listener on
 * that chip fires on every click.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

class VideoMeetingChatFragment$18 implements View.OnClickListener {
    public final VideoMeetingChatFragment fragment;

    public VideoMeetingChatFragment$18(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Toggle "ALL" checkbox
        Log.debug("VideoMeetingChatFragment", "all chat chip onClick");
        fragment.roomChip.setChecked(!fragment.roomChip.isChecked());
    }
}
