/*
 * Click handler for the enroll screen's back link that returns to the previous screen, chosen by
 * the fragment's subscriber flag.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import android.view.View;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;

class SSOEnrollFragment$2 implements View.OnClickListener {
    public final SSOEnrollFragment fragment;

    public SSOEnrollFragment$2(SSOEnrollFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The host must be a LoginActivity, or this cast throws.
        LoginActivity loginActivity = (LoginActivity) this.fragment.getActivity();
        // Non-subscribers get a fresh LoginFragment; subscribers return to the activity's existing
        // subscriber-chooser instance.
        if (!this.fragment.isSubscriber) {
            loginActivity.showFragment(new LoginFragment());
        } else {
            loginActivity.showFragment(loginActivity.ssoChooseSubscriber);
        }
    }
}
