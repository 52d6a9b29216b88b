/*
 * Rebuilds the holiday rows when the "Show More" or "Show Less" row is tapped. It holds the
 * inflater, container and layout from the first addHolidayRows call along with that call's
 * collapsed value.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class ShowMoreClickListener implements View.OnClickListener {
    public final AnsweringRuleInfoFragment fragment;
    public final LinearLayout layout;
    public final LayoutInflater inflater;
    public final ViewGroup group;
    public final Boolean collapsed;

    public ShowMoreClickListener(LayoutInflater inflater, ViewGroup container, LinearLayout layout, AnsweringRuleInfoFragment fragment, Boolean collapsed) {
        this.fragment = fragment;
        this.layout = layout;
        this.inflater = inflater;
        this.group = container;
        this.collapsed = collapsed;
    }

    @Override
    public void onClick(View v) {
        // Clears every row in the layout, including rows that addHolidayRows did not add, before
        // the holiday rows are built again.
        layout.removeAllViews();
        // Flipping collapsed gives the toggle the other label and passes the flipped value down for
        // the next click.
        fragment.addHolidayRows(inflater, group, layout, !collapsed);
    }
}
