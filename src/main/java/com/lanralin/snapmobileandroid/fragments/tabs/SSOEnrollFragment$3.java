/*
 * Click handler for the enroll button; it runs the same submitEnrollment path as the password
 * field's Go key.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import android.view.View;

class SSOEnrollFragment$3 implements View.OnClickListener {
    public final SSOEnrollFragment fragment;

    public SSOEnrollFragment$3(SSOEnrollFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SSOEnrollFragment.submitEnrollment(this.fragment);
    }
}
