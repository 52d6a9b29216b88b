/*
 * UI-thread step that adds the retried message, held by the outer click listener, back into the
 * fragment's current adapter.
 */
package com.lanralin.snapmobileandroid.video.fragments;

class VideoMeetingChatFragment$35$1$1 implements Runnable {
  public final VideoMeetingChatFragment$35$1 parent;

  public VideoMeetingChatFragment$35$1$1(VideoMeetingChatFragment$35$1 videoMeetingChatFragment$35$1) {
    this.parent = videoMeetingChatFragment$35$1;
  }

  @Override
  public final void run() {
    VideoMeetingChatFragment videoMeetingChatFragment =
            this.parent.outer.fragment;
    int roomMessageCount = VideoMeetingChatFragment.roomMessageCount;
    videoMeetingChatFragment.getCurrentAdapter().addMessage(this.parent.outer.message);
  }
}
