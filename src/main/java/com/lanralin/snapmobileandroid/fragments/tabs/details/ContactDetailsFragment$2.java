/*
 * Sets a server contact's chat availability from a map keyed by extension: chat is available
 * exactly when the contact's extension is a key, whatever its value. The extension row is then
 * rebuilt to show the change. A null map or a phone contact changes nothing.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.models.ServerContact;

import java.util.Map;

class ContactDetailsFragment$2 implements Observer {
    public final ContactDetailsFragment fragment;

    public ContactDetailsFragment$2(ContactDetailsFragment contactDetailsFragment) {
        this.fragment = contactDetailsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        Map map = (Map) obj;
        if (map != null && (this.fragment.contact instanceof ServerContact)) {
            this.fragment.contact.setChatAvailable(map.containsKey(this.fragment.contact.getExtension()));
            ContactDetailsFragment contactDetailsFragment = this.fragment;
            contactDetailsFragment.addExtensionRow(contactDetailsFragment.inflater);
        }
    }
}
