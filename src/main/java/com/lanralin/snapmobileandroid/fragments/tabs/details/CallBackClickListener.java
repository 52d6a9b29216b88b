/*
 * Handles the message row. A call to a server contact's own extension opens the chat conversation
 * directly; any other call asks which of the user's SMS numbers to send from, and
 * SmsNumberItemClickListener opens the SMS conversation once one is picked. Both paths key the
 * conversation through CallHistoryDetailsFragment.getConversationKey.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.linphone.callbacks.FilterPredicate;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.linphone.LinphoneActivity;

class CallBackClickListener implements View.OnClickListener {

    private final CallHistoryDetailsFragment fragment;

    public CallBackClickListener(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // Server-contact calls skip the SMS picker and open chat with an empty SMS number and
        // position -1.
        Log.debug("CHDetailsFragment", "Clicked Call Back! ");
        //*allowing "server contact" to have chat option*//
        if (fragment.isServerContactCall()) {
            // Starting Chat Fragment Directly for Server Contact
            ((LinphoneActivity) fragment.getActivity())
                    .openConversation(fragment.callHistory.number, CallHistoryDetailsFragment.getConversationKey(fragment, fragment.callHistory.number), "", false, -1);
        } else {
            //*	Show alert to select the sms number to send from *//
            ArrayAdapter arrayAdapter = new ArrayAdapter<>(fragment.getActivity(), android.R.layout.select_dialog_item);
            // Fills the picker from the shared SMS number list, filtered by FilterPredicate and
            // mapped to display entries by SelectorFunction.
            SMSNumber.smsNumbers.stream().filter(new FilterPredicate(1)).map(new SelectorFunction(0)).forEach(arrayAdapter::add);
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.list_unstyled, null);
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            // The layout's own toolbar is hidden; the dialog title takes its place.
            toolbar.setVisibility(View.GONE);
            ListView listView = view.findViewById(R.id.listView1);
            // If the adapter ends up empty, the dialog below is skipped and the tap does nothing
            // visible.
            listView.setAdapter(arrayAdapter);
            //*	If number is available, then only alert will pop up*//
            if (arrayAdapter.getCount() != 0) {
                String sendSMSMessage = fragment.getString(R.string.sending_sms_using).trim();
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(fragment.getActivity());
                builderSingle.setTitle(sendSMSMessage).setCancelable(true).setView(view);
                AlertDialog alertDialog = builderSingle.create();
                // The item listener gets the dialog so it can cancel it after a number is chosen,
                // and it is attached before show so the list is wired when the dialog appears.
                listView.setOnItemClickListener(new SmsNumberItemClickListener(fragment, alertDialog));
                alertDialog.show();
            }
        }
    }
}
