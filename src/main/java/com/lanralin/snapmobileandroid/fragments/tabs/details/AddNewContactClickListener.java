/*
 * Opens the number-type bottom sheet for the call's contact when the add-as-new-contact row is
 * tapped, handing it an AddContactNavigation built from this listener.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

import com.lanralin.snapmobileandroid.helpers.BottomSheetDialogKt;

class AddNewContactClickListener implements View.OnClickListener {

    final CallHistoryDetailsFragment fragment;

    public AddNewContactClickListener(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // populateDetails hides this row whenever the call has a contact, so the contact passed
        // here is null while the row is shown.
        BottomSheetDialogKt.showNumberTypeDialog(fragment.requireContext(), fragment.callHistory.contact, false, new AddContactNavigation(this, 0));

    }
}
