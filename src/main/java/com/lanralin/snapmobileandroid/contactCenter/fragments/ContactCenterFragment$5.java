package com.lanralin.snapmobileandroid.contactCenter.fragments;

import com.google.android.material.tabs.TabLayout;

/**
 * The first override does nothing. The other moves the pager to the position of the tab it
 * receives.
 */
class ContactCenterFragment$5 implements TabLayout.OnTabSelectedListener {
    public final ContactCenterFragment fragment;

    @Override
    public final void b(TabLayout.Tab tab) {
    }

    @Override
    public final void a(TabLayout.Tab tab) {
        this.fragment.viewPager.setCurrentItem(tab.c);
    }

    public ContactCenterFragment$5(ContactCenterFragment contactCenterFragment) {
        this.fragment = contactCenterFragment;
    }
}
