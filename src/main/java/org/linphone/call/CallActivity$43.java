/*
 * Handles a choice in the Bluetooth device sheet: it asks the given connection to route audio to
 * the chosen device, then closes the activity's bluetoothSheetDialog.
 */
package org.linphone.call;

import android.bluetooth.BluetoothDevice;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.OnBluetoothDeviceClicked;

class CallActivity$43 implements OnBluetoothDeviceClicked {
    public final CallActivity activity;

    public CallActivity$43(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBluetoothDeviceClicked(MyConnection myConnection, BluetoothDevice bluetoothDevice) {
        // With no connection, no audio request is made, but the sheet below is still cancelled.
        if (myConnection != null) {
            myConnection.requestBluetoothAudio(bluetoothDevice);
        }
        BottomSheetDialog bottomSheetDialog = this.activity.bluetoothSheetDialog;
        if (bottomSheetDialog != null) {
            bottomSheetDialog.cancel();
        }
    }
}
