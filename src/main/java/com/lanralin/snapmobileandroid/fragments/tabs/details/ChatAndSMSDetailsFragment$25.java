/*
 * Runnable that posts a prepared message-session request. When the fragment had no session id yet,
 * it adopts the session_id from the JSON reply and reloads the messages. A new id also
 * re-evaluates whether the conversation is cellular, so later image sends use the matching size
 * limit.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.json.JSONObject;

class ChatAndSMSDetailsFragment$25 implements Runnable {
   public final ChatAndSMSDetailsFragment fragment;
   public final String sessionParams;

   public ChatAndSMSDetailsFragment$25(ChatAndSMSDetailsFragment fragment, String sessionParams) {
      this.fragment = fragment;
      this.sessionParams = sessionParams;
   }

   @Override
   public final void run() {
      JSONObject response = null;

      try {
         // A network or JSON parse failure leaves response null.
         response = new JSONObject(ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), this.sessionParams, new MutableInteger(), VolleyUtility.userAgent(this.fragment.getContext())));
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Only an empty id triggers adoption and a refresh; a conversation that already has an id
      // skips both.
      if ("".equals(ChatAndSMSDetailsFragment.sessionId)) {
         if (response != null) {
            try {
               String newSessionId = response.getString("session_id");
               // Since the id is empty here, any non-empty reply value counts as a change.
               if (!newSessionId.equals(ChatAndSMSDetailsFragment.sessionId)) {
                  Log.d("ChatAndSMSDetailsFragment", "Session ID changed from " + ChatAndSMSDetailsFragment.sessionId + " to " + newSessionId + " after sending chat");
                  this.fragment.isCellular = this.fragment.isCellularConversation();
               }

               ChatAndSMSDetailsFragment.sessionId = newSessionId;
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // The refresh runs even when the reply was null or had no session_id, as long as the id
         // was empty.
         ChatAndSMSDetailsFragment.refreshMessages(false);
      }

      Log.d("ChatAndSMSDetailsFrag", "ChatAndSMSDetailsFrag");
   }
}
