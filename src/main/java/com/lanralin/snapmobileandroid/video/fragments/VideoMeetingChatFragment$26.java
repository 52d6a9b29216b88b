/*
 * Click listener that hides the toolbar and shows the private chat view, changing neither
 * currentChatMode nor the list adapter.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

class VideoMeetingChatFragment$26 implements View.OnClickListener {
    public final VideoMeetingChatFragment fragment;

    public VideoMeetingChatFragment$26(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.toolbar.setVisibility(View.GONE);
        fragment.showPrivateChatView(true);
    }
}
