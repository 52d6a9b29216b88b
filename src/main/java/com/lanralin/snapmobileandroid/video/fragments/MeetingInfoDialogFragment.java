/*
 * Presents meeting details as a dialog with a join-info tab and, only when
 * MeetingActivity.canInvite() returns true, an invite tab, each showing a child fragment in its
 * own FrameLayout. The meeting travels through the fragment arguments, so onCreate can restore it
 * after the fragment is re-created. Tab selections write selectedTab, which both the FAB click
 * handler and updateFabVisibility read. On tab 0 the extended FAB shares the meeting's name,
 * formatted ID, URL and dial-in numbers as plain text; on any other tab it is hidden. extendedFab
 * is assigned in onCreateView, so updateFabVisibility must not run before the view exists.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;

public class MeetingInfoDialogFragment extends DialogFragment {

    /**
     * Meeting handed to both child fragments; onCreate replaces it with the copy held in the
     * arguments.
     */
    public VideoMeeting meeting;
    public ExtendedFloatingActionButton extendedFab;
    /**
     * Position of the selected tab. 0 is join info, the only position where the FAB is shown and
     * where its click shares anything.
     */
    public int selectedTab = 0;

    /** For the fragment manager's re-creation; the meeting comes back from the arguments. */
    public MeetingInfoDialogFragment() {
    }

    /**
     * Stores the meeting in the arguments under "meeting" as well as in the field, because
     * onCreate overwrites the field from the arguments.
     */
    public MeetingInfoDialogFragment(VideoMeeting meeting) {
        this.meeting = meeting;
        Bundle args = new Bundle();
        args.putSerializable("meeting", meeting);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments() throws when no arguments were set, so a fragment built with the
        // no-argument constructor needs its arguments supplied before onCreate runs.
        meeting = (VideoMeeting) requireArguments().getSerializable("meeting");
        // DialogWhenLarge makes the dialog fill the screen on small displays and float on large
        // ones.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater vi = requireActivity().getLayoutInflater();
        View view = vi.inflate(R.layout.more_meeting_info_dialog_layout, container, false);
        // Read once per view creation. It decides both whether the invite tab is added and whether
        // its child fragment is created, so the two stay in step.
        boolean displayInfo = MeetingActivity.canInvite();
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        final FrameLayout frameLayoutJoinInfo = view.findViewById(R.id.join_info_layout);
        final FrameLayout frameLayoutInvite = view.findViewById(R.id.invite_layout);
        extendedFab = view.findViewById(R.id.extended_fab);
        extendedFab.setVisibility(View.VISIBLE);

        extendedFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on any other tab do nothing, and updateFabVisibility hides the FAB there
                // anyway.
                if (selectedTab == 0) {
                    Intent myIntent = new Intent(Intent.ACTION_SEND);
                    myIntent.setType("text/plain");
                    // Each block is a localized label followed by its value, separated by blank
                    // lines. The ID and URL are both derived from meetingId by
                    // JoinMeetingInfoFragment helpers.
                    myIntent.putExtra(Intent.EXTRA_TEXT,
                            meeting.getName()
                                    + "\n\n"+ getString(R.string.meeting_id) + "\n"
                                    + JoinMeetingInfoFragment.formatMeetingId(meeting.meetingId)
                                    + "\n\n"+ getString(R.string.meeting_url) + "\n"
                                    + JoinMeetingInfoFragment.buildMeetingUrl(meeting.meetingId)
                                    + "\n\n"+ getString(R.string.dial_in_number) + "\n"
                                    + FormatPhoneNumber.format(meeting.dialInNumbers)
                    );

                    // Wrapping the intent in a chooser lets the user pick the target app each time
                    // instead of a default app being used.
                    MeetingActivity.instance.startActivity(Intent.createChooser(myIntent, getString(R.string.share_via)));
                }
            }
        });

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(requireActivity(), R.color.primary));
        TabLayout.Tab tabLayoutJoinInfo = tabLayout.newTab();
        tabLayoutJoinInfo.setText(getString(R.string.join_info));
        tabLayout.addTab(tabLayoutJoinInfo);

        if (displayInfo) {
            TabLayout.Tab tabLayoutInvite = tabLayout.newTab();
            tabLayoutInvite.setText(getString(R.string.invite));
            tabLayout.addTab(tabLayoutInvite);
        }

        // Added after the tabs, so the automatic selection of the first tab never reaches this
        // listener. The explicit updateFabVisibility call further down sets up that initial state
        // instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                // Only two frames exist, so every position other than 0 shows the invite frame.
                frameLayoutJoinInfo.setVisibility(selectedTab == 0 ? View.VISIBLE : View.GONE);
                frameLayoutInvite.setVisibility(selectedTab != 0 ? View.VISIBLE : View.GONE);
                updateFabVisibility();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_white);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Child fragments go through getChildFragmentManager so they are tied to this dialog's
        // lifecycle. replace() keeps a single fragment per container if the view is rebuilt.
        FragmentTransaction fragmentTransactionJoinInfo = getChildFragmentManager().beginTransaction();
        fragmentTransactionJoinInfo.replace(R.id.join_info_layout, new JoinMeetingInfoFragment(meeting), "JoinMeetingInfoFragment");
        fragmentTransactionJoinInfo.commit();

        if (displayInfo) {
            FragmentTransaction fragmentTransactionInvite = getChildFragmentManager().beginTransaction();
            fragmentTransactionInvite.replace(R.id.invite_layout, new InviteMeetingInfoFragment(meeting), "InviteMeetingInfoFragment");
            fragmentTransactionInvite.commit();
        }

        // Gives the FAB its text and icon for the initially selected tab 0.
        updateFabVisibility();

        return view;
    }

    public final void updateFabVisibility() {
        if (selectedTab == 0) {
            extendedFab.setText(getString(R.string.share_meeting_info));
            // The icon is set only while the fragment is attached to a context; text and
            // visibility are updated either way.
            if (getContext() != null) {
                extendedFab.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_share_mms_white));
            }
            extendedFab.setVisibility(View.VISIBLE);
            extendedFab.bringToFront();
        } else {
            extendedFab.setVisibility(View.GONE);
        }
    }
}
