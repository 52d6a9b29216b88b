/*
 * Shows the agent status chip only while the fragment is resumed and the observed queue list is
 * non-empty. An empty list or a paused fragment hides the chip, and a null list changes nothing.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import androidx.lifecycle.Observer;

import java.util.List;

class ContactCenterFragment$3 implements Observer<List<?>> {
    public final ContactCenterFragment fragment;

    @Override
    public final void onChanged(List<?> list) {
        if (list != null) {
            if (list.size() <= 0 || !this.fragment.resumed) {
                this.fragment.hideAgentStatusChip();
            } else {
                this.fragment.showAgentStatusChip();
            }
        }
    }

    public ContactCenterFragment$3(ContactCenterFragment contactCenterFragment) {
        this.fragment = contactCenterFragment;
    }
}
