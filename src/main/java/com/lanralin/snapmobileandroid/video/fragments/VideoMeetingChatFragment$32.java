/*
 * Runnable holding the fragment and a prebuilt request string, whose run posts the request and
 * then refreshes the messages on the same thread.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

/**
 * Posts a query string built elsewhere with default API settings, then refreshes the messages;
 * failures are only printed.
 */
class VideoMeetingChatFragment$32 implements Runnable {

  public final VideoMeetingChatFragment fragment;
  public final String request;

  public VideoMeetingChatFragment$32(VideoMeetingChatFragment videoMeetingChatFragment, String s) {
    this.fragment = videoMeetingChatFragment;
    this.request = s;
  }

  @Override
  public final void run() {
    try {
      // The MutableInteger is created just for this call and not read afterwards.
      ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), request,
              new MutableInteger(), VolleyUtility.getUserAgent(fragment.getContext()));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs after the post whether it succeeded or threw, on whichever thread runs this task.
    fragment.refreshMessages();
    Log.debug("VideoMeetingChatFragment", "VideoMeetingChatFragment");

  }

}
