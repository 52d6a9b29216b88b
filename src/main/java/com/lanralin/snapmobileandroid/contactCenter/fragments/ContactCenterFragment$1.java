/*
 * Keeps the fragment's online flag, the status chip icons and the pending status message in step
 * with each availability update. Each update stores the flag, repaints the chip icons, and then
 * may push a replacement status through the view model. Once statusMessage has been acted on it is
 * set back to null, so later updates don't apply it again.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;

class ContactCenterFragment$1 implements Observer<Boolean> {
    public final ContactCenterFragment fragment;

    @Override
    public final void onChanged(Boolean bool) {
        // Stored first so other readers of online, such as the status-message observer and
        // changeStatusMessage, see the new value.
        this.fragment.online = bool.booleanValue();
        if (!this.fragment.online) {
            this.fragment.updateStatusIcons(false);
            // An empty pending message while offline is replaced by the localized offline string.
            // A null message skips both this branch and the next, so nothing is set.
            if (this.fragment.statusMessage != null && this.fragment.statusMessage.equals("")) {
                Log.d("CALL_CENTER", "getUserAvailability onChanged: Changing the status message since it is empty or null");
                this.fragment.viewModel.setCustomStatus(this.fragment.getString(R.string.offline));
                this.fragment.statusMessage = null;
            } else if (this.fragment.statusMessage != null) {
                // A recognised status is applied again as it is. An unrecognised one forces
                // offline only when the chip currently reads online or single-call mode (compared
                // ignoring case), so other chip text is left alone.
                if (this.fragment.isValidStatus(this.fragment.statusMessage)) {
                    this.fragment.viewModel.setCustomStatus(this.fragment.statusMessage);
                } else {
                    // Requires the host to be a LinphoneActivity whose toolbar holds the chip with
                    // its status_text child.
                    String obj = ((TextView) ((LinearLayout) ((LinphoneActivity) this.fragment.requireActivity()).findViewById(R.id.user_agent_status_chip)).findViewById(R.id.status_text)).getText().toString();
                    if (obj.equalsIgnoreCase(this.fragment.getString(R.string.online)) || obj.equalsIgnoreCase(this.fragment.getString(R.string.single_call_mode))) {
                        this.fragment.viewModel.setCustomStatus(this.fragment.getString(R.string.offline));
                    }
                }
                this.fragment.statusMessage = null;
            }
        } else {
            this.fragment.updateStatusIcons(true);
            // While online, only an empty pending message is acted on, by setting the online
            // string. A non-empty message stays pending.
            if (this.fragment.statusMessage != null && this.fragment.statusMessage.equals("")) {
                Log.d("CALL_CENTER", "getUserAvailability onChanged: Changing the status message since it doesn't match the online state.");
                this.fragment.viewModel.setCustomStatus(this.fragment.getString(R.string.online));
                this.fragment.statusMessage = null;
            }
        }
    }

    public ContactCenterFragment$1(ContactCenterFragment contactCenterFragment) {
        this.fragment = contactCenterFragment;
    }
}
