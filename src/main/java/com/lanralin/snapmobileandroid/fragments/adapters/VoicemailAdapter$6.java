/*
 * Opens a tapped voicemail row by passing its root view and current position to the adapter's
 * fragment, and does nothing when the adapter has no fragment.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.view.View;

import com.lanralin.snapmobileandroid.fragments.tabs.VoicemailFragment;

class VoicemailAdapter$6 implements View.OnClickListener {
    public final VoicemailAdapter adapter;
    public final VoicemailAdapter.Holder holder;

    public VoicemailAdapter$6(VoicemailAdapter voicemailAdapter, VoicemailAdapter.Holder holder) {
        this.adapter = voicemailAdapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        VoicemailFragment fragment = this.adapter.fragment;
        if (fragment != null) {
            // The position is read at click time, so it follows later moves; it may be
            // RecyclerView.NO_POSITION, for example after the item was removed.
            fragment.onVoicemailClicked(this.holder.root, this.holder.getBindingAdapterPosition());
        }
    }
}
