/*
 * Background task that uploads one MMS item through ApiManager.uploadMmsImage. It uses the chat
 * session id for the current chat mode, the user from MeetingActivity's session and the meeting's
 * instanceId. When the fragment still has an activity, it then posts $40$1 to the UI thread to
 * continue with the next selected item. A retry from the failed-media sheet submits this task.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.Context;
import android.net.Uri;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import app.util2.LogHelper;

class VideoMeetingChatFragment$40 implements Runnable {

  public final VideoMeetingChatFragment fragment;
  public final String senderId;
  public final String recipientId;
  public final String messageBody;
  public final String mediaType;
  public final String mediaCaption;
  public final Uri mediaUri;

  public VideoMeetingChatFragment$40(VideoMeetingChatFragment videoMeetingChatFragment, String senderId, String recipientId, String messageBody, String mediaType, String mediaCaption, Uri uri) {
    this.fragment = videoMeetingChatFragment;
    this.senderId = senderId;
    this.recipientId = recipientId;
    this.messageBody = messageBody;
    this.mediaType = mediaType;
    this.mediaCaption = mediaCaption;
    this.mediaUri = uri;
  }

  @Override
  public final void run() {
    // currentChatMode selects which session id getChatSessionId returns.
    int configInt = VideoMeetingChatFragment.currentChatMode;
    String id = this.fragment.getChatSessionId(configInt);
    LogHelper.logWithTag("Send MMS Request, session id: ", id, "VideoMeetingChatFragment");
    Context context = this.fragment.getContext();
    String userAgent = VolleyUtility.getUserAgent(this.fragment.getContext());
    String extension = MeetingActivity.instance.session.user;
    String meetingToken = this.fragment.meeting.instanceId;
    // The upload arguments come from fields captured at construction plus the values gathered just
    // above.
    ApiManager.uploadMmsImage(this.senderId, this.recipientId, this.messageBody, id,
            context, this.mediaType,
            this.mediaCaption, this.mediaUri,
            userAgent, extension, meetingToken);

    // When the fragment has no activity, the selection chain does not advance.
    if (this.fragment.getActivity() != null) {
      this.fragment.getActivity().runOnUiThread(new VideoMeetingChatFragment$40$1(this));
    }
  }

}
