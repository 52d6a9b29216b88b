/*
 * Asks for confirmation before deleting a voicemail. The delete button opens a dialog whose Yes
 * runs the delete flow for the voicemail captured at bind time and whose Cancel only closes it.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Voicemail;

class VoicemailAdapter$5 implements View.OnClickListener {
    public final VoicemailAdapter adapter;
    public final Voicemail voicemail;

    public VoicemailAdapter$5(VoicemailAdapter voicemailAdapter, Voicemail voicemail) {
        this.adapter = voicemailAdapter;
        this.voicemail = voicemail;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.adapter.activity);
        dialogBuilder.setTitle(R.string.delete_voicemail_title);
        dialogBuilder.setMessage(R.string.delete_voicemail_message);
        // Nothing is deleted or reported until Yes; that listener reaches the voicemail and
        // adapter through this object's fields.
        dialogBuilder.setPositiveButton(R.string.yes, new VoicemailAdapter$5$1(this));
        dialogBuilder.setNegativeButton(R.string.cancel, new VoicemailAdapter$5$2());
        dialogBuilder.create().show();
    }
}
