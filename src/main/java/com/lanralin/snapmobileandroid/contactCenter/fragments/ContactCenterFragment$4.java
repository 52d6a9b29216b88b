/*
 * Handles taps on the agent status chip by opening the status bottom sheet. The go-online row is
 * shown only when the agent is offline, and the go-offline row only when online, so the sheet
 * offers just the opposite state.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lanralin.snapmobileandroid.R;

class ContactCenterFragment$4 implements View.OnClickListener {
    public final ContactCenterFragment fragment;

    public ContactCenterFragment$4(ContactCenterFragment contactCenterFragment) {
        this.fragment = contactCenterFragment;
    }

    @Override
    public final void onClick(View view) {
        LinearLayout linearLayout = (LinearLayout) this.fragment.statusScrollView.findViewById(R.id.go_offline_status);
        LinearLayout linearLayout2 = (LinearLayout) this.fragment.statusScrollView.findViewById(R.id.go_online_status);
        if (!this.fragment.online) {
            linearLayout2.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
        } else {
            linearLayout2.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
        }
        // statusDialog is created in onCreateView, so the null check covers taps before that.
        // Gravity is set back to the bottom before every show.
        if (this.fragment.statusDialog != null) {
            this.fragment.statusDialog.getWindow().setGravity(Gravity.BOTTOM);
            this.fragment.statusDialog.show();
        }
    }
}
