package com.lanralin.snapmobileandroid.video.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanralin.snapmobileandroid.video.fragments.MeetingParticipantFragment;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingChatFragment;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;

/**
 * Pager of the in-meeting panel: the chat and people pages of the meeting it was built for.
 */
public class MeetingFragmentPagerAdapter extends FragmentPagerAdapter {

    public final VideoMeeting meeting;

    public MeetingFragmentPagerAdapter(final FragmentManager fm, final VideoMeeting meeting) {
        super(fm);
        this.meeting = meeting;
    }

    // Page 0 is the chat, page 1 the people.
    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new VideoMeetingChatFragment(meeting) : new MeetingParticipantFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
