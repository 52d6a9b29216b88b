/*
 * Only setAdapter differs from ExpandableListView: adapters of the matching type get a new, empty
 * groupInfo before the list uses them.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView for AnimatedExpandableListView$AnimatedExpandableListAdapter adapters: it
 * gives such an adapter the per-group info store its child queries need.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // A new SparseArray is created on every setAdapter, so state kept for groups under an
        // earlier data set does not carry over; other adapters pass through unchanged.
        if (adapter instanceof AnimatedExpandableListView$AnimatedExpandableListAdapter) {
            ((AnimatedExpandableListView$AnimatedExpandableListAdapter) adapter).groupInfo = new SparseArray();
        }
        super.setAdapter(adapter);
    }
}
