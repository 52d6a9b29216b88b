/*
 * Tracks Bluetooth headset state from callbacks and from the system adapter, and switches call
 * audio to and from SCO. A single instance is created lazily. Connect and disconnect callbacks set
 * a flag. Availability and audio-on checks combine these flags with live system queries, so either
 * source can answer yes. Every audio step needs the app context from LinphoneManager and does
 * nothing without it.
 */
package org.linphone.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import org.linphone.LinphoneManager;

/**
 * Bluetooth headset audio: whether a headset is connected and whether call audio goes to it over SCO.
 * The SCO state comes from {@link BluetoothReceiver}.
 */
public class BluetoothManager {
    /**
     * Created on first getInstance; the method is synchronized, so two threads can't build two
     * instances.
     */
    private static BluetoothManager instance;
    public boolean scoConnected;
    /**
     * Set only by the connect and disconnect callbacks; it lets a headset count as available even
     * if the adapter query says otherwise.
     */
    private boolean headsetConnected;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) instance = new BluetoothManager();
        return instance;
    }

    private static AudioManager audio() {
        Context context = LinphoneManager.getContext();
        // Null when no app context exists yet, and every caller then skips its audio work.
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void onBluetoothConnected() {
        headsetConnected = true;
    }

    public void onBluetoothDisconnected() {
        headsetConnected = false;
        // A disconnect also takes audio off SCO, so audio isn't left routed to a missing headset.
        stopBluetooth();
    }

    /** A headset is connected. */
    public boolean isBluetoothAvailable() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // && binds tighter than ||, so the flag alone is enough; otherwise the adapter must
            // exist, be on and report the headset profile connected.
            return headsetConnected || adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            // A missing Bluetooth permission makes the adapter query throw; then only the callback
            // flag decides.
            return headsetConnected;
        }
    }

    /** Call audio is going to the headset. */
    public boolean isBluetoothAudioOn() {
        AudioManager audio = audio();
        // Either the flag or the audio manager's own SCO state counts as on.
        return scoConnected || audio != null && audio.isBluetoothScoOn();
    }

    public boolean isUsingBluetoothAudioRoute() {
        return isBluetoothAvailable() && isBluetoothAudioOn();
    }

    public void routeAudioToBluetooth() {
        AudioManager audio = audio();
        // Without an audio manager or an available headset, routing is left as it is.
        if (audio == null || !isBluetoothAvailable()) return;
        // The communication mode is set before SCO is started and switched on.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio.startBluetoothSco();
        audio.setBluetoothScoOn(true);
    }

    /** Takes call audio back from the headset. */
    public void stopBluetooth() {
        AudioManager audio = audio();
        if (audio == null) return;
        audio.stopBluetoothSco();
        audio.setBluetoothScoOn(false);
        // The flag is cleared here as well, so isBluetoothAudioOn then depends only on the audio
        // manager.
        scoConnected = false;
    }

    /** A paired Bluetooth device is a wearable (a watch or the like). */
    public boolean currentDeviceIsWearable() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) return false;
            // Returns true at the first bonded device whose major class is wearable; no devices,
            // or no permission, give false.
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                BluetoothClass type = device.getBluetoothClass();
                if (type != null && type.getMajorDeviceClass() == BluetoothClass.Device.Major.WEARABLE) return true;
            }
        } catch (SecurityException ignored) {
        }
        return false;
    }
}
