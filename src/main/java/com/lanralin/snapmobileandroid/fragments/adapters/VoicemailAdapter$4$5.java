/*
 * Cancel button of the forward dialog: clears the filter on the shared contact adapter and asks
 * the voicemail screen, if one exists, to refresh its UI. The dialog then closes by its default
 * button handling.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.content.DialogInterface;

import com.lanralin.snapmobileandroid.fragments.tabs.VoicemailFragment;

class VoicemailAdapter$4$5 implements DialogInterface.OnClickListener {
    public final VoicemailAdapter$4 forwardListener;

    public VoicemailAdapter$4$5(VoicemailAdapter$4 voicemailAdapter$4) {
        this.forwardListener = voicemailAdapter$4;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.forwardListener.adapter.contactAdapter.getFilter().filter("");
        VoicemailFragment f = VoicemailFragment.getInstance();
        if (f != null) {
            f.refreshUi();
        }
    }
}
