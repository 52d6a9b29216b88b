/*
 * Places outgoing calls through the Linphone core. startCall decides low-bandwidth mode from the
 * current connection and hands off to placeCall. placeCall builds parameters from the core, sets
 * video, low bandwidth, ZRTP encryption and a recording file, then invites the address. Access to
 * the CallManager and BandwidthManager singletons is lazy and guarded by class-level locks.
 */
package org.linphone.call;

import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Address;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.MediaEncryption;
import org.linphone.utils.FileUtils;
import org.linphone.utils.LinphoneUtils;

public class CallManager {
    public static CallManager instance;
    /**
     * Creates the BandwidthManager on first use; the lock on BandwidthManager.class makes
     * concurrent first calls share one instance.
     */
    public static BandwidthManager getBandwidthManager() {
        BandwidthManager bandwidthManager;
        synchronized (BandwidthManager.class) {
            if (BandwidthManager.instance == null) {
                BandwidthManager.instance = new BandwidthManager();
            }
            bandwidthManager = BandwidthManager.instance;
        }
        return bandwidthManager;
    }
    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }
    public static void startCall(Address address) {
        // A connection that is not high bandwidth turns on low-bandwidth mode, and video is always
        // requested off from here.
        boolean lowBandwidth = !LinphoneUtils.isHighBandwidthConnection(LinphoneService.instance().getApplicationContext());
        placeCall(address, false, lowBandwidth, true); // Always ZRTP
    }
    public static void placeCall(Address address, boolean enableVideo, boolean lowBandwidth, boolean enableZrtp) {
        Core core = LinphoneManager.getInstance().core;
        CallParams params = core.createCallParams(null);

        getBandwidthManager();

        if (params != null) {
            params.setVideoEnabled(true); // Always enable video
            params.setAudioBandwidthLimit(0); // Remove audio bandwidth limit
        }

        // Enable video only if available and requested
        if (enableVideo && params.isVideoEnabled()) {
            Log.d("CallManager", "Video enabled");
            params.setVideoEnabled(true);
        } else {
            Log.d("CallManager", "Video disabled");
            // Because video was switched on just above, this branch runs only when enableVideo is
            // false, as in every call from startCall.
            params.setVideoEnabled(false);
        }
        // Set low bandwidth mode if requested
        if (lowBandwidth) {
            params.setLowBandwidthEnabled(true);
            Log.d("CallManager", "Low bandwidth enabled in call params");
        }

        // ZRTP encryption setup
        if (enableZrtp) {
            params.setMediaEncryption(MediaEncryption.ZRTP);
            Log.d("CallManager", "ZRTP encryption enabled");
        }

        // Call recording
        LinphoneManager.getInstance();
        // The file name is derived from the application context and the called address, so the
        // recording is tied to this call's destination.
        params.setRecordFile(FileUtils.getCallRecordingFilename(LinphoneManager.getContext(), address));

        Log.d("CallManager", "Final call address: " + address.asString());
        // The invite uses the params configured above, so every setting has to be applied before
        // this line.
        core.inviteAddressWithParams(address, params);
    }
}
