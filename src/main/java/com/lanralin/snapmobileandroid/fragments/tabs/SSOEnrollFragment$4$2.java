package com.lanralin.snapmobileandroid.fragments.tabs;

import com.lanralin.snapmobileandroid.R;

/**
 * Runs on the UI thread when the enroll POST returns a status other than 200, 201 or 202, or
 * fails, and brings back the form with an error.
 */
class SSOEnrollFragment$4$2 implements Runnable {
    public final SSOEnrollFragment$4 enrollTask;

    public SSOEnrollFragment$4$2(SSOEnrollFragment$4 enrollTask) {
        this.enrollTask = enrollTask;
    }

    @Override
    public void run() {
        this.enrollTask.fragment.showLoginForm();
        this.enrollTask.fragment.showError(this.enrollTask.fragment.getString(R.string.sso_enroll_failed));
    }
}
