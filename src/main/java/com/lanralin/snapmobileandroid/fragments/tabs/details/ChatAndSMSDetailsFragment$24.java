/*
 * Runnable that tells the API the current message session has been read, by posting a
 * messagesession update with last_status=read for the signed-in user's domain and extension. It
 * URL-encodes the three values and builds the form string. For the user agent it takes a context
 * from the fragment instance, or else from the LinphoneActivity instance. The reply is logged when
 * present, and failures are printed, not thrown.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.net.URLEncoder;

import org.linphone.LinphoneActivity;

class ChatAndSMSDetailsFragment$24 implements Runnable {
   @Override
   public final void run() {
      String domain = User.getDomain();
      String extension = User.getExtension();
      String sessionId = ChatAndSMSDetailsFragment.sessionId;
      String encodedDomain = domain;
      String encodedExtension = extension;
      String encodedSessionId = sessionId;

      // If encoding throws, the variables keep whatever values were set before it, starting with
      // the raw ones.
      try {
         encodedDomain = URLEncoder.encode(domain, "utf-8");
         encodedExtension = URLEncoder.encode(extension, "utf-8");
         encodedSessionId = URLEncoder.encode(sessionId, "utf-8");
      } catch (Exception e) {
         e.printStackTrace();
      }

      String params = "object=messagesession&action=update&domain=" + encodedDomain + "&user=" + encodedExtension + "&session_id=" + encodedSessionId + "&last_status=read";

      String response;
      try {
         MutableInteger responseCode = new MutableInteger();
         Fragment fragment = ChatAndSMSDetailsFragment.instance;
         Context context;
         // When both static instances are null, the context stays null and is passed to userAgent
         // as is.
         if (fragment != null) {
            context = fragment.getContext();
         } else {
            LinphoneActivity activity = LinphoneActivity.instance;
            context = activity;
            if (activity == null) {
               context = null;
            }
         }

         // Each exception here is caught below, so a failed request leaves the session unmarked
         // without any signal to the caller.
         response = ApiManager.postApiData(User.user.getApiHostName(), params, responseCode, 12000, 40000, true, VolleyUtility.userAgent(context));
         if (response != null) {
            Log.d("MarkAsRead", response);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public ChatAndSMSDetailsFragment$24() {
   }
}
