/*
 * Work row of the number-type sheet: passes type 1, which onNumberTypeChosen treats as work,
 * together with the tapped contact.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

import com.lanralin.snapmobileandroid.models.Contact;

class WorkNumberClickListener implements View.OnClickListener {

    private final CallHistoryDetailsFragment fragment;

    private final Contact contact;

    public WorkNumberClickListener(CallHistoryDetailsFragment fragment, Contact contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        CallHistoryDetailsFragment.onNumberTypeChosen(fragment, 1, contact);
    }
}
