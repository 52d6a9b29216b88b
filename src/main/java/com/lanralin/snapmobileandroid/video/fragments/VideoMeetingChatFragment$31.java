/*
 * Runnable that tells the API the current meeting chat session has been read. It posts
 * messagesession action=update with last_status=read for the user's domain, extension and the
 * meeting's chatSessionId. Each value is URL-encoded first. The user agent comes from the current
 * fragment's context, or from the activity when no current fragment is set. The response is only
 * logged.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import java.net.URLEncoder;

class VideoMeetingChatFragment$31 implements Runnable {

  public final VideoMeetingChatFragment fragment;

  public VideoMeetingChatFragment$31(VideoMeetingChatFragment videoMeetingChatFragment) {
    this.fragment = videoMeetingChatFragment;
  }

  @Override
  public final void run() {
    String domain = User.getDomain();
    String extension = User.getExtension();
    String sessionId = this.fragment.meeting.chatSessionId;
    try {
      // If one encode throws, the values not yet encoded stay raw and the request is still built
      // and sent.
      domain = URLEncoder.encode(domain, "utf-8");
      extension = URLEncoder.encode(extension, "utf-8");
      sessionId = URLEncoder.encode(sessionId, "utf-8");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    String params = "object=messagesession&action=update&domain=" +
            domain +
            "&user=" +
            extension +
            "&session_id=" +
            sessionId +
            "&last_status=read";
    try {
      // Handed to postApiData; its value is not read afterwards here.
      MutableInteger mutableInteger = new MutableInteger();
      Fragment currentFragment = VideoMeetingChatFragment.currentInstance;
      // VideoMeetingChatFragment.currentInstance may be null, in which case
      // MeetingActivity.instance supplies the context for the user agent.
      String response = ApiManager.postApiData(User.user.getApiHostName(), params, mutableInteger, 12000, 40000, true,
              VolleyUtility.getUserAgent((currentFragment != null ? currentFragment.getContext() : MeetingActivity.instance)));
      // A null response is skipped rather than logged.
      if (response != null) {
        Log.debug("MarkAsRead",  response);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
