/*
 * Performs a blind transfer to a fixed number when its view is clicked. It resumes the current
 * call, or the first call if none is current. It then schedules CallActivity$39 on the main looper
 * to transfer that call 500 ms later, tells LinphoneActivity about the transfer and closes the
 * bottom sheet.
 */
package org.linphone.call;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.linphone.core.Core;

class CallActivity$38 implements View.OnClickListener {
    public final CallActivity activity;
    public final String number;

    public CallActivity$38(CallActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        CallActivity callActivity = this.activity;
        String address = number;
        try {
            Call call;
            Core lc = LinphoneManager.getInstance().core;
            if (lc.getCurrentCall() == null) {
                call = lc.getCalls()[0];
            } else {
                call = lc.getCurrentCall();
            }
            // Returning here skips the clearing of numberInput; a failure anywhere in the try is
            // only logged, and the input is still cleared.
            if (call == null) return;
            call.resume();
            // Transfer once the call has had time to resume
            new Handler(Looper.getMainLooper()).postDelayed(new CallActivity$39(lc, call, address), 500L);
            LinphoneActivity instance = LinphoneActivity.instance;

            if (instance != null) {
                instance.onCallTransferred();
            }
            callActivity.bottomSheetDialog.dismiss();
        } catch (Exception e) {
            Log.d("CallActivity", "selectedBlindTransfer: " + e.getMessage());
        }
        callActivity.numberInput.setText("");
    }
}
