/*
 * Moves the view pager to the position of whichever tab is selected. Unselect and reselect events
 * are ignored, so tapping the current tab does nothing.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import com.google.android.material.tabs.TabLayout;

class ContactCenterFragment$5 implements TabLayout.OnTabSelectedListener {
    public final ContactCenterFragment fragment;

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        this.fragment.viewPager.setCurrentItem(tab.getPosition());
    }

    public ContactCenterFragment$5(ContactCenterFragment contactCenterFragment) {
        this.fragment = contactCenterFragment;
    }
}
