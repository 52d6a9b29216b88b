/*
 * Bottom-sheet callback that keeps the failed-media sheet from being hidden while it is expanded.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class VideoMeetingChatFragment$39 extends BottomSheetBehavior.BottomSheetCallback {

  public final VideoMeetingChatFragment fragment;

  public VideoMeetingChatFragment$39(VideoMeetingChatFragment videoMeetingChatFragment) {
    this.fragment = videoMeetingChatFragment;
  }

  @Override
  public final void onSlide(View bottomSheet, float slideOffset) {
  }

  @Override
  public final void onStateChanged(View bottomSheet, int state) {
    // STATE_EXPANDED sets hideable to false; every other state, such as collapsed, dragging or
    // settling, sets it to true.
    this.fragment.failedMediaSheet.getBehavior().setHideable(state != BottomSheetBehavior.STATE_EXPANDED);
  }

}
