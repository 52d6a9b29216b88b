/*
 * Opens the fragment's contacts bottom sheet so the call's number can be added to an existing
 * contact; any exception while building the sheet is only logged at debug level, and the tap then
 * shows nothing.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

class AddToExistingContactClickListener implements View.OnClickListener {

    private final CallHistoryDetailsFragment fragment;

    public AddToExistingContactClickListener(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.showContactsBottomSheet();
        } catch (Exception e) {
            Log.debug("CHDetailsFragment", "showContactsBottomSheetDialog: " + e.getMessage());
        }
    }
}
