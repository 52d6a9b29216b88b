/*
 * Clicking anywhere on the forward dialog's search view clears its iconified state, which opens
 * the field for typing.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.view.View;

class VoicemailAdapter$4$2 implements View.OnClickListener {
    public final VoicemailAdapter$4 forwardListener;

    public VoicemailAdapter$4$2(VoicemailAdapter$4 voicemailAdapter$4) {
        this.forwardListener = voicemailAdapter$4;
    }

    @Override
    public void onClick(View view) {
        this.forwardListener.adapter.searchView.setIconified(false);
    }
}
