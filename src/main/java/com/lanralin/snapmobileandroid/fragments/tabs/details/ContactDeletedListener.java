/*
 * Handles the "contactDeleted" result: when the flag is true the call loses its contact and the
 * rows are rebuilt, bringing back the add-contact rows.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

class ContactDeletedListener implements FragmentResultListener {
    private final CallHistoryDetailsFragment fragment;

    public ContactDeletedListener(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        boolean deleted;
        // A missing key reads as false, so nothing changes.
        deleted = result.getBoolean("contactDeleted");
        if (deleted) {
            fragment.callHistory.contact = null;
            fragment.populateDetails();
        }
    }
}
