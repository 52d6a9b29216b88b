package com.lanralin.snapmobileandroid.video.fragments;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.fragments.adapters.ChatDetailsRVAdapter;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Observer that pushes the room chat messages into roomAdapter, passing true to setMessages.
 */
class VideoMeetingChatFragment$7 implements Observer {

  public final VideoMeetingChatFragment fragment;

  public VideoMeetingChatFragment$7(VideoMeetingChatFragment videoMeetingChatFragment) {
    this.fragment = videoMeetingChatFragment;
  }

  @Override
  public final void onChanged(Object messages) {
    List<ConversationMessage> roomList = (List<ConversationMessage>) messages;
    ChatDetailsRVAdapter roomAdapter = this.fragment.roomAdapter;
    if (roomAdapter != null) {
      // The cast requires the LiveData to hold an ArrayList; any other List type throws
      // ClassCastException here.
      roomAdapter.setMessages((ArrayList<ConversationMessage>) roomList, true);
    }
  }
}
