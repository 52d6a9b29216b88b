package com.lanralin.snapmobileandroid.utilities.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.NetworkHelper;

import org.linphone.LinphoneActivity;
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

        if (LinphoneActivity.V()) {
            LinphoneActivity activity = LinphoneActivity.g0;
            if (activity == null) {
                activity = null;
            }

            if (NetworkChangeReceiver.isNetworkAvailable && activity.E != null) {
                //Hide the network error banner
                activity.E.setVisibility(View.GONE);
                // The l0 flag marks an earlier outage, so the restore handling runs only once per
                // outage.
                if (LinphoneActivity.l0) {
                    VolleyUtility.onNetworkRestored(activity);
                    LinphoneActivity.l0 = false;
                }
            } else if (activity.E != null) {
                LinphoneActivity.l0 = true;
                //Hide the réseau icon and show the network error banner
                activity.E.setVisibility(View.VISIBLE);
                if (activity.F != null) {
                    activity.F.setVisibility(View.GONE);
                }
                activity.s();
            } else if (!NetworkChangeReceiver.isNetworkAvailable) {
                activity.s();
            }
        }

        //Check if the call should be closed
        if (!NetworkChangeReceiver.isNetworkAvailable && CallIncomingActivity.s()) {
            CallIncomingActivity.M.p();
        }
    }
}
