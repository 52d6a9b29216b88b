/*
 * Dialog button listener that just dismisses its dialog.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.DialogInterface;

class ChatAndSMSDetailsFragment$33 implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }

   public ChatAndSMSDetailsFragment$33() {
   }
}
