/*
 * Starts an assisted transfer to a fixed number when its view is clicked. If a call is present, it
 * sets the assisted-transfer flag, dials the target, relabels the transfer button with the
 * complete-transfer text and closes the bottom sheet.
 */
package org.linphone.call;

import android.view.View;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.CallStack;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.linphone.core.Core;

class CallActivity$37 implements View.OnClickListener {
    public final CallActivity activity;
    public final String number;

    public CallActivity$37(CallActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        CallActivity activity = this.activity;
        String number = this.number;
        try {
            Core lc = LinphoneManager.getInstance().core;
            // Prefers the current call and falls back to the first call in the core; with no calls
            // the lookup throws inside the try, and the exception is only logged.
            Call call = lc.getCurrentCall() != null ? lc.getCurrentCall() : lc.getCalls()[0];
            // Returning here skips the clearing of numberInput at the end.
            if (call == null) return;
            CallStack.getInstance().assistedTransfer = true;
            LinphoneManager.getInstance().newOutgoingCall(number, number, false);
            activity.transferButton.setText(activity.getString(R.string.complete_transfer));
            activity.bottomSheetDialog.dismiss();
        } catch (Exception e) {
            Log.d("CallActivity", "selectedAssistedTransfer: " + e.getMessage());
        }
        activity.numberInput.setText("");
    }
}
