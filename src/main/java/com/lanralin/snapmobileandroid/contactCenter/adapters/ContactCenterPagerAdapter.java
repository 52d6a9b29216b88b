/*
 * Feeds a two-page pager with fresh fragments. The state adapter saves and restores their state as
 * pages leave and return.
 */
package com.lanralin.snapmobileandroid.contactCenter.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanralin.snapmobileandroid.contactCenter.fragments.MyQueuesFragment;
import com.lanralin.snapmobileandroid.contactCenter.fragments.MyStatsFragment;

/**
 * The two pages of the contact center tab: the user's queues, then the user's own stats (no
 * "queue" argument, so the general agent stats are shown).
 */
public class ContactCenterPagerAdapter extends FragmentStateAdapter {

    public ContactCenterPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public final int getItemCount() {
        return 2;
    }

    @Override
    public final Fragment createFragment(int position) {
        // Any position other than 0 gives the stats page, so this relies on getItemCount staying
        // 2.
        return position == 0 ? new MyQueuesFragment() : new MyStatsFragment();
    }
}
