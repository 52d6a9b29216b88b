/*
 * UI-thread step run after an MMS upload that moves a batch of selected media on. It increments
 * pendingSelectionIndex, removes lastSelectedItem from selectedMedia, waits 500 ms and calls
 * sendNextSelectedMedia.
 */
package com.lanralin.snapmobileandroid.video.fragments;

class VideoMeetingChatFragment$40$1 implements Runnable {

  public final VideoMeetingChatFragment$40 outer;

  public VideoMeetingChatFragment$40$1(VideoMeetingChatFragment$40 task) {
    this.outer = task;
  }

  @Override
  public final void run() {
    VideoMeetingChatFragment videoMeetingChatFragment =
            this.outer.fragment;
    int roomMessageCount = VideoMeetingChatFragment.roomMessageCount;
    // A null or empty selection ends the chain, so an upload with no batch in progress does
    // nothing further.
    if (videoMeetingChatFragment.selectedMedia != null && !videoMeetingChatFragment.selectedMedia.isEmpty()) {
      videoMeetingChatFragment.pendingSelectionIndex++;
      // Removes by object, so lastSelectedItem must be the same element that was just sent for the
      // list to shrink.
      videoMeetingChatFragment.selectedMedia.remove(videoMeetingChatFragment.lastSelectedItem);
      try {
        // The 500 ms pause blocks the thread this runs on, which is the UI thread when posted
        // through runOnUiThread.
        Thread.sleep(500L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      videoMeetingChatFragment.sendNextSelectedMedia();
    }
  }

}
