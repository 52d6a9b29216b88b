/*
 * Runnable that asks the API to delete the current message session for the signed-in user.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

class ChatAndSMSDetailsFragment$28$1 implements Runnable {
   public final ChatAndSMSDetailsFragment$28 parent;

   public ChatAndSMSDetailsFragment$28$1(ChatAndSMSDetailsFragment$28 parent) {
      this.parent = parent;
   }

   @Override
   public final void run() {
      // The static sessionId is read when the task runs, not when it was queued. The values are
      // concatenated into the form string as they stand.
      String params = "object=messagesession&action=delete&domain=" + User.getDomain() + "&user=" + User.getExtension() + "&session_id=" + ChatAndSMSDetailsFragment.sessionId;

      try {
         MutableInteger responseCode = new MutableInteger();
         // It uses the same timeout values and flag as the other session posts. The response is
         // discarded and errors are only printed.
         ApiManager.postApiData(User.user.getApiHostName(), params, responseCode, 12000, 40000, true, VolleyUtility.userAgent(this.parent.fragment.getContext()));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
