/*
 * Reacts to Bluetooth broadcasts, but only once LinphoneManager is instantiated, and branches on
 * the intent action. SCO audio updates set the shared scoConnected flag on the BluetoothManager
 * singleton and then ask an active CallActivity to refresh its audio route. Adapter connection
 * changes call onBluetoothConnected or onBluetoothDisconnected. Vendor-specific headset events are
 * only logged.
 */
package org.linphone.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.linphone.LinphoneManager;
import org.linphone.call.CallActivity;

public class BluetoothReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before the manager exists are dropped, so BluetoothManager state
		// does not change until then.
		if (LinphoneManager.isInstantiated() == true) {
			String action = intent.getAction();
			if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
				// A missing extra defaults to 0, which is handled as disconnected and clears
				// scoConnected.
				int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
				if (state == 1) { // SCO_AUDIO_STATE_CONNECTED
					Log.info("BluetoothManager", "[Bluetooth] SCO state: connected");
					BluetoothManager.getInstance().scoConnected = true;
				} else if (state == 0) { // SCO_AUDIO_STATE_DISCONNECTED
					Log.info("BluetoothManager", "[Bluetooth] SCO state: disconnected");
					BluetoothManager.getInstance().scoConnected = false;
				} else if (state == 2) { // SCO_AUDIO_STATE_CONNECTING
					Log.info("BluetoothManager", "[Bluetooth] SCO state: connecting");
					// Connecting counts as connected, so scoConnected is true as soon as SCO setup
					// starts.
					BluetoothManager.getInstance().scoConnected = true;
				} else {
					Log.info("BluetoothManager", "[Bluetooth] SCO state: " + state);
				}
				BluetoothManager.getInstance();

				// The route refresh runs after every SCO update, including unrecognised states
				// that left the flag unchanged.
				if (CallActivity.isActive()) {
					CallActivity.instance.refreshAudioRoute();
				}
			} else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				// A missing extra defaults to 0, which equals STATE_DISCONNECTED and so triggers
				// onBluetoothDisconnected; intermediate states are only logged.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
				if (state == BluetoothAdapter.STATE_DISCONNECTED) {
					Log.info("BluetoothManager", "[Bluetooth] State: disconnected 44");
					BluetoothManager.getInstance().onBluetoothDisconnected();
				} else if (state == BluetoothAdapter.STATE_CONNECTED) {
					Log.info("BluetoothManager", "[Bluetooth] State: connected");
					BluetoothManager.getInstance().onBluetoothConnected();
				} else {
					Log.info("BluetoothManager", "[Bluetooth] State: " + state);
				}
			} else if (intent.getAction().equals(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)) {
				String command = intent.getExtras().getString(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
				Object[] args = (Object[]) intent.getExtras().get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
				if (args != null && args.length > 0)  {
					String arg = args[0].toString();
					// The button id and third argument are logged only when there are at least
					// three args; otherwise only the first arg is logged.
					if (arg.equals("BUTTON") && args.length >= 3) {
						String buttonId = args[1].toString();
						String campon = args[2].toString();
						Log.info("BluetoothManager", "[Bluetooth] Event: " + command + " : " + arg + ", id = " + buttonId + " (" + campon + ")");
					}
					else {
						Log.info("BluetoothManager", "[Bluetooth] Event: " + command + " : " + arg);
					}
				} else {
					Log.info("BluetoothManager", "[Bluetooth] Event: " + command + ", no args");
				}
			}
		}
	}
}
