/*
 * Fills the calibration step with only a progress bar. Once resumed during a login flow, it moves
 * straight on to the main screen.
 */
package com.lanralin.snapmobileandroid.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Shown while the echo canceller is calibrated after login. The SDK stand-in needs no calibration,
 * so the step ends as soon as it shows: from the login, the main screen opens.
 */
public class EchoCancellerCalibrationFragment extends Fragment {
    public boolean isShownFromLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity type is checked before the cast. When the fragment is not shown from login,
        // resuming does nothing.
        if (isShownFromLogin && getActivity() instanceof LoginActivity) ((LoginActivity) getActivity()).launchMainActivity();
    }
}
