/*
 * Builds the video meeting tab: it shows the stored room's link, lists today's meetings, and
 * offers a floating menu to start, join or schedule a meeting. When the view is created it first
 * shows cached room details. It then observes the activity-scoped view model, so fresh room
 * details replace the cached ones and conference results reach the list through a
 * LiveDataObserver, and finally it requests both. While resumed it registers a
 * MeetingRoomCallbacks with the activity, and it shows the back-to-call button only when the call
 * core reports a call. Meetings are opened through IOTUMVideoRepo, and details are shared through
 * a chooser.
 */
package com.lanralin.snapmobileandroid.iotumVideo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.DialogJoinMeetingBinding;
import com.lanralin.snapmobileandroid.databinding.FragmentMeetingRoomBinding;
import com.lanralin.snapmobileandroid.iotumVideo.adapter.MeetingListAdapter;
import com.lanralin.snapmobileandroid.iotumVideo.manager.ApiState;
import com.lanralin.snapmobileandroid.iotumVideo.manager.IOTUMVideoRepo;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingAction;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;
import com.lanralin.snapmobileandroid.iotumVideo.models.MyMeetingRoomDetails;
import com.lanralin.snapmobileandroid.iotumVideo.viewModels.IOTUMVideoViewModel;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.video.fragments.EditVideoMeetingFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.linphone.callbacks.LiveDataObserver;
import app.ui.handlers.FragmentClickListener;
import meetingroom.MeetingRoomCallbacks;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;

/**
 * Premium-video tab: the user's own meeting room (link, dial-in sheet), today's meetings, and a
 * menu to start a meeting in the room, join one by its id, or schedule one. Room details come from
 * GET .../video (also kept in the encrypted preferences), today's meetings from GET
 * .../video/conference; a swipe reads both again.
 */
public class MeetingRoom extends Fragment {
    public final String tag = "MeetingRoom";
    public FragmentMeetingRoomBinding binding;
    public IOTUMVideoViewModel viewModel;
    public MeetingListAdapter adapter;
    public MyMeetingRoomDetails meetingDetails;
    /**
     * fullname is read on each view creation and passed as the title when joining.
     */
    public String iotumDomain, fullname;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_meeting_room, container, false);
        binding.setIotumClick(this);
        // One callbacks object serves both the swipe refresh and the adapter.
        MeetingRoomCallbacks callbacks = new MeetingRoomCallbacks(this);
        binding.swipeRefreshLayout.setOnRefreshListener(callbacks);
        adapter = new MeetingListAdapter(callbacks);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(adapter);
        binding.fabBackToCall.setOnClickListener(new FragmentClickListener(this, 6));
        binding.todayDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()));
        fullname = User.user.getDisplayName();
        // The cached details are shown before any network answer arrives, and showDetails needs
        // them to be non-null.
        meetingDetails = GsonUtility.getMyMeetingRoomDetails(requireContext());
        showDetails();
        // Scoped to the activity, so its results outlive this view and are shared with other
        // fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(IOTUMVideoViewModel.class);
        viewModel.videoResult.observe(getViewLifecycleOwner(), result -> {
            // Only a SUCCESS result replaces the details, with its second part parsed as JSON.
            // Loading and error results leave the current details on screen.
            if (result != null && result.getFirst() == ApiState.SUCCESS) {
                meetingDetails = new Gson().fromJson(result.getSecond(), MyMeetingRoomDetails.class);
                showDetails();
            }
        });
        viewModel.conferenceResult.observe(getViewLifecycleOwner(), new LiveDataObserver(this, 2));
        // Requested after both observers are attached, on every view creation.
        refresh();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LinphoneActivity) requireActivity()).uiToggleTriggers = new MeetingRoomCallbacks(this);
        // Rechecked on resume because a call may have started or ended while the tab was hidden.
        updateBackToCallButton();
    }

    @Override
    public void onPause() {
        ((LinphoneActivity) requireActivity()).uiToggleTriggers = null;
        super.onPause();
    }

    /** Reads the room details and today's meetings again. */
    public void refresh() {
        // The results come back through the videoResult and conferenceResult observers, not as
        // return values.
        viewModel.fetchVideo();
        viewModel.fetchConference();
    }

    private void showDetails() {
        binding.txtMeetingLink.setText(meetingDetails.getMeetingLink());
    }

    public void updateMeetingList(ArrayList<MeetingModel> meetings) {
        adapter.submitList(meetings);
        // An empty list shows the no-meetings label and also clears the rows.
        binding.txtNoMeetings.setVisibility(meetings.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void updateBackToCallButton() {
        // The button shows only when the core exists and has at least one call, so a missing core
        // hides it.
        boolean inCall = LinphoneManager.getCore() != null && LinphoneManager.getCore().getCallsNb() > 0;
        binding.fabBackToCall.setVisibility(inCall ? View.VISIBLE : View.GONE);
    }

    public void setFabMenuVisible(Boolean visible) {
        // The menu group and its overlay always change visibility together.
        binding.cnstrntGrpFab.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.fabMenuOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Opens the user's room to host a meeting in it. */
    public void handleMeetingLink(String link) {
        // The room's title, host id and host name are passed along, and launchMeeting only logs
        // them.
        IOTUMVideoRepo.launchMeeting(requireContext(), MeetingAction.START, link, meetingDetails.getTitle(), meetingDetails.getHostId(), meetingDetails.getHostName());
    }

    public void startMeeting() {
        setFabMenuVisible(false);
        // If the link is null or blank, launchMeeting returns without opening anything, but the
        // menu has already been closed.
        handleMeetingLink(meetingDetails.getMeetingLink());
    }

    /** Asks for the meeting's id, then joins it. */
    public void joinMeeting() {
        setFabMenuVisible(false);
        DialogJoinMeetingBinding dialogBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_join_meeting, null, false);
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(dialogBinding.getRoot()).create();
        dialogBinding.cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialogBinding.joinButton.setOnClickListener(v -> {
            // Whitespace is stripped first, so "123 456 789" becomes "123456789". Blank input
            // returns early and leaves the dialog open.
            String meetingId = IOTUMVideoRepo.formatMeetingId(dialogBinding.accessCodeInput.getText().toString());
            if (meetingId.isEmpty()) return;
            dialog.dismiss();
            // The user's name goes in as the title and the room id as the host id, and
            // launchMeeting only logs both.
            IOTUMVideoRepo.launchMeeting(requireContext(), MeetingAction.JOIN, meetingId, fullname, meetingDetails.getRoomId(), null);
        });
        dialog.show();
    }

    /** Opens the schedule-meeting sheet. */
    public void scheduleMeeting() {
        setFabMenuVisible(false);
        Bundle args = new Bundle();
        // The sheet is shown as a child of this fragment with startsNow set to false.
        args.putBoolean("startsNow", false);
        EditVideoMeetingFragment sheet = new EditVideoMeetingFragment();
        sheet.setArguments(args);
        sheet.show(getChildFragmentManager(), "EditVideoMeetingFragment");
    }

    public void shareDetails(String text) {
        // Shares plain text through the system chooser, so the user picks the receiving app.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, getString(R.string.share_via)));
    }
}
