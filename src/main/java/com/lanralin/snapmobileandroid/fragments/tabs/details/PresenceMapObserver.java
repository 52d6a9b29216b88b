/*
 * Applies presence updates from the activity's availability map to the shown server contact and
 * redraws its presence icon.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.models.ServerContact;

import java.util.HashMap;

class PresenceMapObserver implements Observer<Object> {

    private final CallHistoryDetailsFragment fragment;

    public PresenceMapObserver(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        HashMap<String, String> availabilityMap = (HashMap<String, String>) o;
        // Every entry is checked, but only one whose key equals the contact's extension and whose
        // value is non-null updates presence; contacts of other types are skipped.
        for (String key : availabilityMap.keySet()) {
            String value = availabilityMap.get(key);
            //  If the Contact Extension matches the key, then update presence
            if (fragment.callHistory.contact instanceof ServerContact) {
                if (fragment.callHistory.contact.getExtension().equals(key)
                    && value != null) {
                    ((ServerContact) fragment.callHistory.contact).setPresence(value);
                    fragment.updatePresenceIcon();
                }
            }
        }
    }
}
