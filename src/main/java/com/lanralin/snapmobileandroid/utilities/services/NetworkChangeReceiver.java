package com.lanralin.snapmobileandroid.utilities.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.NetworkHelper;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.call.CallIncomingActivity;

/**
 * Listens for the Network changing. The default state is connected. If the network state is changed, then show or hide the
 * network error banner as appropriate.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Starts as true, so the app counts as connected until the first broadcast arrives.
     */
    public static boolean isNetworkAvailable = true;


    @Override
    public void onReceive(final Context context, final Intent intent) {

        NetworkChangeReceiver.isNetworkAvailable = NetworkHelper.isNetworkConnected(context);
        // The SIP core is told, as on a device: it unregisters while the network is gone and
        // registers again when it is back, whose callback shows the registration light.
        if (LinphoneManager.getCoreIfAvailable() != null) {
            LinphoneManager.getCoreIfAvailable().setNetworkReachable(NetworkChangeReceiver.isNetworkAvailable);
        }

        if (LinphoneActivity.isInstantiated()) {
            LinphoneActivity activity = LinphoneActivity.instance;
            if (activity == null) {
                activity = null;
            }

            if (NetworkChangeReceiver.isNetworkAvailable && activity.networkBanner != null) {
                //Hide the network error banner
                activity.networkBanner.setVisibility(View.GONE);
                // The networkLost flag marks an earlier outage, so the restore handling runs only once per
                // outage.
                if (LinphoneActivity.networkLost) {
                    VolleyUtility.onNetworkRestored(activity);
                    LinphoneActivity.networkLost = false;
                }
            } else if (activity.networkBanner != null) {
                LinphoneActivity.networkLost = true;
                //Hide the réseau icon and show the network error banner
                activity.networkBanner.setVisibility(View.VISIBLE);
                if (activity.statusIcon != null) {
                    activity.statusIcon.setVisibility(View.GONE);
                }
                activity.onNetworkLost();
            } else if (!NetworkChangeReceiver.isNetworkAvailable) {
                activity.onNetworkLost();
            }
        }

        //Check if the call should be closed
        if (!NetworkChangeReceiver.isNetworkAvailable && CallIncomingActivity.isActive()) {
            CallIncomingActivity.activeInstance.decline2();
        }
    }
}
