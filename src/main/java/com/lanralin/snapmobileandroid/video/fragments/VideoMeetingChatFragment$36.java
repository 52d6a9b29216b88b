/*
 * Click handler on the failed-media sheet that discards a failed message without resending it. It
 * closes the sheet, then removes the message from pendingMessages, from the fragment via
 * removeMessage, and from the current adapter.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

import com.lanralin.snapmobileandroid.objects.ConversationMessage;

class VideoMeetingChatFragment$36 implements View.OnClickListener {

  public final VideoMeetingChatFragment fragment;
  public final ConversationMessage message;

  public VideoMeetingChatFragment$36(VideoMeetingChatFragment videoMeetingChatFragment, ConversationMessage conversationMessage) {
    this.fragment = videoMeetingChatFragment;
    this.message = conversationMessage;
  }

  @Override
  public final void onClick(View v) {
    VideoMeetingChatFragment videoMeetingChatFragment = this.fragment;
    videoMeetingChatFragment.failedMediaSheet.cancel();
    VideoMeetingChatFragment.pendingMessages.remove(this.message);
    VideoMeetingChatFragment.removeMessage(this.fragment, this.message);
    // Unlike a retry, this leaves ImageStack's failedMedia untouched and submits no upload.
    videoMeetingChatFragment.getCurrentAdapter().removeMessage(this.message);
  }

}
