/*
 * Runnable that onCreateView posts so the owner's list view resets its adapter data on a later
 * UI-thread pass.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

class CallHistoryFragment$5 implements Runnable {
    public final CallHistoryFragment owner;

    public CallHistoryFragment$5(CallHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.listView.resetAdapterData();
    }
}
