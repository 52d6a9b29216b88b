/*
 * Background step that, while the fragment has an activity, waits 600 ms and then posts the re-add
 * of the retried message to the UI thread.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import androidx.fragment.app.Fragment;

class VideoMeetingChatFragment$35$1 implements Runnable {

  public final VideoMeetingChatFragment$35 outer;

  public VideoMeetingChatFragment$35$1(VideoMeetingChatFragment$35 listener) {
    this.outer = listener;
  }

  @Override
  public final void run() {
    Fragment fragment = this.outer.fragment;
    try {
      // The activity is checked before the sleep and fetched again after it; with no activity,
      // nothing is posted.
      if (fragment.getActivity() != null) {
        // This runs on backgroundExecutor, so the pause holds a worker thread, not the UI thread.
        Thread.sleep(600L);
        fragment.getActivity().runOnUiThread(new VideoMeetingChatFragment$35$1$1(this));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
