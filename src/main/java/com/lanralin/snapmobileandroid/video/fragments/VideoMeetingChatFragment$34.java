/*
 * Dialog button listener that opens the system app-details settings screen for this app's own
 * package.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

class VideoMeetingChatFragment$34 implements DialogInterface.OnClickListener {

  public final VideoMeetingChatFragment fragment;

  public VideoMeetingChatFragment$34(VideoMeetingChatFragment videoMeetingChatFragment) {
    this.fragment = videoMeetingChatFragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Intent settingsIntent =
            new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
    // This value is Intent.FLAG_ACTIVITY_NEW_TASK, so the settings screen starts in its own task.
    settingsIntent.addFlags(0x10000000);
    Fragment fragment = this.fragment;
    // Builds a "package" scheme Uri from the host activity's package name, so getActivity() must
    // return an activity when the button is clicked.
    settingsIntent.setData(Uri.fromParts("package", fragment.getActivity()
            .getPackageName(), null));
    fragment.startActivity(settingsIntent);
  }

}
