/*
 * Click handler on the failed-media sheet that retries a failed media send. It closes the sheet
 * and takes the message out of pendingMessages, out of the fragment and out of the current
 * adapter. When media is present, it puts the message back into pendingMessages and drops the
 * media from ImageStack's failed list. It then submits two tasks to backgroundExecutor: the MMS
 * upload ($40) and a delayed re-add of the message to the adapter ($35$1).
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.net.Uri;
import android.view.View;

import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ImageStack;
import com.lanralin.snapmobileandroid.objects.LastSentMedia;

import java.util.concurrent.ExecutorService;

class VideoMeetingChatFragment$35 implements View.OnClickListener {

  public final VideoMeetingChatFragment fragment;
  public final ConversationMessage message;
  public final LastSentMedia media;

  public VideoMeetingChatFragment$35(VideoMeetingChatFragment videoMeetingChatFragment, ConversationMessage conversationMessage, LastSentMedia lastSentMedia) {
    this.fragment = videoMeetingChatFragment;
    this.message = conversationMessage;
    this.media = lastSentMedia;
  }

  @Override
  public final void onClick(View v) {
    VideoMeetingChatFragment videoMeetingChatFragment = this.fragment;
    videoMeetingChatFragment.failedMediaSheet.cancel();
    // With a null message, only the sheet is closed.
    if (this.message != null) {
      VideoMeetingChatFragment.pendingMessages.remove(this.message);
      VideoMeetingChatFragment.removeMessage(this.fragment, this.message);
      videoMeetingChatFragment.getCurrentAdapter().removeMessage(this.message);
      if (this.media != null) {
        // The contains check keeps pendingMessages to a single entry for this message.
        if (!VideoMeetingChatFragment.pendingMessages.contains(this.message)) {
          VideoMeetingChatFragment.pendingMessages.add(this.message);
        }
        // removeMessage is called a second time, after the message is back in pendingMessages.
        VideoMeetingChatFragment.removeMessage(this.fragment, this.message);
        ImageStack instance = ImageStack.getInstance();
        // Locks the ImageStack singleton around the removal from failedMedia.
        synchronized (instance) {
          instance.failedMedia.remove(this.media);
        }
        VideoMeetingChatFragment target = this.fragment;
        String senderId = this.media.senderId;
        String recipientId = this.media.recipientId;
        String messageBody = this.media.messageBody;
        String mediaType = this.media.mediaType;
        String mediaCaption = this.media.mediaCaption;
        Uri mediaUri = this.media.mediaUri;
        ExecutorService executorService = VideoMeetingChatFragment.backgroundExecutor;
        // The media fields are read now and passed by value, so the upload does not depend on
        // this.media later.
        executorService.submit(new VideoMeetingChatFragment$40(target, senderId, recipientId, messageBody, mediaType, mediaCaption, mediaUri));
        // The re-add task does not wait on the upload explicitly; it only sleeps 600 ms before
        // posting to the UI thread.
        executorService.submit(new VideoMeetingChatFragment$35$1(this));
      }
    }
  }

}
