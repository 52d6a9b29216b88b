/*
 * Cancel listener that calls cancel on the dialog that reported the cancel.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.DialogInterface;

class VideoMeetingChatFragment$37 implements DialogInterface.OnCancelListener {

  public VideoMeetingChatFragment$37() {
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    dialog.cancel();
  }

}
