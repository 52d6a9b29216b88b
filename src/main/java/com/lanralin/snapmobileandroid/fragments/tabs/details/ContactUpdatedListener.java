/*
 * Receives the edited contact from the edit screen, applies it through updateContact, rebuilds the
 * rows and passes an "isContactUpdated" flag on under the same key.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.lanralin.snapmobileandroid.models.Contact;

class ContactUpdatedListener implements FragmentResultListener {

    private final CallHistoryDetailsFragment fragment;

    public ContactUpdatedListener(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        if (result.getSerializable("contact") != null) {
            Contact contact = (Contact) result.getSerializable("contact");
            fragment.updateContact(contact);
            fragment.populateDetails();
            fragment.contactUpdated = true;
            Bundle bundle = new Bundle();
            bundle.putBoolean("isContactUpdated", fragment.contactUpdated);
            // The forwarded bundle has no "contact" entry, so if it reaches this listener again
            // the null check above ignores it.
            fragment.getParentFragmentManager().setFragmentResult("contactUpdated", bundle);
        }
    }
}
