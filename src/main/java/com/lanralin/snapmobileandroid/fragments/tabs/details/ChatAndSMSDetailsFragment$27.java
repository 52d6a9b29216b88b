/*
 * Dialog button listener that only dismisses its dialog, whichever button was pressed.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.DialogInterface;

class ChatAndSMSDetailsFragment$27 implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }

   public ChatAndSMSDetailsFragment$27() {
   }
}
