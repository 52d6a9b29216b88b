/*
 * Runnable that deletes a private chat session on the server. It posts messagesession
 * action=delete for the domain, the meeting session's user and the given session id, and logs both
 * the params and the response.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import app.util2.LogHelper;

class VideoMeetingChatFragment$5 implements Runnable {

  public final VideoMeetingChatFragment fragment;
  public final String sessionId;

  public VideoMeetingChatFragment$5(VideoMeetingChatFragment videoMeetingChatFragment, String string) {
    this.fragment = videoMeetingChatFragment;
    this.sessionId = string;
  }

  @Override
  public final void run() {
    // The values are concatenated as they are, with no URL encoding.
    String params = "object=messagesession&action=delete&domain=" + User.getDomain() + "&user=" +
            MeetingActivity.instance.session.user +
            "&session_id=" + this.sessionId;

    String syncResponse;

    LogHelper.logWithTag("Private chat delete params: ", params, "VideoMeetingChatFragment");

    try {
      syncResponse = ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params, new MutableInteger(),
              VolleyUtility.getUserAgent(fragment.getContext()));
    } catch (Exception ex) {
      ex.printStackTrace();
      // A failed post is logged below as a null response.
      syncResponse = null;
    }
    LogHelper.logWithTag("Private chat conversation deletion response: ", syncResponse, "VideoMeetingChatFragment");
  }

}
