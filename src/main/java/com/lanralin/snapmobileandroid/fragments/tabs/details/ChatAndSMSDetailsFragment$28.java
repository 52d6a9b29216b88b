/*
 * Confirmation listener for deleting a conversation. It queues the server delete on the shared
 * executor, removes the session from the local list at once, vibrates and leaves the screen.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.DialogInterface;

import com.lanralin.snapmobileandroid.objects.ConversationsList;
import com.lanralin.snapmobileandroid.utilities.HapticEngine;

import org.linphone.LinphoneActivity;

class ChatAndSMSDetailsFragment$28 implements DialogInterface.OnClickListener {
   public final ChatAndSMSDetailsFragment fragment;

   public ChatAndSMSDetailsFragment$28(ChatAndSMSDetailsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      LinphoneActivity.executorService.submit(new ChatAndSMSDetailsFragment$28$1(this));
      // The local removal does not wait for the queued request, so the list changes even if the
      // server call later fails.
      ConversationsList.removeSession(ChatAndSMSDetailsFragment.sessionId);
      HapticEngine.vibrate(HapticEngine.VibrationType.ITEM_DELETION, this.fragment.getContext());
      // getActivity is null once the fragment is detached, and then no back navigation happens.
      if (this.fragment.getActivity() != null) {
         this.fragment.getActivity().onBackPressed();
      }

   }
}
