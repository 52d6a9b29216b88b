/*
 * Calls back a voicemail's sender by passing its fromNumber to the hosting activity's callNumber.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.view.View;

import com.lanralin.snapmobileandroid.models.Voicemail;

import org.linphone.LinphoneActivity;

class VoicemailAdapter$2 implements View.OnClickListener {
    public final VoicemailAdapter adapter;
    public final Voicemail voicemail;

    public VoicemailAdapter$2(VoicemailAdapter voicemailAdapter, Voicemail voicemail) {
        this.adapter = voicemailAdapter;
        this.voicemail = voicemail;
    }

    /**
     * Uses the voicemail captured at bind time; the cast throws ClassCastException unless the
     * adapter's activity is a LinphoneActivity.
     */
    @Override
    public void onClick(View v) {
        ((LinphoneActivity) this.adapter.activity).callNumber(this.voicemail.fromNumber);
    }
}
