/*
 * Runnable that sets the session's mute flag on the server for the signed-in user. The reply is
 * logged when present, and exceptions are printed.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

class ChatAndSMSDetailsFragment$29 implements Runnable {
   public final ChatAndSMSDetailsFragment fragment;
   public final boolean isEnabled;

   public ChatAndSMSDetailsFragment$29(ChatAndSMSDetailsFragment fragment, boolean isEnabled) {
      this.fragment = fragment;
      this.isEnabled = isEnabled;
   }

   @Override
   public final void run() {
      String params;
      // The flag is inverted relative to the field: isEnabled true sends muted=no and false sends
      // muted=yes. For example, turning notifications off (isEnabled false) posts muted=yes.
      if (this.isEnabled) {
         params = "object=messagesession&action=update&domain=" + User.getDomain() + "&user=" + User.getExtension() + "&session_id=" + ChatAndSMSDetailsFragment.sessionId + "&muted=no";
      } else {
         params = "object=messagesession&action=update&domain=" + User.getDomain() + "&user=" + User.getExtension() + "&session_id=" + ChatAndSMSDetailsFragment.sessionId + "&muted=yes";
      }

      try {
         MutableInteger responseCode = new MutableInteger();
         // It uses the same timeout values and flag as the other session updates. A null reply is
         // simply not logged.
         String response = ApiManager.postApiData(User.user.getApiHostName(), params, responseCode, 12000, 40000, true, VolleyUtility.userAgent(this.fragment.getContext()));
         if (response != null) {
            Log.d("Notification return value", response);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
