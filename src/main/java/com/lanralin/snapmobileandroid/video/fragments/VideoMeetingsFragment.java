/*
 * Shows the meetings the repository loads as a two-line list of name and start, with an
 * empty-state label. A tap opens the join preview; a long press asks to edit or delete. Editing is
 * done in two steps: loadMeeting is called first, and the editor opens only when the attendees
 * LiveData emits while editing is set. A delete result of "true" triggers a reload of the list.
 * New meetings go straight to the editor after the shared schedule parameters are reset.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.models.Attendee;
import com.lanralin.snapmobileandroid.video.models.ScheduleMeetingParams;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsViewModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Video tab: the user's upcoming and running meetings from the server. A tap opens the join
 * preview, a long press offers edit and delete; the buttons start a meeting now or schedule one.
 */
public class VideoMeetingsFragment extends Fragment {
    public VideoMeetingsViewModel viewModel;
    /**
     * Kept in the same order as the adapter's rows, so a list position indexes both.
     */
    public final ArrayList<VideoMeeting> meetings = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    /** The meeting whose editor opens when its attendees arrive. */
    public VideoMeeting editing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Start now opens an empty editor with startsNow set to true.
        root.addView(button(R.string.start_meeting, v -> openEditor(null, true)));
        // Schedule opens the same empty editor with startsNow set to false.
        root.addView(button(R.string.schedule_meeting_toolbar_title, v -> openEditor(null, false)));
        TextView empty = new TextView(requireContext());
        empty.setText(R.string.no_meetings);
        root.addView(empty);
        ListView list = new ListView(requireContext());
        // A height of 0 with weight 1 makes the list take the height the buttons and label leave
        // over.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The label shows only while the adapter has no rows.
        list.setEmptyView(empty);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Bundle args = new Bundle();
            // The meeting travels to the preview as a Serializable argument, taken from meetings
            // at the tapped row's position.
            args.putSerializable("video_meeting", meetings.get(position));
            FragmentJoinMeetingPreview preview = new FragmentJoinMeetingPreview();
            preview.setArguments(args);
            preview.show(getChildFragmentManager(), "FragmentJoinMeetingPreview");
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            VideoMeeting meeting = meetings.get(position);
            new AlertDialog.Builder(requireContext()).setTitle(meeting.getName())
                    .setItems(new String[]{getString(R.string.edit_meeting), getString(R.string.delete)}, (dialog, which) -> {
                        // Item 0 is edit and item 1 is delete, in the order of the array above.
                        if (which == 0) {
                            // The editor opens once the meeting's attendees are read from the server.
                            editing = meeting;
                            viewModel.repository.loadMeeting(meeting);
                        }
                        else viewModel.repository.deleteVideoMeeting(meeting);
                    }).show();
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return true;
        });

        // The view model is activity-scoped, so the meeting list and the schedule parameters
        // survive this view and are shared with the editor screen.
        viewModel = new ViewModelProvider(requireActivity()).get(VideoMeetingsViewModel.class);
        // Both lists are cleared before any null check, so a null emission leaves the screen empty
        // rather than stale.
        viewModel.repository.helper.allMeetings.observe(getViewLifecycleOwner(), (Observer<List<VideoMeeting>>) all -> {
            meetings.clear();
            adapter.clear();
            if (all == null) return;
            meetings.addAll(all);
            for (VideoMeeting meeting : all) {
                // A nonzero startInstanceTime takes the place of startTime. Either value is read
                // as epoch milliseconds by new Date.
                long start = meeting.startInstanceTime != 0 ? meeting.startInstanceTime : meeting.startTime;
                adapter.add(meeting.getName() + "\n" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(start)));
            }
        });
        // Attendee emissions that arrive while no edit is pending are ignored.
        viewModel.repository.helper.attendees.observe(getViewLifecycleOwner(), attendees -> {
            if (editing == null) return;
            // An edit starts from fresh schedule parameters holding the meeting's attendees, not from the last meeting's.
            viewModel.scheduleParams = new ScheduleMeetingParams();
            viewModel.setSelectedAttendees(new ArrayList<>((List<Attendee>) attendees));
            openEditor(editing, false);
            // Cleared after opening, so a later attendee emission does not open the editor a
            // second time.
            editing = null;
        });
        viewModel.repository.helper.deleteResult.observe(getViewLifecycleOwner(), result -> {
            // Any result other than the string "true" leaves the list as it is.
            if ("true".equals(result)) viewModel.repository.loadMeetings();
        });
        // Each time the view is created, the list is fetched again.
        viewModel.repository.loadMeetings();
        return root;
    }

    private Button button(int text, View.OnClickListener listener) {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** The schedule sheet (a dialog above the tab screen, which it pops back to when done): a new meeting (now or later), or an existing one to edit. */
    private void openEditor(VideoMeeting meeting, boolean startsNow) {
        // Only a new meeting resets the parameters here. An edit keeps the parameters and
        // attendees that the attendees observer has just set.
        if (meeting == null) {
            viewModel.scheduleParams = new ScheduleMeetingParams();
            viewModel.setSelectedAttendees(new ArrayList<>());
        }
        Bundle args = new Bundle();
        args.putBoolean("startsNow", startsNow);
        if (meeting != null) args.putSerializable("meeting", meeting);
        // startsNow is always put in the arguments, while meeting is added only when editing.
        NavHostFragment.findNavController(this).navigate(R.id.editVideoMeetingFragment, args);
    }
}
