/*
 * Forwards connectivity changes to the login screen, reporting true when a network becomes
 * available and false when one is lost.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.net.ConnectivityManager;
import android.net.Network;

import com.lanralin.snapmobileandroid.login.LoginActivity;

/**
 * Real time callback that is executed when the network becomes available or is lost
 */

public class NetworkCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Set on a loss and not cleared in this class, so it records that a loss happened at some
     * point since creation.
     */
    public boolean wasLost = false;
    public final LoginActivity loginActivity;

    public NetworkCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onAvailable(Network network) {
        loginActivity.onNetworkStateChanged(true);
    }

    @Override
    public void onLost(Network network) {
        wasLost = true;
        loginActivity.onNetworkStateChanged(false);
    }
}
