/*
 * Runnable that onLoadFinished posts so the owner's list view refreshes its adapter data after
 * loading ends.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

class CallHistoryFragment$9 implements Runnable {
    public final CallHistoryFragment owner;

    public CallHistoryFragment$9(CallHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.listView.refreshAdapterData();
    }
}
