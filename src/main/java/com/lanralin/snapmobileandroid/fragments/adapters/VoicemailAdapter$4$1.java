/*
 * Filters the forward dialog's contacts as the user types and keeps the text as the forward
 * target.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import androidx.appcompat.widget.SearchView;

class VoicemailAdapter$4$1 implements SearchView.OnQueryTextListener {
    public final VoicemailAdapter$4 forwardListener;

    public VoicemailAdapter$4$1(VoicemailAdapter$4 voicemailAdapter$4) {
        this.forwardListener = voicemailAdapter$4;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        this.forwardListener.adapter.contactAdapter.getFilter().filter(newText);
        this.forwardListener.adapter.searchQuery = newText;
        // Any edit cancels an earlier contact pick until a contact is picked again.
        this.forwardListener.adapter.contactSelected = false;
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only stores the text; it neither filters nor counts as a pick.
        this.forwardListener.adapter.searchQuery = query;
        return false;
    }
}
