/*
 * Hosts the chat and people pages in a ViewPager and keeps a two-tab TabLayout in sync with it in
 * both directions. Swipes move the tab indicator and select the matching tab, and tab taps set the
 * pager item. Arguments supply the meeting for the pager adapter and an optional request to open
 * the people tab once the view is created. The static instance points at this fragment from
 * onResume until onDestroyView. updateLayoutSize resizes the root panel for the current
 * orientation.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.adapters.MeetingFragmentPagerAdapter;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;


public class MeetingParticipantsAndChatFragment extends Fragment {

    public ViewPager viewPager;

    public FrameLayout rootLayout;
    public TabLayout tabLayout;

    /**
     * Non-null only between onResume and onDestroyView, so callers must check it for null.
     */
    public static MeetingParticipantsAndChatFragment instance;

    public VideoMeeting meeting;
    /**
     * When true, onViewCreated selects tab 1 (people) instead of the default chat tab.
     */
    public boolean navigateToPeopleTab = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Both keys are optional. Without arguments, meeting stays null and is handed to the
        // adapter as it is.
        if (getArguments() != null) {
            navigateToPeopleTab = getArguments().getBoolean("navigateToPeopleTab");
            meeting = (VideoMeeting) getArguments().getSerializable("video_meeting");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.meeting_participants_and_chat_fragment, container, false);
        rootLayout = view.findViewById(R.id.root_frame_layout);

        tabLayout = view.findViewById(R.id.tabs);

        viewPager = view.findViewById(R.id.view_pager);
        // Keeps pages within two positions of the current one alive, so neighbouring pages are not
        // rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MeetingFragmentPagerAdapter(getChildFragmentManager(), meeting));
        // Replace any previous page change listeners with one that keeps the tabs in sync
        viewPager.clearOnPageChangeListeners();
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int pixels) {
                // Moves the tab indicator in step with the swipe offset v, which runs from 0 to 1
                // past page i.
                tabLayout.setScrollPosition(i, v, false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Resets the tab title to match the page, with position 0 as chat and any other
                // position as people, then selects that tab. The tab listener then sets the pager
                // to the item it already shows.
                String title = i == 0 ? getString(R.string.title_chat) : getString(R.string.people);
                tabLayout.getTabAt(i).setText(title);
                tabLayout.getTabAt(i).select();
                viewPager.setCurrentItem(i);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        TabLayout.Tab chatTab = tabLayout.newTab();
        chatTab.setText(getString(R.string.title_chat));
        tabLayout.addTab(chatTab);
        TabLayout.Tab peopleTab = tabLayout.newTab();
        peopleTab.setText(getString(R.string.people));
        tabLayout.addTab(peopleTab);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position maps directly onto pager position, matching the chat-then-people
                // order in which the tabs were added.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared together with the view, so the static reference never outlives the tabs and
        // pager it exposes.
        instance = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        instance = this;
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Sizing happens here because rootLayout is only assigned in onCreateView.
        Configuration configuration = requireContext().getResources().getConfiguration();
        updateLayoutSize(configuration);

        if (navigateToPeopleTab) {
            TabLayout.Tab peopleTab;
            try {
                if (tabLayout != null) {
                    // Selecting tab 1 fires the tab listener, which moves the pager to the people
                    // page.
                    peopleTab = tabLayout.getTabAt(1);
                    peopleTab.select();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns 66% of the screen height when fullHeight is true, else 33% of the width, truncated
     * to an int. On a 1080x1920 portrait display that is 1267 or 356 pixels. Requires the context
     * to be an Activity.
     */
    public int getPanelSize(boolean fullHeight) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        return fullHeight ? (int) (displaymetrics.heightPixels * 0.66) : (int) (displaymetrics.widthPixels * 0.33);
    }

    public void updateLayoutSize(@NonNull Configuration configuration) {
        boolean isPortraitMode = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;

        // Portrait gives a full-width panel 66% of the screen tall. Landscape gives a full-height
        // panel 33% wide, for example 633 pixels of a 1920-pixel-wide screen.
        ViewGroup.LayoutParams rootlayoutParams = rootLayout.getLayoutParams();
        rootlayoutParams.width = isPortraitMode ? ViewGroup.LayoutParams.MATCH_PARENT : getPanelSize(false);
        rootlayoutParams.height = isPortraitMode ? getPanelSize(true) : ViewGroup.LayoutParams.MATCH_PARENT;
        // Needed so the changed layout params are applied in the next layout pass.
        rootLayout.requestLayout();
    }
}
