/*
 * Handles the guest login toolbar's close icon: a LinphoneActivity host closes the guest login
 * itself, while any other host pops the fragment's navigation back stack.
 */
package com.lanralin.snapmobileandroid.video;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import org.linphone.LinphoneActivity;

class GuestLoginCloseClickListener implements View.OnClickListener {
    public final GuestLoginFragment fragment;

    public GuestLoginCloseClickListener(GuestLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // requireActivity throws if the fragment is detached, so this runs only while attached.
        if (this.fragment.requireActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) this.fragment.requireActivity()).closeGuestLogin();
        } else {
            NavHostFragment.findNavController(this.fragment).popBackStack();
        }
    }
}
