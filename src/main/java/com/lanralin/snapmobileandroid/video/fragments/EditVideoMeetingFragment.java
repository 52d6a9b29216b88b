/*
 * Bottom-sheet dialog for scheduling, starting or editing a video meeting. onCreate reads the
 * arguments, publishes the meeting in the activity-scoped view model, asks the server for a
 * meeting id, and registers observers on the helper's meetingId, meetingInfo, scheduleResult and
 * updateResult data. onCreateView builds a two-page pager for setup and people, with tabs synced
 * both ways, plus a toolbar whose checkmark starts the background submit. The observers then close
 * the progress dialog and either launch the meeting or call refreshMeetingList. onDestroy clears
 * shared data so a later instance does not replay old results.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.adapters.ScheduleMeetingPagerAdapter;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.models.VideoMeetingID;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsHelper;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsViewModel;

import java.util.HashMap;

public class EditVideoMeetingFragment extends BottomSheetDialogFragment {
    /**
     * Activity-scoped, so its meeting and scheduleParams are shared with other fragments of the
     * same activity.
     */
    public VideoMeetingsViewModel meetingsViewModel;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    /**
     * Stays true only when there are no arguments; with arguments, getBoolean defaults to false if
     * the key is absent.
     */
    public boolean startsNow = true;
    public boolean isEditing;
    public VideoMeeting meeting = null;
    /**
     * Filled by the meetingId observer and read by the meetingInfo and scheduleResult observers.
     */
    public VideoMeetingID meetingId;
    /**
     * Created by the checkmark handler, so it is null until the first submit.
     */
    public ProgressDialog progressDialog;


    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public EditVideoMeetingFragment() {}

    @Override
    // Get data from instantiation and set viewModel
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            // Get the meeting to edit and the start-now flag from the initial arguments
            meeting = args.containsKey("meeting") ? (VideoMeeting) args.getSerializable("meeting"):null;
            // A passed meeting means edit mode; without one, a new meeting with chat, chat history
            // and host editing enabled is built below.
            isEditing = meeting != null;
            startsNow = args.getBoolean("startsNow");
        }

        meetingsViewModel = new ViewModelProvider(requireActivity()).get(VideoMeetingsViewModel.class);
        if (meeting == null) {
            meeting = new VideoMeeting();
            meeting.enableChatHistory = true;
            meeting.enableChat = true;
            meeting.hostsCanEdit = true;
        }
        // The view model holds this same object, so changes made through it also change the
        // fragment's meeting.
        meetingsViewModel.meeting = meeting;

        // Request an id for a new meeting
        VideoMeetingsHelper helper = meetingsViewModel.repository.helper;
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "meeting");
        params.put("action", "create");
        params.put("domain", User.getDomain());
        params.put("user", User.getExtension());
        params.put("getId", "yes");
        VolleyUtility.sendRequest(helper.context, User.user.getApiHostName(), params, helper, helper, helper, 0, null);

        // These observers are bound to the fragment's own lifecycle, so they stay active until
        // onDestroy. LiveData replays its current value to each new observer, which is why
        // onDestroy resets the data.
        meetingsViewModel.repository.helper.meetingId.observe(this, new EditVideoMeetingFragment$2(this));

        meetingsViewModel.repository.helper.meetingInfo.observe(this, new EditVideoMeetingFragment$3(this));

        meetingsViewModel.repository.helper.scheduleResult.observe(this, new EditVideoMeetingFragment$4(this));

        meetingsViewModel.repository.helper.updateResult.observe(this, new EditVideoMeetingFragment$5(this));
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_video_meeting, container, false);
        tabLayout = v.findViewById(R.id.tabs);
        viewPager = v.findViewById(R.id.view_pager);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(requireContext(), R.color.primary));

        // A limit of 2 keeps both pages created, so switching tabs does not rebuild the setup or
        // people page.
        viewPager.setOffscreenPageLimit(2);
        // startsNow and isEditing are already set because onCreate runs before onCreateView.
        viewPager.setAdapter(new ScheduleMeetingPagerAdapter(getChildFragmentManager(), getLifecycle(), startsNow, isEditing));
        viewPager.registerOnPageChangeCallback(new EditVideoMeetingFragment$6(this));

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.setup)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.people)));
        // The listener is added after both tabs, so TabLayout's automatic selection of the first
        // added tab does not move the pager.
        tabLayout.addOnTabSelectedListener(new EditVideoMeetingFragment$7(this));

        final Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_white);
        toolbar.setNavigationOnClickListener(new EditVideoMeetingFragment$8(this));
        if (isEditing) {
            toolbar.setTitle(getString(R.string.edit_meeting));
        }
        else {
            toolbar.setTitle(getString(R.string.schedule_meeting_toolbar_title));
        }
        toolbar.inflateMenu(R.menu.schedule_video_meeting_menu);
        toolbar.setOnMenuItemClickListener(new EditVideoMeetingFragment$9(this));

        return v;
    }

    /**
     * Returns navigation to tabFragment, reloads the first 20 meetings with attendees, and shows a
     * success toast. It is used by the schedule, update and meetingInfo observers.
     */
    public static void refreshMeetingList(EditVideoMeetingFragment fragment)
    {
        NavHostFragment.findNavController(fragment)
                .popBackStack(R.id.tabFragment, false);
        // Reload the first page of meetings
        VideoMeetingsHelper helper = fragment.meetingsViewModel.repository.helper;
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "meeting");
        params.put("action", "read");
        params.put("domain", User.getDomain());
        params.put("user", User.getExtension());
        params.put("format", "json");
        params.put("limit", String.valueOf(20));
        params.put("include_attendees", "yes");
        // pageIndex is reset to 0 for offset 0 and then raised to 1, counting the page just
        // requested.
        helper.pageIndex = 0;
        params.put("offset", String.valueOf(0));
        helper.pageIndex++;
        VolleyUtility.sendRequest(helper.context, User.user.getApiHostName(), params, helper, helper, helper, 1, null);
        Toast.makeText(fragment.requireContext(), "Meeting updated successfully!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Without these resets, a stale "true" or meeting would reach the next instance's new
        // observers at once and repeat the refresh or launch.
        meetingsViewModel.repository.helper.scheduleResult.postValue("");
        meetingsViewModel.repository.helper.meetingInfo.postValue(null);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The show listener expands the sheet to full height once it appears.
        dialog.setOnShowListener(new EditVideoMeetingFragment$1(this));

        return dialog;
    }
}
