package com.lanralin.snapmobileandroid.fragments.tabs.details;

/**
 * Redraws the row at the position held by the $39 listener. The adapter must not be null.
 */
class ChatAndSMSDetailsFragment$39$1$1 implements Runnable {
   public final ChatAndSMSDetailsFragment$39$1 parent;

   public ChatAndSMSDetailsFragment$39$1$1(ChatAndSMSDetailsFragment$39$1 parent) {
      this.parent = parent;
   }

   @Override
   public final void run() {
      ChatAndSMSDetailsFragment$39 listener = this.parent.parent;
      listener.fragment.messageAdapter.notifyItemChanged(listener.position);
   }
}
