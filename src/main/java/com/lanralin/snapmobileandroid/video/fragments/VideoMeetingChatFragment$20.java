/*
 * Click listener that inverts the hosts chip's checked state, so any checked-change listener on
 * that chip fires on every click.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

class VideoMeetingChatFragment$20 implements View.OnClickListener {
    public final VideoMeetingChatFragment fragment;

    public VideoMeetingChatFragment$20(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Toggle "HOST" checkbox
        Log.debug("VideoMeetingChatFragment", "host chat chip onClick");
        fragment.hostsChip.setChecked(!fragment.hostsChip.isChecked());
    }
}
