/*
 * Click listener whose every click toggles the fragment's media box via the static
 * VideoMeetingChatFragment.toggleMediaBox.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

class VideoMeetingChatFragment$13 implements View.OnClickListener {
    public final VideoMeetingChatFragment fragment;

    public VideoMeetingChatFragment$13(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        VideoMeetingChatFragment.toggleMediaBox(fragment);
    }
}
