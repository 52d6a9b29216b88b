/*
 * Row tap in the SMS number picker: remembers the chosen number and opens the SMS conversation
 * sent from it.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.lanralin.snapmobileandroid.models.SMSNumber;

import org.linphone.LinphoneActivity;

class SmsNumberItemClickListener implements AdapterView.OnItemClickListener {

    private final CallHistoryDetailsFragment fragment;

    private final AlertDialog dialog;

    public SmsNumberItemClickListener(CallHistoryDetailsFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes SMSNumber.smsNumbers directly and is also what gets saved as
        // "Saved SMS Number".
        SMSNumber smsNumber = SMSNumber.smsNumbers.get(position);
        String number = smsNumber.getNumber();
        //*	Set Shared Preferences that is default for sending SMS
        fragment.preferences.edit().putInt("Saved SMS Number", position).apply();
        // apply updates the in-memory preferences at once, so getConversationKey below already
        // reads the new index and puts this number into the key.
        fragment.preferences.edit().putString("Default SMS Number", number).apply();
        ((LinphoneActivity) fragment.getActivity())
                .openConversation(fragment.callHistory.number, CallHistoryDetailsFragment.getConversationKey(fragment, fragment.callHistory.number), smsNumber.getNumber(), true, position);

        dialog.cancel();
    }
}
