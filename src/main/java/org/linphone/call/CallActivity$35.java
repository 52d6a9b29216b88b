/*
 * Handles a choice in the number picker dialog. The clicked row's number is transferred to while
 * CallActivity.isTransferring is set, or called otherwise, and the dialog is then closed.
 */
package org.linphone.call;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.lanralin.snapmobileandroid.models.AutocompleteDialogNumber;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.linphone.LinphoneManager;

class CallActivity$35 implements AdapterView.OnItemClickListener {
    public final CallActivity activity;
    public final Dialog dialog;

    public CallActivity$35(CallActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The item at the clicked position is the AutocompleteDialogNumber that the adapter was
        // built with.
        String number = ((AutocompleteDialogNumber) adapterView.getItemAtPosition(i)).getNumber();
        if (CallActivity.isTransferring) {
            try {
                activity.selectAssistedOrBlindTransfer(number);
            } catch (Exception e) {
                Log.d("CallActivity", "onItemClick selectAssistedOrBlindTransfer: " + e.getMessage());
            }
        } else {
            Log.d("CallActivity", "Directly starting call with Linphone to " + number);
            LinphoneManager.getInstance().newOutgoingCall(number, number, false);
        }
        // Runs after either path, including a logged transfer failure, so the dialog always
        // closes.
        dialog.dismiss();
    }
}
