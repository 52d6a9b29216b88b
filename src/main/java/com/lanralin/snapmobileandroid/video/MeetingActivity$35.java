/*
 * Handles a tap on a Bluetooth device in the audio bottom sheet. It asks the connection to route
 * call audio to that device, then closes the sheet.
 */
package com.lanralin.snapmobileandroid.video;

import android.bluetooth.BluetoothDevice;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.OnBluetoothDeviceClicked;

class MeetingActivity$35 implements OnBluetoothDeviceClicked {
    public final MeetingActivity activity;

    public MeetingActivity$35(MeetingActivity meetingActivity) {
        this.activity = meetingActivity;
    }

    @Override
    public void onBluetoothDeviceClicked(MyConnection connection, BluetoothDevice bluetoothDevice) {
        // A null connection skips the audio request, but the sheet below is still closed.
        if (connection != null) {
            connection.requestBluetoothAudio(bluetoothDevice);
        }
        BottomSheetDialog toggleBottomSheet = this.activity.bottomSheetDialog;
        if (toggleBottomSheet != null) {
            // cancel() also fires the dialog's cancel listener before dismissing it, unlike
            // dismiss().
            toggleBottomSheet.cancel();
        }
    }
}
