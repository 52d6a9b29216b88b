/*
 * Mobile row of the number-type sheet: passes type 2, the cell slot, together with the tapped
 * contact to onNumberTypeChosen.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

import com.lanralin.snapmobileandroid.models.Contact;

class MobileNumberClickListener implements View.OnClickListener {

    private final CallHistoryDetailsFragment fragment;

    private final Contact contact;

    public MobileNumberClickListener(CallHistoryDetailsFragment fragment, Contact contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        CallHistoryDetailsFragment.onNumberTypeChosen(fragment, 2, contact);
    }
}
