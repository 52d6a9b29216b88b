/*
 * Swipe-to-refresh listener for the data layout. It restarts the call history from the first page,
 * sets the shared refreshing flag so the loading view stays hidden, and plays the refresh haptic.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.utilities.HapticEngine;

class CallHistoryFragment$3 implements SwipeRefreshLayout.OnRefreshListener {
    public final CallHistoryFragment owner;

    public CallHistoryFragment$3(CallHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {
        CallHistoryFragment.resetCallHistory();
        CallHistoryFragment.refreshing = true;
        HapticEngine.vibrate2(HapticEngine.VibrationType.SWIPE_TO_REFRESH, this.owner.getContext());
    }
}
