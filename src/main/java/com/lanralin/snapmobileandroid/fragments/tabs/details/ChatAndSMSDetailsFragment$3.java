/*
 * Observer over a map of acknowledgements. It redraws the whole message list when the adapter
 * exists and hasAffectedMessages reports that one of the map's keys concerns this fragment.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.lifecycle.Observer;

import java.util.Map;

class ChatAndSMSDetailsFragment$3 implements Observer {
   public final ChatAndSMSDetailsFragment fragment;

   public ChatAndSMSDetailsFragment$3(ChatAndSMSDetailsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onChanged(Object value) {
      // This is an unchecked cast, so a value that is not a Map throws ClassCastException.
      Map acknowledgements = (Map) value;
      // The adapter is null before the list is set up, so the check also skips early updates.
      if (this.fragment.messageAdapter != null && ChatAndSMSDetailsFragment.hasAffectedMessages(this.fragment, acknowledgements.keySet())) {
         this.fragment.messageAdapter.notifyDataSetChanged();
      }

   }
}
