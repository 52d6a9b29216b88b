/*
 * Runs one of two UI updates on the contact page, chosen by type at construction. Type 0 starts
 * the pull-to-refresh spinner and sets the shared static refreshing flag. Any other type shows the
 * data list and hides the empty and loading views.
 */
package contacts;

import android.view.View;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;

public final class ContactRefreshRunnable implements Runnable {
    public final int type;
    public final ContactFragment fragment;

    public ContactRefreshRunnable(ContactFragment contactFragment, int i) {
        this.type = i;
        this.fragment = contactFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                this.fragment.dataRefreshLayout.setRefreshing(true);
                // The flag is static, so every ContactFragment instance sees it.
                ContactFragment.refreshing = true;
                return;
            default:
                ContactFragment contactFragment = this.fragment;
                contactFragment.dataRefreshLayout.setVisibility(View.VISIBLE);
                contactFragment.recyclerView.setVisibility(View.VISIBLE);
                contactFragment.emptyRefreshLayout.setVisibility(View.GONE);
                contactFragment.emptyView.setVisibility(View.GONE);
                contactFragment.loadingView.setVisibility(View.GONE);
                return;
        }
    }
}
