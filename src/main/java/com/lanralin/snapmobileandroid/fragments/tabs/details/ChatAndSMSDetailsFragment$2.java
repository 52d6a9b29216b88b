/*
 * Observes a HashMap and refreshes the whole message list when the fragment's
 * containsCurrentParticipant accepts its key set.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.lifecycle.Observer;

import java.util.HashMap;

class ChatAndSMSDetailsFragment$2 implements Observer {
    public final ChatAndSMSDetailsFragment fragment;

    public ChatAndSMSDetailsFragment$2(ChatAndSMSDetailsFragment chatAndSMSDetailsFragment) {
        this.fragment = chatAndSMSDetailsFragment;
    }

    @Override
    public final void onChanged(Object object) {
        HashMap map = (HashMap) object;
        // With no adapter yet, the map is not read, so a null map only fails once the adapter
        // exists.
        if (this.fragment.messageAdapter != null && ChatAndSMSDetailsFragment.containsCurrentParticipant(this.fragment, map.keySet())) {
            this.fragment.messageAdapter.notifyDataSetChanged();
        }
    }
}
