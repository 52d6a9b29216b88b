/*
 * Moves the pager to whichever tab is selected. The pager's callback then selects that same tab
 * again, which only reaches the empty reselect handler and so ends the cycle.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import com.google.android.material.tabs.TabLayout;

class EditVideoMeetingFragment$7 implements TabLayout.OnTabSelectedListener {
    final EditVideoMeetingFragment fragment;

    EditVideoMeetingFragment$7(EditVideoMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.fragment.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
