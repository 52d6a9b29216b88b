/*
 * Runnable that scrolls the static message list to its last message when the session holds any
 * messages. It prints any exception instead of propagating it.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.lanralin.snapmobileandroid.objects.ConversationSession;

class ChatAndSMSDetailsFragment$23 implements Runnable {
   @Override
   public final void run() {
      try {
         if (ConversationSession.messages != null && !ConversationSession.messages.isEmpty()) {
            // The isEmpty guard keeps the index from being -1.
            ChatAndSMSDetailsFragment.messageRecyclerView.scrollToPosition(ConversationSession.messages.size() - 1);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public ChatAndSMSDetailsFragment$23() {
   }
}
