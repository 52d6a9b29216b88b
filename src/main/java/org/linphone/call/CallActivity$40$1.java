/*
 * Finishes a recording toggle on the UI thread once CallActivity$40 has talked to the server.
 */
package org.linphone.call;

import android.view.View;
import com.lanralin.snapmobileandroid.R;

class CallActivity$40$1 implements Runnable {
    public final CallActivity$40 outer;
    public final boolean failed;

    public CallActivity$40$1(CallActivity$40 outer, boolean failed) {
        this.outer = outer;
        this.failed = failed;
    }

    @Override
    public final void run() {
        CallActivity activity = outer.activity;
        // The progress dialog is dismissed only if it exists and the activity is not finishing.
        if (!(activity.progressDialog == null || outer.activity.isFinishing())) {
            outer.activity.progressDialog.dismiss();
        }
        // On success the recording indicator follows CallActivity.isRecording; on failure an error
        // message is shown and the indicator is left alone.
        if (!failed) {
            if (!CallActivity.isRecording) {
                outer.activity.findViewById(R.id.recording).setVisibility(View.INVISIBLE);
            } else {
                outer.activity.findViewById(R.id.recording).setVisibility(View.VISIBLE);
            }
        } else {
            CallActivity callActivity = outer.activity;
            callActivity.showError(callActivity.getString(R.string.error_recording));
        }
    }
}
