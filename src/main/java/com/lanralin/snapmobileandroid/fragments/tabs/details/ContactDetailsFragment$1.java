/*
 * Keeps the contact details screen in step with presence updates, which arrive as a map from
 * extension to presence text. Each entry that matches the shown server contact's extension and has
 * a non-null value is stored on the contact, and the extension row is then rebuilt with the
 * inflater the fragment saved earlier.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.models.ServerContact;

import java.util.HashMap;
import java.util.Set;

class ContactDetailsFragment$1 implements Observer {
    public final ContactDetailsFragment fragment;

    public ContactDetailsFragment$1(ContactDetailsFragment contactDetailsFragment) {
        this.fragment = contactDetailsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        HashMap hashMap = (HashMap) obj;
        for (String extension : (Set<String>) hashMap.keySet()) {
            String presence = (String) hashMap.get(extension);
            // Phone contacts ignore every update, and a null presence never overwrites the stored
            // one. Each matching entry rebuilds the row once.
            if ((this.fragment.contact instanceof ServerContact) && extension.equals(this.fragment.contact.getExtension()) && presence != null) {
                ((ServerContact) this.fragment.contact).setPresence(presence);
                ContactDetailsFragment contactDetailsFragment = this.fragment;
                contactDetailsFragment.addExtensionRow(contactDetailsFragment.inflater);
            }
        }
    }
}
