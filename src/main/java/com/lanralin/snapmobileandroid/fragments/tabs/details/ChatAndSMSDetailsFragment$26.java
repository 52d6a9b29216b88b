/*
 * Runnable that scrolls the message RecyclerView to the last message. It does nothing when the
 * session has no messages or the view is not set.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.lanralin.snapmobileandroid.objects.ConversationSession;

class ChatAndSMSDetailsFragment$26 implements Runnable {
   @Override
   public final void run() {
      if (ConversationSession.messages != null && !ConversationSession.messages.isEmpty() && ChatAndSMSDetailsFragment.messageRecyclerView != null) {
         ChatAndSMSDetailsFragment.messageRecyclerView.scrollToPosition(ConversationSession.messages.size() - 1);
      }

   }

   public ChatAndSMSDetailsFragment$26() {
   }
}
