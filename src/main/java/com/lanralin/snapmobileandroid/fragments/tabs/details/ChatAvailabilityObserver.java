/*
 * Updates the shown server contact's chat flag from the status map and refreshes the chat badge.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.models.ServerContact;

import java.util.Map;

class ChatAvailabilityObserver implements Observer<Object> {

    private final CallHistoryDetailsFragment fragment;

    public ChatAvailabilityObserver(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        Map statusMap = (Map) o;
        // Only the keys matter: the contact has chat when the map contains its extension, values
        // are ignored, and contacts that are not server contacts are left alone.
        if (statusMap != null && fragment.callHistory.contact instanceof ServerContact) {
                fragment.callHistory.contact.setChatAvailable(statusMap.containsKey(fragment.callHistory.contact.getExtension()));
                fragment.updateChatAvailability(fragment.callHistory.contact);
        }
    }
}
