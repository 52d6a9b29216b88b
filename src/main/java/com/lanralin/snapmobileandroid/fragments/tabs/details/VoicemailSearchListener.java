/*
 * Pushes one submitted query into the searchFilter of all four source adapters, so whichever
 * source the list shows is already filtered. Text changes before submit do nothing.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.appcompat.widget.SearchView;

/**
 * Filters the contents of the source adapters when a query is submitted.
 */
class VoicemailSearchListener implements SearchView.OnQueryTextListener {
    private final VoicemailDetailsFragment fragment;

    public VoicemailSearchListener(VoicemailDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Do nothing
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // All four adapters must be non-null here, or filtering stops at the first missing one.
        fragment.contactsAdapter.searchFilter.filter(query);
        fragment.allCallsAdapter.searchFilter.filter(query);
        fragment.favoritesAdapter.searchFilter.filter(query);
        fragment.phoneContactsAdapter.searchFilter.filter(query);
        // Returning false leaves SearchView to its default submit handling.
        return false;
    }
}
