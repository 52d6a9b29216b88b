package com.lanralin.snapmobileandroid.video.fragments;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.fragments.adapters.ChatDetailsRVAdapter;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Observer that pushes the hosts chat messages into hostsAdapter, passing true to setMessages.
 */
class VideoMeetingChatFragment$8 implements Observer {

  public final VideoMeetingChatFragment fragment;

  public VideoMeetingChatFragment$8(VideoMeetingChatFragment videoMeetingChatFragment) {
    this.fragment = videoMeetingChatFragment;
  }

  @Override
  public final void onChanged(Object messages) {
    List<ConversationMessage> hostsList = (List<ConversationMessage>) messages;
    ChatDetailsRVAdapter hostsAdapter = this.fragment.hostsAdapter;
    if (hostsAdapter != null) {
      // The cast requires the LiveData to hold an ArrayList; any other List type throws
      // ClassCastException here.
      hostsAdapter.setMessages((ArrayList<ConversationMessage>) hostsList, true);
    }
  }
}
