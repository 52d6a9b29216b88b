/*
 * Confirmation listener for leaving a group. It queues the leave-or-delete request on the shared
 * executor, vibrates and goes back without waiting for the server.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.DialogInterface;

import com.lanralin.snapmobileandroid.utilities.HapticEngine;

import org.linphone.LinphoneActivity;

class ChatAndSMSDetailsFragment$35 implements DialogInterface.OnClickListener {
   public final ChatAndSMSDetailsFragment fragment;

   public ChatAndSMSDetailsFragment$35(ChatAndSMSDetailsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      LinphoneActivity.executorService.submit(new ChatAndSMSDetailsFragment$35$1(this));
      HapticEngine.vibrate(HapticEngine.VibrationType.ITEM_DELETION, this.fragment.getContext());
      // When the fragment is detached, getActivity is null and the back step is skipped.
      if (this.fragment.getActivity() != null) {
         this.fragment.getActivity().onBackPressed();
      }

   }
}
