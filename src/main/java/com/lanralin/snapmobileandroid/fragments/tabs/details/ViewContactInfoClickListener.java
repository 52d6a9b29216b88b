/*
 * Opens contact details for the call's contact, marking the navigation as coming from call history
 * and flagging phone contacts.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.os.Bundle;
import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.PhoneContact;

import java.io.Serializable;

import org.linphone.LinphoneActivity;

class ViewContactInfoClickListener implements View.OnClickListener {

    private final CallHistoryDetailsFragment fragment;

    public ViewContactInfoClickListener(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Bundle args = new Bundle();
        args.putBoolean("is_phone_contact", fragment.callHistory.contact instanceof PhoneContact);
        // The contact is cast to Serializable for the bundle; populateDetails shows this row only
        // when a contact exists.
        args.putSerializable("contact", (Serializable) fragment.callHistory.contact);
        args.putBoolean("FromCallHistory", true);
        ((LinphoneActivity) fragment.requireActivity()).getNavController().navigate(R.id.fromCallHistoryDetailsFragmentToContactDetailsFragment, args);
    }
}
