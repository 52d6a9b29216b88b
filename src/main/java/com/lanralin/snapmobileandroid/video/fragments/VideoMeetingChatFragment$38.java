/*
 * Dismiss listener that calls dismiss on the dialog that reported the dismiss.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.DialogInterface;

class VideoMeetingChatFragment$38 implements DialogInterface.OnDismissListener {

  public VideoMeetingChatFragment$38() {
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    dialog.dismiss();
  }

}
