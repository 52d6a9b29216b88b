/*
 * Handles Forward in the forward dialog. It forwards only after a contact has been picked from the
 * list, sending the adapter's searchQuery, the picked extension, through VoicemailHelper, then
 * clears the filter and closes the dialog. With no pick the dialog stays open and shows an error
 * snackbar inside it.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.VoicemailFragment;
import com.lanralin.snapmobileandroid.helpers.VoicemailHelper;

import org.linphone.LinphoneActivity;

class VoicemailAdapter$4$6 implements View.OnClickListener {
    public final AlertDialog dialog;
    public final View dialogView;
    public final VoicemailAdapter$4 forwardListener;

    public VoicemailAdapter$4$6(VoicemailAdapter$4 voicemailAdapter$4, AlertDialog alertDialog, View view) {
        this.forwardListener = voicemailAdapter$4;
        this.dialog = alertDialog;
        this.dialogView = view;
    }

    @Override
    public void onClick(View view) {
        // onContactClicked sets this flag, and any edit of the search text clears it.
        if (this.forwardListener.adapter.contactSelected) {
            VoicemailFragment fragment = VoicemailFragment.getInstance();
            if (fragment != null) {
                VoicemailHelper.getInstance().forwardVoicemail(this.forwardListener.adapter.activity, this.forwardListener.voicemail, this.forwardListener.adapter.searchQuery, VoicemailFragment.getVoicemailType());
                fragment.refreshUi();
            }
            ((LinphoneActivity) this.forwardListener.adapter.activity).showSnackbar(-1, this.forwardListener.adapter.activity.getString(R.string.forwarded_voicemail));
            this.forwardListener.adapter.contactAdapter.getFilter().filter("");
            // This listener replaces the button's default dismiss, so the dialog must be closed
            // explicitly.
            this.dialog.dismiss();
            return;
        }
        // Snackbar.make throws when it finds no suitable parent for the dialog view; the error is
        // then only logged.
        try {
            Snackbar.make(this.dialogView, this.forwardListener.adapter.activity.getString(R.string.forward_voicemail_contact_error), -1).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
