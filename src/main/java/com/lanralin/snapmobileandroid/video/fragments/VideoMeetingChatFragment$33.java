/*
 * Dialog button listener that only cancels its dialog, whichever button index is clicked.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.DialogInterface;

class VideoMeetingChatFragment$33 implements DialogInterface.OnClickListener {

  public VideoMeetingChatFragment$33() {
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }

}
