/*
 * Replace button of the replace-number dialog: writes the call number into the chosen slot of the
 * contact object, then opens the editor with that contact.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

import com.lanralin.snapmobileandroid.models.Contact;

class ReplaceNumberClickListener implements View.OnClickListener {

    private final CallHistoryDetailsFragment fragment;

    private final int numberType;

    private final Contact contact;

    private final String callNumber;

    public ReplaceNumberClickListener(CallHistoryDetailsFragment fragment, int numberType, Contact contact, String callNumber) {
        this.fragment = fragment;
        this.numberType = numberType;
        this.contact = contact;
        this.callNumber = callNumber;
    }

    @Override
    public void onClick(View v) {
        //  2 = cell, 3 = home, anything else = work
        if (numberType == 2) {
            // The change is made on the in-memory contact before navigation, so the editor
            // receives the replaced number.
            contact.setCellNumber(callNumber);
        } else if (numberType == 3) {
            contact.setHomeNumber(callNumber);
        } else {
            contact.setWorkNumber(callNumber);
        }
        // Closes the contacts sheet, navigates, and only then closes this dialog.
        if (fragment.contactsDialog != null) fragment.contactsDialog.dismiss();
        fragment.openEditContact(numberType, contact);
        fragment.replaceNumberDialog.dismiss();
    }
}
