/*
 * Shows or hides the activity's empty-list placeholder to match the adapter of the selected tab.
 * The placeholder is hidden only when that adapter exists and holds at least one item, and is
 * shown otherwise. Which adapter a tab index means depends on whether the user is residential, so
 * the same index can point at different lists.
 */
package org.linphone.call;

import android.view.View;
import com.lanralin.snapmobileandroid.fragments.adapters.CallAutocompleteAdapter;
import com.lanralin.snapmobileandroid.models.User;

class CallActivity$34 implements Runnable {
    public final CallActivity activity;

    public CallActivity$34(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        CallActivity activity = this.activity;
        if (activity.emptyView != null) {
            // Non-residential indices are 0 coworkers, 1 favorites, 2 phone contacts, 3 shared
            // contacts and 4 recents. For example, tab 2 with a non-null phoneContactsAdapter of
            // zero items makes the placeholder visible.
            if (!User.user.isResidential) {
                int i = activity.selectedTab;
                if (i == 0) {
                    CallAutocompleteAdapter adapter = activity.coworkersAdapter;
                    // A null adapter counts as empty, so the placeholder shows before the list has
                    // been set up.
                    if (adapter != null && !adapter.isEmpty()) {
                        activity.emptyView.setVisibility(View.GONE);
                        return;
                    }
                    activity.emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                if (i == 1) {
                    CallAutocompleteAdapter adapter = activity.favoritesAdapter;
                    if (adapter != null && !adapter.isEmpty()) {
                        activity.emptyView.setVisibility(View.GONE);
                        return;
                    }
                    activity.emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                if (i == 2) {
                    CallAutocompleteAdapter adapter = activity.phoneContactsAdapter;
                    if (adapter != null && !adapter.isEmpty()) {
                        activity.emptyView.setVisibility(View.GONE);
                        return;
                    }
                    activity.emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                if (i == 3) {
                    CallAutocompleteAdapter adapter = activity.sharedContactsAdapter;
                    if (adapter != null && !adapter.isEmpty()) {
                        activity.emptyView.setVisibility(View.GONE);
                        return;
                    }
                    activity.emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                if (i == 4) {
                    CallAutocompleteAdapter adapter = activity.recentsAdapter;
                    if (adapter != null && !adapter.isEmpty()) {
                        activity.emptyView.setVisibility(View.GONE);
                        return;
                    }
                    activity.emptyView.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                // Residential indices are 0 residential contacts, 1 recents and 2 favorites;
                // indices 3 and above change nothing here.
                int i2 = activity.selectedTab;
                if (i2 == 0) {
                    CallAutocompleteAdapter adapter = activity.residentialContactsAdapter;
                    if (adapter != null && !adapter.isEmpty()) {
                        activity.emptyView.setVisibility(View.GONE);
                        return;
                    }
                    activity.emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                // Index 1 means recents here, while the same index means favorites in the
                // non-residential branch above.
                if (i2 == 1) {
                    CallAutocompleteAdapter adapter = activity.recentsAdapter;
                    if (adapter != null && !adapter.isEmpty()) {
                        activity.emptyView.setVisibility(View.GONE);
                        return;
                    }
                    activity.emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                if (i2 == 2) {
                    CallAutocompleteAdapter adapter = activity.favoritesAdapter;
                    if (adapter != null && !adapter.isEmpty()) {
                        activity.emptyView.setVisibility(View.GONE);
                        return;
                    }
                    activity.emptyView.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
    }
}
