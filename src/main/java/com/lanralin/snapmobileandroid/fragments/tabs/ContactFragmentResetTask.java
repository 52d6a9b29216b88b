/*
 * Runnable that, once the fragment's sortChanged flag is set, scrolls its list back to the top and
 * clears the flag, so later runs leave the scroll position alone.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

public final class ContactFragmentResetTask implements Runnable {
    public final ContactFragment contactFragment;

    public ContactFragmentResetTask(ContactFragment contactFragment) {
        this.contactFragment = contactFragment;
    }

    @Override
    public final void run() {
        if (this.contactFragment.sortChanged) {
            this.contactFragment.recyclerView.scrollToPosition(0);
            this.contactFragment.sortChanged = false;
        }

    }
}
