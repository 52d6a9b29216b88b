/*
 * LiveData observer that feeds the latest list of LastSentMedia to the fragment's mmsAdapter.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ListAdapter;

import com.lanralin.snapmobileandroid.objects.LastSentMedia;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.ArrayList;
import java.util.List;

class VideoMeetingChatFragment$6 implements Observer {

  public final VideoMeetingChatFragment fragment;

  public VideoMeetingChatFragment$6(VideoMeetingChatFragment videoMeetingChatFragment) {
    this.fragment = videoMeetingChatFragment;
  }

  @Override
  public final void onChanged(Object list) {
    List<LastSentMedia> mediaList = (List<LastSentMedia>) list;
    Log.debug("VideoMeetingChatFragment", "media observer, size: " + ((mediaList == null) ? 0 : mediaList.size()));
    ListAdapter mmsAdapter = this.fragment.mmsAdapter;
    // Nothing is submitted when the adapter is not set up yet or the list is null.
    if (mmsAdapter != null && mediaList != null) {
      // A fresh ArrayList is passed because ListAdapter ignores a submit of the same list instance
      // it already holds, so in-place changes would not be shown.
      mmsAdapter.submitList(new ArrayList<LastSentMedia>(mediaList));
    }
  }

}
