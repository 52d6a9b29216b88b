package com.lanralin.snapmobileandroid.fragments.tabs;

/**
 * Posted after the contact list reloads. It scrolls back to the top once per sort change, then
 * clears the flag so later reloads keep their position.
 */
public final class ContactFragmentResetTask implements Runnable {
    public final ContactFragment$1 task;

    public ContactFragmentResetTask(ContactFragment$1 task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (this.task.contactFragment.sortChanged) {
            this.task.contactFragment.recyclerView.i0(0);
            this.task.contactFragment.sortChanged = false;
        }

    }
}
