/*
 * Turns each status-message update into the text shown on the agent status chip. Null updates are
 * ignored, and an empty one falls back to ONLINE or OFFLINE according to the fragment's online
 * flag. ONLINE, OFFLINE and SINGLE-CALL are swapped for localized strings, and any other text
 * passes through unchanged. updateStatusChip then drops anything isValidStatus rejects.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.R;

class ContactCenterFragment$2 implements Observer<String> {
    public final ContactCenterFragment fragment;

    @Override
    public final void onChanged(String str) {
        String str2;
        Log.d("CALL_CENTER", "getUserStatusMessage: onChanged: " + str);
        if (str != null) {
            if (str.equals("")) {
                // Example: an empty message while online becomes ONLINE, which the next check
                // turns into the localized online string.
                str2 = this.fragment.online ? "ONLINE" : "OFFLINE";
            } else {
                str2 = str;
            }
            if (str2.equals("ONLINE")) {
                ContactCenterFragment.updateStatusChip(this.fragment, this.fragment.getString(R.string.online));
            } else if (str2.equals("OFFLINE")) {
                ContactCenterFragment.updateStatusChip(this.fragment, this.fragment.getString(R.string.offline));
            } else if (str2.equals("SINGLE-CALL")) {
                ContactCenterFragment.updateStatusChip(this.fragment, this.fragment.getString(R.string.single_call_mode));
            } else {
                ContactCenterFragment.updateStatusChip(this.fragment, str2);
            }
        }
    }

    public ContactCenterFragment$2(ContactCenterFragment contactCenterFragment) {
        this.fragment = contactCenterFragment;
    }
}
