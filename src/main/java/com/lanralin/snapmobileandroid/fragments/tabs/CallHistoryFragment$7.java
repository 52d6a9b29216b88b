/*
 * Spinner listener that passes the selected position straight to showFilter. Spinner positions
 * therefore must follow the order all, missed, incoming, outgoing. Clearing the selection changes
 * nothing.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import android.view.View;
import android.widget.AdapterView;

class CallHistoryFragment$7 implements AdapterView.OnItemSelectedListener {
    public final CallHistoryFragment owner;

    public CallHistoryFragment$7(CallHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView parentView, View view, int position, long id) {
        this.owner.showFilter(position);
    }

    @Override
    public final void onNothingSelected(AdapterView parentView) {
    }
}
