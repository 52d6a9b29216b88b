/*
 * Callback from the audio-route sheet, with a second entry point for the row binding.
 */
package com.lanralin.snapmobileandroid.objects;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device was picked in the audio-route sheet; the connection may be null when the call
 * has no Telecom connection.
 */
public interface OnBluetoothDeviceClicked {
    void onBluetoothDeviceClicked(MyConnection connection, BluetoothDevice device);

    /** The name the device-row binding calls. */
    default void onDeviceClicked(MyConnection connection, BluetoothDevice device) {
        // Forwards unchanged, so implementers override only onBluetoothDeviceClicked.
        onBluetoothDeviceClicked(connection, device);
    }
}
