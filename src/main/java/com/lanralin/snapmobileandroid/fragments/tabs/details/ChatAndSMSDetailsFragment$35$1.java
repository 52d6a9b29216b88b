/*
 * Runnable that leaves a group conversation. It builds the other participants as comma-separated
 * addresses in the user's domain. If anyone remains, it posts a leave action carrying those
 * members; if nobody else remains, it deletes the session.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;

class ChatAndSMSDetailsFragment$35$1 implements Runnable {
   public final ChatAndSMSDetailsFragment$35 parent;

   public ChatAndSMSDetailsFragment$35$1(ChatAndSMSDetailsFragment$35 parent) {
      this.parent = parent;
   }

   @Override
   public final void run() {
      // This log line runs before the null check below, so it must tolerate a null participants list.
      Log.d("getParticipantsMinusUser", "" + ChatAndSMSDetailsFragment.participants);
      String participantsMinusUser;
      // A null or empty participant list yields an empty string, which leads to the delete branch.
      if (ChatAndSMSDetailsFragment.participants == null || ChatAndSMSDetailsFragment.participants.isEmpty()) {
         participantsMinusUser = "";
      } else {
         // Working on a copy keeps the removal from changing the shared static list.
         ArrayList others = new ArrayList(ChatAndSMSDetailsFragment.participants);
         int userIndex = -1;

         // The match uses contains, not equals; the last matching index wins, and only that one
         // entry is removed. For example, with ["101","205","300"] and extension "205", index 1 is
         // removed.
         for(int i = 0; i < others.size(); ++i) {
            if (((String)others.get(i)).contains(User.getExtension())) {
               userIndex = i;
            }
         }

         if (userIndex != -1) {
            others.remove(userIndex);
         }

         participantsMinusUser = "";

         // A comma follows every entry but the last, since i <= size-2 fails only for the final
         // index. For example, ["101","300"] with domain d gives "101@d,300@d".
         for(int i = 0; i < others.size(); ++i) {
            participantsMinusUser = participantsMinusUser + (String)others.get(i) + "@" + User.getDomain();
            if (i <= others.size() - 2) {
               participantsMinusUser = participantsMinusUser + ",";
            }
         }
      }

      Log.d("Participants minus user leave", participantsMinusUser);
      String params;
      // The string is empty when the list held no one or only the user, so the session is deleted
      // outright.
      if (participantsMinusUser.equals("")) {
         params = "object=messagesession&action=delete&domain=" + User.getDomain() + "&user=" + User.getExtension() + "&session_id=" + ChatAndSMSDetailsFragment.sessionId;
      } else {
         // The user's own address goes in uid as extension@domain, and send_update_message=yes is
         // included.
         params = "object=messagesession&action=leave&domain=" + User.getDomain() + "&user=" + User.getExtension() + "&uid=" + User.getExtension() + "@" + User.getDomain() + "&session_id=" + ChatAndSMSDetailsFragment.sessionId + "&send_update_message=yes&participants=" + participantsMinusUser;
      }

      try {
         // The reply is logged only when non-null, and failures are printed.
         String response = ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params, new MutableInteger(), VolleyUtility.userAgent(this.parent.fragment.getContext()));
         if (response != null) {
            Log.d("Leave group response", response);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
