/*
 * Keeps the tab strip in step with the pager: the indicator follows each scroll, and when a page
 * settles the matching tab is relabelled and selected.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import androidx.viewpager2.widget.ViewPager2;

import com.lanralin.snapmobileandroid.R;

class EditVideoMeetingFragment$6 extends ViewPager2.OnPageChangeCallback {
    final EditVideoMeetingFragment fragment;

    EditVideoMeetingFragment$6(EditVideoMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.fragment.tabLayout.setScrollPosition(position, positionOffset, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 is labelled setup and any other position people.
        this.fragment.tabLayout.getTabAt(position).setText(this.fragment.getString(position == 0 ? R.string.setup : R.string.people)).select();
    }
}
