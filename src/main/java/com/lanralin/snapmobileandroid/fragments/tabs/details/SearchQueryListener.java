/*
 * Search box handler for the contacts bottom sheet; it relies on showContactsBottomSheet having
 * built all four adapters.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    private final CallHistoryDetailsFragment fragment;

    public SearchQueryListener(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // All four adapters are filtered on every change, so switching the spinner keeps the
        // current query applied.
        fragment.serverContactsAdapter.contactFilter.filter(newText);
        fragment.allContactsAdapter.contactFilter.filter(newText);
        fragment.myContactsAdapter.contactFilter.filter(newText);
        fragment.phoneContactsAdapter.contactFilter.filter(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }
}
