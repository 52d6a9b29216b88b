/*
 * Click listener that inverts the private chip's checked state, so any checked-change listener on
 * that chip fires on every click.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

class VideoMeetingChatFragment$22 implements View.OnClickListener {
    public final VideoMeetingChatFragment fragment;

    public VideoMeetingChatFragment$22(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Toggle "PRIVATE" checkbox
        Log.debug("VideoMeetingChatFragment", "private chat chip onClick");
        fragment.privateChip.setChecked(!fragment.privateChip.isChecked());
    }
}
