/*
 * Handles a tap in the SMS number picker. The tapped position selects an entry of the global
 * SMSNumber list, and that entry is saved in preferences as the default sending number. The app
 * then navigates to the chat and SMS details screen for the thread number, passing the chosen
 * number and a session id built from both. The dialog is cancelled last.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;

import org.linphone.LinphoneActivity;

class ContactDetailsFragment$ContactDetailClickHandler$1 implements AdapterView.OnItemClickListener {
    public final ContactDetailsFragment.ContactDetailClickHandler handler;
    public final String threadNumber;
    public final AlertDialog smsPickerAlert;

    public ContactDetailsFragment$ContactDetailClickHandler$1(ContactDetailsFragment.ContactDetailClickHandler handler, String threadNumber, AlertDialog smsPickerAlert) {
        this.handler = handler;
        this.threadNumber = threadNumber;
        this.smsPickerAlert = smsPickerAlert;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        SMSNumber smsNumber = SMSNumber.smsNumbers.get(i);
        String number = smsNumber.getNumber();
        ContactDetailsFragment fragment = this.handler.getFragment();
        // The index is saved before the session id is built, because createSessionId reads "Saved
        // SMS Number" to pick the sending number that becomes part of the id.
        fragment.preferences.edit().putInt("Saved SMS Number", i).apply();
        fragment.preferences.edit().putString("Default SMS Number", number).apply();
        fragment.fab.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putString("number", this.threadNumber);
        // The participants list is passed as null, so the destination gets only the single thread
        // number.
        bundle.putStringArrayList("participants", null);
        bundle.putString("smsani", smsNumber.getNumber());
        // The id is built from the thread number with its formatting stripped, so formatting
        // characters do not change the hash.
        bundle.putString("id", ContactDetailsFragment.createSessionId(fragment, FormatPhoneNumber.stripFormatting(this.threadNumber)));
        fragment.setTransitions();
        ((LinphoneActivity) fragment.requireActivity()).chatNumber = this.threadNumber;
        ((LinphoneActivity) fragment.requireActivity()).getNavController().navigate(R.id.globalActiontTochatAndSMSDetailsFragment, bundle);
        this.smsPickerAlert.cancel();
    }
}
