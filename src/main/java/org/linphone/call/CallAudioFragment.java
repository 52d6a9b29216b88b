/*
 * Inflates the audio layout and, when started, registers itself with its hosting CallActivity and
 * cancels that activity's pending task.
 */
package org.linphone.call;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;

public class CallAudioFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.audio, viewGroup, false);
    }

    @Override
    public final void onStart() {
        Runnable runnable;
        super.onStart();
        // getActivity() returns null while the fragment is detached, and registration is then
        // skipped.
        CallActivity callActivity = (CallActivity) getActivity();
        if (callActivity != null) {
            callActivity.audioFragment = this;
            Handler handler2 = callActivity.handler;
            if (handler2 != null && (runnable = callActivity.pendingTask) != null) {
                handler2.removeCallbacks(runnable);
            }
            // Cleared even when there is no handler, so the activity keeps no reference to a task
            // that can no longer be cancelled.
            callActivity.pendingTask = null;
        }
    }
}
