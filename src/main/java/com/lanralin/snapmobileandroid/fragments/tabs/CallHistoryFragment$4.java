/*
 * Swipe-to-refresh listener for the empty-state layout, so an empty list can still be pulled to
 * reload. It takes the same three steps as the data layout's listener.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.utilities.HapticEngine;

class CallHistoryFragment$4 implements SwipeRefreshLayout.OnRefreshListener {
    public final CallHistoryFragment owner;

    public CallHistoryFragment$4(CallHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onRefresh() {
        CallHistoryFragment.resetCallHistory();
        CallHistoryFragment.refreshing = true;
        HapticEngine.vibrate2(HapticEngine.VibrationType.SWIPE_TO_REFRESH, this.owner.getContext());
    }
}
