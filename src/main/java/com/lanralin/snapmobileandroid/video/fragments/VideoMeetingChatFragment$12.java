/*
 * Click listener that toggles the fragment's media box through the static
 * VideoMeetingChatFragment.toggleMediaBox, whatever view was clicked.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

class VideoMeetingChatFragment$12 implements View.OnClickListener {
    public final VideoMeetingChatFragment fragment;

    public VideoMeetingChatFragment$12(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        VideoMeetingChatFragment.toggleMediaBox(fragment);
    }
}
