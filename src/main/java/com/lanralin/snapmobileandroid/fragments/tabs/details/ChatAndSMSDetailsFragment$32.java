/*
 * Confirm listener for the rename dialog. With at least one message in the session, it trims the
 * typed name, stores it on the fragment, queues the server update and shows the name as the chat
 * title.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ConversationSession;

import org.linphone.LinphoneActivity;

class ChatAndSMSDetailsFragment$32 implements DialogInterface.OnClickListener {
   public final ChatAndSMSDetailsFragment fragment;
   public final EditText chatName;

   public ChatAndSMSDetailsFragment$32(ChatAndSMSDetailsFragment fragment, EditText chatName) {
      this.fragment = fragment;
      this.chatName = chatName;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if (ConversationSession.messages != null && !ConversationSession.messages.isEmpty()) {
         // The chained assignment sets the fragment's sessionName and the local name to the same
         // trimmed text.
         String name = this.fragment.sessionName = this.chatName.getText().toString().trim();
         LinphoneActivity.executorService.submit(new ChatAndSMSDetailsFragment$38(this.fragment, name));
         ((LinphoneActivity)this.fragment.getActivity()).setChatTitle(this.fragment.sessionName);
      } else {
         // A session with no messages cannot be renamed, so the user is sent back with that
         // explanation instead.
         this.fragment.navigateBackWithResult(this.fragment.getString(R.string.must_send_msg_before_rename));
      }

   }
}
