/*
 * Runnable that onPause posts so the owner's list view refreshes its adapter data on a later
 * UI-thread pass.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

class CallHistoryFragment$10 implements Runnable {
    public final CallHistoryFragment owner;

    public CallHistoryFragment$10(CallHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.listView.refreshAdapterData();
    }
}
