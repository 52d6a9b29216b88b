/*
 * Dismisses the rule info sheet when the toolbar's close icon is tapped, which runs the fragment's
 * onDismiss cleanup.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {
    public final AnsweringRuleInfoFragment fragment;

    public NavigationClickListener(AnsweringRuleInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
