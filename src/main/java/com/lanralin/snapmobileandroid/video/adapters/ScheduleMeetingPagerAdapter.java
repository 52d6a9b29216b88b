/*
 * Supplies the pages of the meeting-scheduling pager. Position 0 gets a new SetupMeetingFragment
 * built with the two flags passed to the constructor, and any other position gets a new
 * SetupPeopleFragment.
 */
package com.lanralin.snapmobileandroid.video.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanralin.snapmobileandroid.video.fragments.SetupMeetingFragment;
import com.lanralin.snapmobileandroid.video.fragments.SetupPeopleFragment;

public class ScheduleMeetingPagerAdapter extends FragmentStateAdapter {

    public final boolean detailsFlag;
    public final boolean peopleFlag;

    public ScheduleMeetingPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, boolean detailsFlag, boolean peopleFlag) {
        super(fragmentManager, lifecycle);
        this.detailsFlag = detailsFlag;
        this.peopleFlag = peopleFlag;
    }

    @Override
    public final int getItemCount() {
        // Fixed at two pages, because createFragment only tells position 0 apart from the rest.
        return 2;
    }

    @Override
    public final Fragment createFragment(int position) {
        if (position == 0) {
            return new SetupMeetingFragment(detailsFlag, peopleFlag);
        } else {
            return new SetupPeopleFragment();
        }
    }
}
