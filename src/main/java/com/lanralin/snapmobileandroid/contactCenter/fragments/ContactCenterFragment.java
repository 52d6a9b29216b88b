/*
 * Runs the contact-center screen: a two-page tab pager, floating dialpad and back-to-call buttons,
 * and a bottom sheet for choosing the agent's status, while driving the status chip in the host
 * activity's toolbar. onCreate loads queues, agents and stats through an activity-scoped view
 * model and registers observers for availability, status message and queue list. onCreateView then
 * builds the views, and onViewCreated seeds the status from the stored user message. Status text
 * goes to the view model through setCustomStatus, and chip text is written by updateStatusChip
 * only after isValidStatus accepts it. Node updates arrive through changeQueueStatus and
 * changeStatusMessage, and ignoreUpdates lets manual changes skip a counted number of queue
 * updates.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.adapters.ContactCenterPagerAdapter;
import com.lanralin.snapmobileandroid.contactCenter.viewModels.ContactCenterViewModel;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DetailsClickListener;
import com.lanralin.snapmobileandroid.helpers.AnalyticsHelper;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.OnSingleClickListener;
import com.lanralin.snapmobileandroid.utilities.format.DateConverter;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.call.CallActivity;

import listeners.StatusClickListener;

public class ContactCenterFragment extends Fragment {

    public FloatingActionButton backToCallButton;
    public FloatingActionButton dialpadButton;
    public ContactCenterViewModel viewModel;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public boolean statusPending = false;
    /**
     * True between onResume and onPause. The queue observer reads it, so the chip is shown only
     * while this screen is active.
     */
    public boolean resumed = false;
    /**
     * Shared instance handed out by getInstance. onCreate overwrites it with whichever instance
     * the system creates.
     */
    public static ContactCenterFragment instance;
    public NestedScrollView statusScrollView;
    /**
     * Message captured in onViewCreated that waits to be reconciled with the online flag. The
     * availability observer sets it back to null once it acts on it.
     */
    public String statusMessage = null;
    /**
     * Number of upcoming queue node updates to skip. incrementIgnoreNodeUpdateTimes raises it, and
     * changeQueueStatus lowers it by one per skipped update, only while it is above zero.
     */
    public int ignoreUpdates = 0;
    public BottomSheetDialog statusDialog;
    /**
     * Latest availability from the observer. It is false until the first update, so views built
     * before then treat the agent as offline.
     */
    public boolean online;

    public static ContactCenterFragment getInstance() {
        // Created lazily on the first call. Later calls return the same object until onCreate
        // replaces it.
        if (instance == null) {
            instance = new ContactCenterFragment();
        }
        return instance;
    }

    /**
     * Update the agent status chip
     *
     * @param newDisplayString Updated status
     */
    public static void updateStatusChip(ContactCenterFragment fragment, String newDisplayString) {
        // Text rejected by isValidStatus leaves both the chip and the stored user message
        // unchanged. If the chip is missing from the activity, nothing is written either.
        if (fragment.isValidStatus(newDisplayString)) {
            LinearLayout statusChip = ((LinphoneActivity) fragment.requireActivity()).findViewById(R.id.user_agent_status_chip);
            if (statusChip != null) {
                TextView statusChipText = statusChip.findViewById(R.id.status_text);
                // The displayed text goes through capitalizeFirst, while User.setStatusMessage
                // receives the string unmodified.
                statusChipText.setText(DateConverter.capitalizeFirst(newDisplayString));
                // setPadding takes raw pixels, not dp.
                statusChipText.setPadding(8, 2, 8, 2);
                User.setStatusMessage(newDisplayString);
            }
        }
    }

    /**
     * Change the background color and image of the chip based on if the call center agent is online or offline
     *
     * @param isOnline True if online
     */
    public final void updateStatusIcons(boolean isOnline) {
        // Does nothing when detached from an activity. A missing chip or child image view is
        // skipped on its own, so a partial layout still gets whichever parts exist.
        if (getActivity() != null) {
            // Opaque ARGB fills for the online and offline states, drawn as the icon background.
            ColorDrawable newColor = isOnline ? new ColorDrawable(0xFF19AD1D) : new ColorDrawable(0xFFEF6A6E);
            Drawable newIcon = isOnline ? ContextCompat.getDrawable(getActivity(), R.drawable.ic_ns_contact_center_white) : ContextCompat.getDrawable(getActivity(), R.drawable.ic_close);

            LinearLayout chip = getActivity().findViewById(R.id.user_agent_status_chip);
            if (chip != null) {
                ImageView chipIconBackground = chip.findViewById(R.id.chip_icon_background);
                if (chipIconBackground != null) {
                    chipIconBackground.setImageDrawable(newColor);
                }

                ImageView chipIcon = chip.findViewById(R.id.chip_icon);
                if (chipIcon != null) {
                    chipIcon.setImageDrawable(newIcon);
                }
            }
        }
    }

    /**
     * Sets the visibility of the agent status chip when one of the call center fragments is resumed
     */
    public final void showAgentStatusChip() {
        try {
            // The catch covers requireActivity throwing when detached and the cast failing under
            // another host. Both are logged, not rethrown.
            LinphoneActivity activity = (LinphoneActivity) requireActivity();
            Log.d("SMA-1928", "showAgentStatusChip: Updating status chip");
            Log.d("SMA-1928", "showAgentStatusChip: Showing status chip, fragment is contact center");

            LinearLayout statusChip = activity.findViewById(R.id.user_agent_status_chip);
            if (statusChip != null) {
                statusChip.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            com.lanralin.snapmobileandroid.utilities.helpers.Log.write("CALL_CENTER", "showAgentStatusChip: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Fills one custom-status row in the status sheet, makes it visible, and attaches a
     * DetailsClickListener that carries this status text.
     */
    public final void showCustomStatus(String status, LinearLayout customStatusLayout, TextView customStatusText) {
        Log.d("SMA-1892", "showCustomStatus: " + status);
        customStatusText.setText(status);
        customStatusLayout.setVisibility(View.VISIBLE);
        customStatusLayout.setOnClickListener(new DetailsClickListener(4, this, status));
    }

    /**
     * Update the visibility of the back to call button
     */
    public final void updateBackToCallButton() {
        // Returns early until onCreateView has set the button.
        if (backToCallButton == null) return;
        // A call counts as connected if either CallActivity reports one ongoing or the Linphone
        // core is in a call.
        boolean isCallConnected = CallActivity.isCallOngoing || LinphoneManager.getInstance().core.inCall();
        if (isCallConnected) {
            backToCallButton.setVisibility(View.VISIBLE);
        } else {
            backToCallButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first so getInstance hands out the instance the system created.
        instance = this;
        // Scoped to the activity, so other fragments of the same activity share this view model
        // and its repositories.
        viewModel = new ViewModelProvider(requireActivity()).get(ContactCenterViewModel.class);
        viewModel.queueRepository.loadQueues(requireContext());
        viewModel.loadAgents(requireContext());
        viewModel.statsRepository.loadStats(requireContext());

        // With the fragment as lifecycle owner, these observers receive updates only while the
        // fragment is started, and they are removed when it is destroyed.
        viewModel.queueRepository.helper.agentStatusLiveData.observe(this, new ContactCenterFragment$1(this));

        viewModel.queueRepository.helper.statusMessageLiveData.observe(this, new ContactCenterFragment$2(this));

        // The queue list drives chip visibility together with the resumed flag.
        viewModel.queueRepository.getQueues().observe(this, new ContactCenterFragment$3(this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_center, container, false);
        AnalyticsHelper.getInstance().logScreenView("ContactCenter", ContactCenterFragment.class.getName());

        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.view_pager);
        // The chip belongs to the activity toolbar, not this layout, so it is looked up on the
        // activity and may be null.
        LinearLayout statusChipContainer = ((LinearLayout) ((LinphoneActivity) requireActivity()).findViewById(R.id.user_agent_status_chip));

        // Setup ViewPager with FragmentStateAdapter
        viewPager.setOffscreenPageLimit(2); // Keep both fragments in memory
        // Built on the child fragment manager and this fragment's lifecycle, so this fragment owns
        // the page fragments.
        ContactCenterPagerAdapter pagerAdapter = new ContactCenterPagerAdapter(
                getChildFragmentManager(),
                getLifecycle()
        );
        viewPager.setAdapter(pagerAdapter);
        // With swiping off, the pager moves only through the tab listener.
        viewPager.setUserInputEnabled(false); // Disable swiping

        // Keeps the tab indicator in sync with the pager and updates the tab title
        viewPager.registerOnPageChangeCallback(new ContactCenterFragment$6(this));

        // Prevent state saving/restoration
        viewPager.setSaveEnabled(false);

        // Setup TabLayout tabs and selected listener
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(requireContext(), R.color.primary));
        // The page callback retitles position 0 as queues and any other position as stats, so the
        // tabs must be added in this order.
        TabLayout.Tab queuesTab = tabLayout.newTab();
        queuesTab.setText(getString(R.string.my_queues));
        tabLayout.addTab(queuesTab);
        TabLayout.Tab statsTab = tabLayout.newTab();
        statsTab.setText(getString(R.string.my_stats));
        tabLayout.addTab(statsTab);

        tabLayout.addOnTabSelectedListener(new ContactCenterFragment$5(this));

        dialpadButton = view.findViewById(R.id.fab_dialpad);
        backToCallButton = view.findViewById(R.id.fab_back_to_call);

        // The same StatusClickListener class serves both buttons and every fixed status row, each
        // with its own code.
        backToCallButton.setOnClickListener(new StatusClickListener(this, 2));

        dialpadButton.setOnClickListener(new OnSingleClickListener(new StatusClickListener(this, 3)));

        // Inflated with no parent because it becomes the bottom sheet's content. It is kept in a
        // field so the chip tap handler can toggle its online and offline rows.
        statusScrollView = (NestedScrollView) getLayoutInflater().inflate(R.layout.user_statuses_list, null);
        statusDialog = new BottomSheetDialog(requireContext());
        statusDialog.setContentView(statusScrollView);
        // The transparent window background lets the sheet layout's own background show through.
        statusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        statusDialog.getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout offlineStatus = statusScrollView.findViewById(R.id.go_offline_status);
        LinearLayout onlineStatus = statusScrollView.findViewById(R.id.go_online_status);
        LinearLayout singleCallStatus = statusScrollView.findViewById(R.id.single_call_mode_status);
        LinearLayout endShiftStatus = statusScrollView.findViewById(R.id.end_shift_status);
        LinearLayout lunchStatus = statusScrollView.findViewById(R.id.lunch_status);
        LinearLayout onBreakStatus = statusScrollView.findViewById(R.id.on_break_status);
        LinearLayout meetingStatus = statusScrollView.findViewById(R.id.meeting_status);
        LinearLayout webStatus = statusScrollView.findViewById(R.id.web_status);
        LinearLayout otherStatus = statusScrollView.findViewById(R.id.other_status);

        // Uses online as it stands now, which is false until the availability observer fires. The
        // chip tap handler sets these rows again before each show.
        if (!online) {
            onlineStatus.setVisibility(View.VISIBLE);
            offlineStatus.setVisibility(View.GONE);
        } else {
            onlineStatus.setVisibility(View.GONE);
            offlineStatus.setVisibility(View.VISIBLE);
        }
        offlineStatus.setOnClickListener(new StatusClickListener(this, 4));
        onlineStatus.setOnClickListener(new StatusClickListener(this, 5));
        singleCallStatus.setOnClickListener(new StatusClickListener(this, 6));
        endShiftStatus.setOnClickListener(new StatusClickListener(this, 7));
        lunchStatus.setOnClickListener(new StatusClickListener(this, 8));
        onBreakStatus.setOnClickListener(new StatusClickListener(this, 9));
        meetingStatus.setOnClickListener(new StatusClickListener(this, 10));
        webStatus.setOnClickListener(new StatusClickListener(this, 0));
        otherStatus.setOnClickListener(new StatusClickListener(this, 1));

        // Skipped when detached. Either way, the list read next comes from User.
        if (getContext() != null) {
            User.saveCustomStatuses(getContext());
        }
        List<String> customStatuses = User.getCustomStatuses();
        // Index i fills row i + 1, and null entries leave their row untouched. Entries past the
        // eighth reach the default case and are dropped; for example, a list of three statuses
        // fills rows 1 to 3.
        for (int i = 0; i < customStatuses.size(); i++) {
            String status = customStatuses.get(i);
            if (status != null) {
                switch (i + 1) {
                    case 1:
                        LinearLayout customStatus1 = statusScrollView.findViewById(R.id.custom_status_1);
                        TextView custom1Text = customStatus1.findViewById(R.id.custom_status_1_text);
                        showCustomStatus(status, customStatus1, custom1Text);
                        break;

                    case 2:
                        LinearLayout customStatus2 = statusScrollView.findViewById(R.id.custom_status_2);
                        TextView custom2Text = customStatus2.findViewById(R.id.custom_status_2_text);
                        showCustomStatus(status, customStatus2, custom2Text);
                        break;

                    case 3:
                        LinearLayout customStatus3 = statusScrollView.findViewById(R.id.custom_status_3);
                        TextView custom3Text = customStatus3.findViewById(R.id.custom_status_3_text);
                        showCustomStatus(status, customStatus3, custom3Text);
                        break;

                    case 4:
                        LinearLayout customStatus4 = statusScrollView.findViewById(R.id.custom_status_4);
                        TextView custom4Text = customStatus4.findViewById(R.id.custom_status_4_text);
                        showCustomStatus(status, customStatus4, custom4Text);
                        break;

                    case 5:
                        LinearLayout customStatus5 = statusScrollView.findViewById(R.id.custom_status_5);
                        TextView custom5Text = customStatus5.findViewById(R.id.custom_status_5_text);
                        showCustomStatus(status, customStatus5, custom5Text);
                        break;

                    case 6:
                        LinearLayout customStatus6 = statusScrollView.findViewById(R.id.custom_status_6);
                        TextView custom6Text = customStatus6.findViewById(R.id.custom_status_6_text);
                        showCustomStatus(status, customStatus6, custom6Text);
                        break;

                    case 7:
                        LinearLayout customStatus7 = statusScrollView.findViewById(R.id.custom_status_7);
                        TextView custom7Text = customStatus7.findViewById(R.id.custom_status_7_text);
                        showCustomStatus(status, customStatus7, custom7Text);
                        break;

                    case 8:
                        LinearLayout customStatus8 = statusScrollView.findViewById(R.id.custom_status_8);
                        TextView custom8Text = customStatus8.findViewById(R.id.custom_status_8_text);
                        showCustomStatus(status, customStatus8, custom8Text);
                        break;

                    default:
                        break;
                }
            }
        }

        if (statusChipContainer != null) {
            // Attached only if the toolbar chip exists. The handler opens the status sheet built
            // above.
            statusChipContainer.setOnClickListener(new ContactCenterFragment$4(this));
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (dialpadButton != null) {
            dialpadButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPause() {
        // Cleared first, so a queue update arriving from now on hides the chip instead of showing
        // it.
        resumed = false;
        ((LinphoneActivity) requireActivity()).uiToggleTriggers = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        try {
            ((LinphoneActivity) requireActivity()).setToolbarTitle(getString(R.string.title_contact_center));

            // Visibility is decided here from the current queue value, because the observer may
            // last have run while the fragment was paused.
            if (viewModel.queueRepository.helper.queuesLiveData.getValue() != null && ((List) viewModel.queueRepository.helper.queuesLiveData.getValue()).size() > 0) {
                showAgentStatusChip();
            } else {
                hideAgentStatusChip();
            }

        } catch (Exception e) {
            com.lanralin.snapmobileandroid.utilities.helpers.Log.write("CALL_CENTER", "Setup toolbar Error: " + e.getMessage());
            e.printStackTrace();
        }
        // Runs after the try, so the back-to-call button is refreshed even when the toolbar or
        // chip setup above throws and is logged.
        updateBackToCallButton();
        ((LinphoneActivity) requireActivity()).uiToggleTriggers = new ContactCenterFragment$7(this);
        viewModel.loadAgents(requireContext());
        // Set only after setup, so the queue observer shows the chip from this point on.
        resumed = true;
        super.onResume();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("CALL_CENTER", "changeChipMessageFromPortalStatus: " + User.getStatusMessage());
        // Captures the stored message for the availability observer to reconcile. It is also
        // applied right away if it is a recognised status.
        statusMessage = User.getStatusMessage();

        if (isValidStatus(User.getStatusMessage())) {
            viewModel.setCustomStatus(User.getStatusMessage());
            Log.d("SMA-1958", "changeChipMessageFromPortalStatus: Changing status to " + User.getStatusMessage());
        }
    }

    /**
     * Updates the agent queue status based on the status received from a node update
     *
     * @param entryStatus Entry status
     * @param entryOption Entry Option
     * @param queueName   Queue name
     */
    public final void changeQueueStatus(String entryStatus, String entryOption, String queueName) {
        Log.d("CALL_CENTER", "changeQueueStatusFromNsNodeUpdate: Entry status: " + entryStatus + " Entry option: " + entryOption + " Queue name: " + queueName + " Ignore times: " + ignoreUpdates);
        // While ignoreUpdates is above zero, each update lowers the count instead of being
        // applied. Example: after two incrementIgnoreNodeUpdateTimes calls, the next two updates
        // are dropped and the third is applied.
        if (ignoreUpdates == 0) {
            // entryOption and entryStatus must be non-null, since equalsIgnoreCase is called on
            // them. An immediate option always passes true to changeStatusInQueue, whatever the
            // status or call count.
            if (entryOption.equalsIgnoreCase("immediate")) {
                viewModel.queueRepository.helper.changeStatusInQueue(true, queueName, false);
            } else {
                // An available entry only marks the agent available when no call is active
                if (entryStatus.equalsIgnoreCase("available")) {
                    if (LinphoneManager.getInstance().core.getCallsNb() == 0) {
                        viewModel.queueRepository.helper.changeStatusInQueue(true, queueName, false);
                    } else {
                        viewModel.queueRepository.helper.changeStatusInQueue(false, queueName, false);
                    }
                } else {
                    viewModel.queueRepository.helper.changeStatusInQueue(false, queueName, false);
                }
            }
            // Agents are reloaded only for applied updates, not for skipped ones.
            viewModel.loadAgents(requireContext());
        } else {
            ignoreUpdates -= 1;
            Log.d("CALL_CENTER", "changeQueueStatusFromNsNodeUpdate: This node update was ignored, and " + ignoreUpdates + " more updates will be ignored since the status was changed manually from the app.");
        }
    }

    /**
     * Update the status message of the agent based on a status message from a node update
     *
     * @param portalStatus Status message
     */
    public final void changeStatusMessage(String portalStatus) {
        // statusString serves only the log line, so a null input prints as null.
        String statusString = "null";

        if (portalStatus != null) {
            statusString = portalStatus;
        }

        Log.d("CALL_CENTER", "changeStatusMessageFromNsNodeUpdate: Portal status message: " + statusString);

        // A null value and the literal text null (in any case) are both treated as an empty
        // message.
        if (portalStatus == null || portalStatus.equalsIgnoreCase("null")) {
            portalStatus = "";
        }

        // An empty message falls back to the online/offline status
        if (portalStatus.equals("")) {
            com.lanralin.snapmobileandroid.utilities.helpers.Log.write("CALL_CENTER", "changeStatusMessageFromNsNodeUpdate: Message is empty and user is online: " + online);
            // Example: null arrives while online, becomes empty, then becomes the localized online
            // string. That string passes isValidStatus and is sent to setCustomStatus.
            if (!online) {
                portalStatus = getString(R.string.offline);
            } else {
                portalStatus = getString(R.string.online);
            }
        }

        // Anything outside the built-in and custom lists is dropped, with only a log entry.
        if (isValidStatus(portalStatus)) {
            viewModel.setCustomStatus(portalStatus);
            Log.d("CALL_CENTER", "changeStatusMessageFromNsNodeUpdate: User message set to " + portalStatus);
        } else {
            Log.d("CALL_CENTER", "changeStatusMessageFromNsNodeUpdate: User message is not changing");
        }
    }

    public final void incrementIgnoreNodeUpdateTimes() {
        // Each call makes changeQueueStatus skip one more node update.
        ignoreUpdates++;
    }

    public final void dismissStatusDialog() {
        // Does nothing until onCreateView has created the dialog.
        if (statusDialog != null) {
            statusDialog.dismiss();
        }
    }

    /**
     * Hide the agent status chip in the toolbar
     */
    public final void hideAgentStatusChip() {
        try {
            ((LinphoneActivity) requireActivity()).hideAgentStatusChip();
        } catch (Exception ex) {
            com.lanralin.snapmobileandroid.utilities.helpers.Log.write("CALL_CENTER", "hideAgentStatusChip: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Checks if the provided status is valid or not
     *
     * @param status Status to verify if its valid or not
     *
     * @return True if valid False if not
     */
    public final boolean isValidStatus(String status) {
        // A detached fragment cannot resolve string resources, so every status is rejected then.
        // That makes updateStatusChip and the status setters skip their updates.
        if (!isAdded() || getContext() == null) {
            return false;
        }

        // Built-in statuses are appended to a copy of the custom statuses, so the shared list is
        // left as it is.
        List<String> statuses = new ArrayList<>(User.getCustomStatuses());
        statuses.add(getString(R.string.online));
        statuses.add(getString(R.string.offline));
        statuses.add(getString(R.string.single_call_mode));
        statuses.add(getString(R.string.end_shift));
        statuses.add(getString(R.string.lunch));
        statuses.add(getString(R.string.on_break));
        statuses.add(getString(R.string.meeting));
        statuses.add(getString(R.string.web));
        statuses.add(getString(R.string.other));
        statuses.add(getString(R.string.logged_out));

        for (String statusInList : statuses) {
            // Matching ignores case and skips null entries, and a null status never matches.
            // Example: if the offline resource reads Offline, the input OFFLINE is accepted.
            if (statusInList != null && statusInList.equalsIgnoreCase(status)) {
                return true;
            }
        }
        statuses.clear();
        return false;
    }
}
