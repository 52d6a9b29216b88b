/*
 * Dialog button listener that cancels its dialog, which, unlike dismiss, also fires any cancel
 * listener set on it.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.DialogInterface;

class ChatAndSMSDetailsFragment$30 implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }

   public ChatAndSMSDetailsFragment$30() {
   }
}
