/*
 * Stateless helpers that pick a call's audio route. With a MyConnection the request goes to
 * Telecom. Without one, Bluetooth and the Linphone speaker are switched directly.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.telecom.CallAudioState;

import com.lanralin.snapmobileandroid.objects.MyConnection;

import org.linphone.LinphoneManager;
import org.linphone.receivers.BluetoothManager;

/**
 * Moves call audio between Bluetooth, loudspeaker and earpiece: through the call's telecom
 * connection when there is one, else directly on the audio system.
 */
public final class AudioRouteUtility {
    private AudioRouteUtility() {
    }

    public static boolean hasBluetoothDevice() {
        // Reports only whether BluetoothManager sees a usable device; it routes nothing.
        return BluetoothManager.getInstance().isBluetoothAvailable();
    }

    public static void routeToBluetooth(MyConnection connection) {
        if (connection != null) connection.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
        else BluetoothManager.getInstance().routeAudioToBluetooth();
    }

    public static void routeToSpeaker(MyConnection connection) {
        route(connection, CallAudioState.ROUTE_SPEAKER, true);
    }

    public static void routeToEarpiece(MyConnection connection) {
        route(connection, CallAudioState.ROUTE_EARPIECE, false);
    }

    /**
     * Shared path for the speaker (speaker true) and the earpiece (speaker false).
     */
    private static void route(MyConnection connection, int route, boolean speaker) {
        if (connection != null) {
            connection.setAudioRoute(route);
            return;
        }
        // Bluetooth is stopped first so the speaker setting below actually takes the audio.
        // enableSpeaker(false) then leaves the sound on the earpiece.
        BluetoothManager.getInstance().stopBluetooth();
        LinphoneManager manager = LinphoneManager.getInstance();
        // Without a LinphoneManager, only the Bluetooth stop takes effect.
        if (manager != null) manager.enableSpeaker(speaker);
    }
}
