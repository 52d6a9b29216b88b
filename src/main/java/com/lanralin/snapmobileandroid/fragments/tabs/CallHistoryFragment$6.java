/*
 * Handles the "contactUpdated" fragment result that onCreateView registers. When the result
 * reports an update, the owner returns to the loading state, the history restarts from the first
 * page, and on-screen rows are rebound so their contacts are looked up again.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

class CallHistoryFragment$6 implements FragmentResultListener {
    public final CallHistoryFragment owner;

    public CallHistoryFragment$6(CallHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        // A missing key defaults to true, so a result bundle without this flag is treated as an
        // update.
        if (result.getBoolean("isContactUpdated", true)) {
            Log.debug("SMA-1839", "onFragmentResult: Contact was updated, resetting list");
            TabFragment.State loadingState = TabFragment.State.LOADING;
            CallHistoryFragment fragment = this.owner;
            fragment.setScreenState(loadingState);
            CallHistoryFragment.resetCallHistory();
            fragment.refreshVisibleHolders();
        }

        Log.debug("SMA-1839", "onFragmentResult: Contact was not updated, resetting list");
    }
}
