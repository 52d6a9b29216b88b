/*
 * Editor-action listener on the password field that submits enrollment from the keyboard.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import android.view.KeyEvent;
import android.widget.TextView;

class SSOEnrollFragment$1 implements TextView.OnEditorActionListener {
    public final SSOEnrollFragment fragment;

    public SSOEnrollFragment$1(SSOEnrollFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Action id 2 is EditorInfo.IME_ACTION_GO; returning true marks it handled, while any
        // other action returns false and keeps default handling.
        if (actionId == 2) {
            SSOEnrollFragment.submitEnrollment(this.fragment);
            return true;
        }

        return false;
    }
}
