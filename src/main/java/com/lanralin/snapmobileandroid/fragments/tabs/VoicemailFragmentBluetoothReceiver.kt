/*
 * Listens for Bluetooth broadcasts for a VoicemailFragment and adjusts audio routing when a
 * Bluetooth link drops. Each broadcast first logs the device name and then dispatches on the
 * intent action. ACL connects and adapter state changes are only logged. An ACL disconnect either
 * reroutes audio through the fragment or stops Bluetooth. Earpiece presence is probed through
 * reflection and cached in the fragment's earpieceAvailable field, so later disconnects reuse the
 * stored answer.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import com.lanralin.snapmobileandroid.models.User
import com.lanralin.snapmobileandroid.utilities.helpers.Log
import app.util2.LogHelper as LogOutline
import org.linphone.compatibility.Compatibility
import org.linphone.receivers.BluetoothManager

class VoicemailFragmentBluetoothReceiver(private val fragment: VoicemailFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        // Reading device.name needs the Bluetooth connect permission on newer Android, so the name
        // is logged only when the activity holds it; a missing device extra logs the text null.
        if (Compatibility.hasBluetoothConnectPermission(fragment.requireActivity())) {
            LogOutline.appendAndLog(StringBuilder("New bluetooth device: "), if (device != null) device.name else "null", "VoicemailFragment")
        }

        // Discovery-finished, connection-state and disconnect-request actions match here but do
        // nothing, and unlisted actions fall through every branch.
        if (BluetoothDevice.ACTION_FOUND == action) {
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {
            Log.debug("VoicemailFragment", "ACTION_ACL_CONNECTED in broadcast receiver" + "\n\nisBluetoothAvailable :" + VoicemailFragment.isBluetoothAvailable(fragment))
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED == action) {
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
            Log.debug("VoicemailFragment", "ACTION_STATE_CHANGED in broadcast receiver" + "\n\nisBluetoothAvailable :" + VoicemailFragment.isBluetoothAvailable(fragment))
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED == action) {
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
            // If Bluetooth still reports available after the disconnect, a fallback route is
            // chosen; otherwise Bluetooth is shut down unless the active device is wearable.
            if (VoicemailFragment.isBluetoothAvailable(fragment)) {
                Log.debug("VoicemailFragment", "ACTION_ACL_DISCONNECTED : " + "\nisBluetoothAvailable :" + VoicemailFragment.isBluetoothAvailable(fragment))
                val audioManager = fragment.requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val cachedEarpiece = fragment.earpieceAvailable
                val hasEarpiece: Boolean
                // A non-null cached value skips the reflective probe, so the probe is not repeated
                // while the field stays set.
                if (cachedEarpiece != null) {
                    hasEarpiece = cachedEarpiece
                } else {
                    try {
                        // Hidden AudioManager API: is the voice call stream routed to the earpiece?
                        val getDevicesForStream = AudioManager::class.java.getMethod("getDevicesForStream", Int::class.javaPrimitiveType)
                        val field = AudioManager::class.java.getField("DEVICE_OUT_EARPIECE")
                        val value = field.getInt(null)
                        val devices = getDevicesForStream.invoke(audioManager, AudioManager.STREAM_VOICE_CALL) as Int
                        // The stream's output devices come back as a bit mask, and the earpiece
                        // counts as present only if all of its bits are set: a mask of 0b0110 with
                        // devices 0b0111 gives true, while devices 0b0011 gives false.
                        fragment.earpieceAvailable = (devices and value) == value
                    } catch (t: Throwable) {
                        android.util.Log.e("VoicemailFragment", Log.formatError("Error while checking earpiece! ", t))
                        fragment.earpieceAvailable = false
                    }
                    // Both the try and the catch assign the field, so the non-null assertion holds
                    // here.
                    hasEarpiece = fragment.earpieceAvailable!!
                }

                // Speaker is chosen only for a tablet without an earpiece; a phone is sent to the
                // earpiece even when the probe found none.
                if (!hasEarpiece && User.checkIsTablet(fragment.requireActivity())) {
                    fragment.routeToSpeaker()
                } else {
                    fragment.routeToEarpiece()
                }
            } else {
                val isCurrentDeviceWearable = BluetoothManager.getInstance().currentDeviceIsWearable()
                Log.debug("VoicemailFragment", "isBluetoothAvailable : " + VoicemailFragment.isBluetoothAvailable(fragment) + "\n BluetoothManager.getInstance().currentDeviceIsWearable() : " + BluetoothManager.getInstance().currentDeviceIsWearable())
                // Wearable devices keep Bluetooth running; every other device stops it.
                if (!isCurrentDeviceWearable) {
                    BluetoothManager.getInstance().stopBluetooth()
                }
            }
        }
    }
}
