/*
 * Keeps the tab strip in step with the pager. While a page scrolls, the tab indicator follows the
 * scroll offset. When a page is selected, that tab is retitled: position 0 gets the queues title
 * and any other position gets the stats title.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import androidx.viewpager2.widget.ViewPager2;

import com.lanralin.snapmobileandroid.R;

class ContactCenterFragment$6 extends ViewPager2.OnPageChangeCallback {
    public final ContactCenterFragment fragment;

    public ContactCenterFragment$6(ContactCenterFragment contactCenterFragment) {
        this.fragment = contactCenterFragment;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
        this.fragment.tabLayout.setScrollPosition(i, f, false);
    }

    @Override
    public final void onPageSelected(int i) {
        this.fragment.tabLayout.getTabAt(i).setText(this.fragment.getString(i == 0 ? R.string.my_queues : R.string.my_stats));
    }
}
