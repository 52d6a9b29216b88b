/*
 * Dialog button listener that opens the system app-details settings screen for this app's own
 * package.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class ChatAndSMSDetailsFragment$31 implements DialogInterface.OnClickListener {
   public final ChatAndSMSDetailsFragment fragment;

   public ChatAndSMSDetailsFragment$31(ChatAndSMSDetailsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
      // NEW_TASK starts the settings screen in its own task.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Uri.fromParts builds a package: URI with the app's package name, the form this settings
      // action reads. getActivity must not be null here.
      intent.setData(Uri.fromParts("package", this.fragment.getActivity().getPackageName(), (String)null));
      this.fragment.startActivity(intent);
   }
}
