/*
 * Callback that the host activity holds while this fragment is resumed. Each toggle request
 * re-checks whether the back-to-call button should show; onResume installs the callback and
 * onPause clears it.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import android.util.Log;

import com.lanralin.snapmobileandroid.objects.UIToggleTriggers;

class ContactCenterFragment$7 implements UIToggleTriggers {
    public final ContactCenterFragment fragment;

    public ContactCenterFragment$7(ContactCenterFragment contactCenterFragment) {
        this.fragment = contactCenterFragment;
    }

    @Override
    public final void toggleBackToCallButton() {
        Log.d("CALL_CENTER", "toggleBackToCallButton: I");
        this.fragment.updateBackToCallButton();
    }
}
