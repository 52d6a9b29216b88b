/*
 * Runnable that sends a new session name to the server as a messagesession update for the
 * signed-in user, with send_update_message=yes. Only the name is URL-encoded; the domain,
 * extension and session id are inserted as they are.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.net.URLEncoder;

class ChatAndSMSDetailsFragment$38 implements Runnable {
   public final ChatAndSMSDetailsFragment fragment;
   public final String session_name;

   public ChatAndSMSDetailsFragment$38(ChatAndSMSDetailsFragment fragment, String session_name) {
      this.fragment = fragment;
      this.session_name = session_name;
   }

   @Override
   public final void run() {
      try {
         String domain = User.getDomain();
         String extension = User.getExtension();
         String sessionId = ChatAndSMSDetailsFragment.sessionId;
         // Encoding keeps spaces and ampersands in a typed name from splitting the form. For
         // example, "Team A&B" becomes "Team+A%26B".
         String encodedName = URLEncoder.encode(this.session_name, "utf-8");
         String params = "object=messagesession&action=update&domain=" + domain + "&user=" + extension + "&session_id=" + sessionId + "&session_name=" + encodedName + "&send_update_message=yes";
         MutableInteger responseCode = new MutableInteger();
         // The defaults variant is used here instead of explicit timeouts.
         String response = ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params, responseCode, VolleyUtility.userAgent(this.fragment.getContext()));
         if (response != null) {
            Log.d("Set name response", response);
         }
      } catch (Exception e) {
         // An exception from encoding or posting skips the request and is only printed, so the
         // title already shown locally stays changed.
         e.printStackTrace();
      }

   }
}
