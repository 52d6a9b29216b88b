package com.lanralin.snapmobileandroid.video.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanralin.snapmobileandroid.video.models.VideoMeeting;

/**
 * Pager adapter that only keeps the meeting it was built for; the fragment manager is passed
 * through to the base class.
 */
public class MeetingFragmentPagerAdapter extends FragmentPagerAdapter {

    public final VideoMeeting meeting;

    public MeetingFragmentPagerAdapter(final FragmentManager fm, final VideoMeeting meeting) {
        super(fm);
        this.meeting = meeting;
    }
}
