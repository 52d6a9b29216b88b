/*
 * Handles taps on the audio output button of the join preview. When the shared BluetoothManager
 * reports bluetooth available, it builds a bottom sheet of output rows, each wired to a listener
 * that calls back into the fragment, and stores the dialog on the fragment so those callbacks can
 * dismiss it. Otherwise it flips the fragment's audioRoute between speaker and earpiece and
 * redraws the button.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.R;

import org.linphone.receivers.BluetoothManager;

class AudioOutputListener implements View.OnClickListener {

    final FragmentJoinMeetingPreview fragment;

    public AudioOutputListener(FragmentJoinMeetingPreview fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (BluetoothManager.getInstance().isBluetoothAvailable()) {
            LayoutInflater inflater = (LayoutInflater) fragment.requireContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView;

            // Large screens with no earpiece get the layout without an earpiece row, so no
            // HeadsetClickListener is attached; clickedHeadset repeats the same check and ignores
            // the tap in that case.
            if (!fragment.hasEarpiece() && fragment.isLargeScreen()) {
                popupView = inflater.inflate(R.layout.call_popup_audio_output_no_earpiece, null);
            } else {
                popupView = inflater.inflate(R.layout.call_popup_audio_output, null);
                popupView.findViewById(R.id.earpiece_layout).setOnClickListener(new HeadsetClickListener(fragment));
            }

            popupView.findViewById(R.id.bluetooth_layout).setOnClickListener(new BluetoothClickListener(fragment));
            popupView.findViewById(R.id.speaker_layout).setOnClickListener(new SpeakerClickListener(fragment));

            // The wrapper applies BottomSheetDialogTheme to the dialog built from it.
            Context context = new ContextThemeWrapper(fragment.requireContext(), R.style.BottomSheetDialogTheme);

            // Kept on the fragment because clickedBluetooth, clickedHeadset and clickedSpeaker
            // dismiss it after a choice; each tap replaces the previous reference.
            fragment.audioOutputDialog = new BottomSheetDialog(context);
            fragment.audioOutputDialog.setContentView(popupView);
            fragment.audioOutputDialog.show();
        } else {
            // Without bluetooth, toggle between speaker (1) and earpiece (2)
            if (fragment.audioRoute == 1) {
                fragment.audioRoute = 2;
                fragment.updateAudioRouteUi();
                return;
            }
            // Any route other than speaker switches to speaker, including a bluetooth route (0)
            // left from earlier, e.g. 0 becomes 1 and 2 becomes 1.
            fragment.audioRoute = 1;
            fragment.updateAudioRouteUi();
        }
    }
}
