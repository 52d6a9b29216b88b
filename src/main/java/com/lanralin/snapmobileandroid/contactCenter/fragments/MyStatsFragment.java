/*
 * Shows the logged-in agent's daily call-center statistics in a swipe-to-refresh card, with an
 * info sheet that explains each figure. In onCreate the fragment subscribes to two activity-scoped
 * sources: the agent stats held by the stats view model's helper, and the queue list from the
 * queues view model. Each source stores its result in a field and then calls updateView.
 * updateView shows the stats only when stats exist and the agent is in a queue or a queue was
 * passed in; otherwise it moves the shared static state from START (loading view) to DATA (empty
 * view). onResume and pull-to-refresh both go through onRefresh, which fetches stats either for
 * the given queue or through the repository.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.helpers.MyStatsHelper;
import com.lanralin.snapmobileandroid.contactCenter.models.CallQueueAgentStats;
import com.lanralin.snapmobileandroid.contactCenter.utilities.MyStatsUtility;
import com.lanralin.snapmobileandroid.contactCenter.viewModels.MyQueuesViewModel;
import com.lanralin.snapmobileandroid.contactCenter.viewModels.MyStatsViewModel;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;
import java.util.List;

/**
 * Implementing OnRefreshListener lets the fragment register itself on the swipe layout, so a pull
 * gesture calls onRefresh directly.
 */
public class MyStatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    // ---------------------------------------------------------------------------------------
    // Member Variables
    // ---------------------------------------------------------------------------------------
    public static TabFragment.State state = TabFragment.State.START;

    /**
     * Created with the activity as owner, so every fragment in the same activity gets this one
     * instance and its helper's stats LiveData.
     */
    public MyStatsViewModel viewModel;

    /**
     * Holds the latest stats from the observer. It can be non-null while hidden, because
     * updateView also requires queue membership or a queue id.
     */
    public CallQueueAgentStats agentStats;

    /**
     * These views stay null until onCreateView runs, which is why updateView null-checks each one
     * before use.
     */
    public RelativeLayout emptyView;
    public LinearLayout dailyStatsCard;
    public RelativeLayout loadingView;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * When set, onRefresh builds a per-queue request and the queue list is no longer needed to
     * show stats.
     */
    public String queueId;

    /**
     * Kept so a second tap can cancel the sheet that is already open before showing a new one.
     */
    public BottomSheetDialog infoDialog;

    /**
     * Written only by the queue list observer: true for a non-empty list, false for an empty or
     * null one.
     */
    public boolean hasQueues = false;   // Whether the user has any queues

    // ---------------------------------------------------------------------------------------
    // onCreate
    // ---------------------------------------------------------------------------------------
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The queue id is passed in the arguments under "queue"
        if (getArguments() != null) {
            if (getArguments() != null) {
                queueId = getArguments().getString("queue");
            }
        }
        // The activity scope means stats left over from an earlier visit can still be in the
        // helper's LiveData, which the null posted below clears.
        viewModel = new ViewModelProvider(requireActivity()).get(MyStatsViewModel.class);

        // Inside the lambda the parameter shadows the field, so this.agentStats is needed to reach
        // the fragment's field.
        final Observer<CallQueueAgentStats> statsObserver = agentStats -> {
            // Log the agent stats
            if (agentStats != null) {
                String stats = "Calls handled: " + agentStats.callsHandled + " Talk time: " + agentStats.talkTime + " Average talk time: " + agentStats.averageTalkTime +
                        " Inbound calls: " + agentStats.inboundCalls + " Inbound minutes (in sec): " + agentStats.inboundMinutes + " Outbound attempts " + agentStats.outboundAttempts +
                        " Outbound minutes (in sec): " + agentStats.outboundMinutes + " Outbound average talk time: " + agentStats.outboundAverageTalkTime;
                Log.d("MyStatsFragment", "onChanged: Call agent stats: " + stats);
            }
            // The same condition is checked again in updateView; stats that arrive for a user with
            // no queues and no queue argument are kept but not shown until the queue list shows
            // that the user is in a queue.
            if (hasQueues || queueId != null) {
                // If the user has any queues, then fill in the stats
                this.agentStats = agentStats;
            } else {
                // The user has no queues yet, so keep the stats for when the queue list arrives
                this.agentStats = agentStats;
                Log.d("MyStatsFragment", "onChanged: Not showing the agent stats yet since it's not currently added to any queue");
            }
            // Both branches store the stats, so updateView is the only place that decides whether
            // they are shown.
            updateView();
        };
        // The fragment itself is the lifecycle owner, so updates arrive only while it is at least
        // started and stop when it is destroyed.
        viewModel.repository.helper.agentStats.observe(this, statsObserver);
        if (viewModel != null) {
            MyStatsHelper myStatsHelper = viewModel.repository.helper;
            // postValue delivers on the main thread later, so the observer receives null and
            // clears agentStats, and the view waits for fresh data instead of showing stale
            // numbers.
            myStatsHelper.agentStats.postValue(null);
        }

        MyQueuesViewModel queuesViewModel = new ViewModelProvider(requireActivity()).get(MyQueuesViewModel.class);

        // Only the list's size is read, so the element type does not matter here.
        final Observer<List<?>> myQueuesObserver = myQueues -> {
            // Track whether the logged in agent belongs to any queue (hasQueues)
            if (myQueues != null) {
                // Log the queues
                Log.d("MyStatsFragment", "onChanged: All my queues retrieved: " + myQueues.size());
                // A single queue is enough. For example, a list of 3 sets true and an empty list
                // sets false.
                hasQueues = myQueues.size() > 0;
            } else {
                // No queue list yet, so treat the agent as having no queues
                hasQueues = false;
            }

            // Calling updateView here covers stats that arrived before the queue list: they were
            // stored but hidden, and now become visible if the agent has queues.
            updateView();
        };
        queuesViewModel.repository.getQueues().observe(this, myQueuesObserver);
    }

    // ---------------------------------------------------------------------------------------
    // onCreateView
    // ---------------------------------------------------------------------------------------
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my_stats, container, false);

        // Set the card views and loading
        emptyView = view.findViewById(R.id.empty_view);
        dailyStatsCard = view.findViewById(R.id.user_agent_daily_stats_card);
        loadingView = view.findViewById(R.id.loading_view);

        // The swipe layout is the root of this layout, so the whole screen is what gets pulled.
        swipeRefreshLayout = view.findViewById(R.id.my_stats_parent_view);
        swipeRefreshLayout.setOnRefreshListener(this);

        ImageView callsTodayInfoButton = view.findViewById(R.id.calls_today_info_button);
        // Each info button follows the same pattern: it opens the bottom sheet with a title string
        // and an explanation string from resources.
        callsTodayInfoButton.setOnClickListener(clickedView -> showInfoDialog(getString(R.string.calls_today), getString(R.string.calls_today_info)));

        ImageView talkTimeInfoButton = view.findViewById(R.id.talk_time_info_button);
        talkTimeInfoButton.setOnClickListener(clickedView -> showInfoDialog(getString(R.string.talk_time), getString(R.string.talk_time_info)));

        ImageView avgTalkTimeInfoButton = view.findViewById(R.id.avg_talk_time_info_button);
        avgTalkTimeInfoButton.setOnClickListener(clickedView -> showInfoDialog(getString(R.string.avg_talk_time), getString(R.string.average_talk_time_info)));

        ImageView inboundCallsInfoButton = view.findViewById(R.id.inbound_calls_info_button);
        inboundCallsInfoButton.setOnClickListener(clickedView -> showInfoDialog(getString(R.string.inbound_calls_today), getString(R.string.inbound_calls_info)));

        ImageView inboundTalkTimeInfoButton = view.findViewById(R.id.inbound_talk_time_info_button);
        inboundTalkTimeInfoButton.setOnClickListener(clickedView -> showInfoDialog(getString(R.string.inbound_talk_time), getString(R.string.inbound_talk_time_info)));

        ImageView inboundAvgTalkTimeInfoButton = view.findViewById(R.id.inbound_avg_talk_time_info_button);
        inboundAvgTalkTimeInfoButton.setOnClickListener(clickedView -> showInfoDialog(getString(R.string.inbound_avg_talk_time), getString(R.string.inbound_average_talk_time_info)));

        ImageView outboundCallsInfoButton = view.findViewById(R.id.outbound_calls_info_button);
        outboundCallsInfoButton.setOnClickListener(clickedView -> showInfoDialog(getString(R.string.outbound_calls_today), getString(R.string.outbound_calls_info)));

        ImageView outboundTalkTimeInfoButton = view.findViewById(R.id.outbound_talk_time_info_button);
        outboundTalkTimeInfoButton.setOnClickListener(clickedView -> showInfoDialog(getString(R.string.outbound_talk_time), getString(R.string.outbound_talk_time_info)));

        ImageView outboundAvgTalkTimeInfoButton = view.findViewById(R.id.outbound_avg_talk_time_info_button);
        outboundAvgTalkTimeInfoButton.setOnClickListener(clickedView -> showInfoDialog(getString(R.string.outbound_avg_talk_time), getString(R.string.outbound_average_talk_time_info)));

        return view;
    }

    // ---------------------------------------------------------------------------------------
    // onViewCreated
    // ---------------------------------------------------------------------------------------
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }

    // ---------------------------------------------------------------------------------------
    // onDestroy
    // ---------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // The static state outlives the fragment, so resetting it here makes the next instance
        // start by showing the loading view instead of the empty view.
        super.onDestroy();
        // Reset the static state
        state = TabFragment.State.START;
    }

    // ---------------------------------------------------------------------------------------
    // onResume
    // ---------------------------------------------------------------------------------------
    @Override
    public void onResume() {

        // Initialize the view
        onRefresh();
        // Runs right after the fetch starts, so it shows whatever stats are already held. With
        // none held and state at START, this call shows the loading view.
        updateView();

        super.onResume();
    }

    // ---------------------------------------------------------------------------------------
    // showInfoDialog
    // ---------------------------------------------------------------------------------------
    public void showInfoDialog(String title, String body) {
        // Cancelling first keeps at most one info sheet on screen.
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.cancel();
        }
        // The guard skips the sheet when the fragment is no longer attached to an activity.
        if (getActivity() != null && getActivity().getLayoutInflater() != null) {
            // A null root is passed because the dialog provides the parent when setContentView is
            // called.
            View popupLayout = getActivity().getLayoutInflater().inflate(R.layout.call_center_stats_info_dialog_layout, null);
            TextView infoTitle = popupLayout.findViewById(R.id.stats_info_dialog_title);
            infoTitle.setText(title);
            TextView infoBody = popupLayout.findViewById(R.id.stats_info_dialog_body);
            infoBody.setText(body);

            infoDialog = new BottomSheetDialog(getActivity());
            // A peek height of zero together with skipCollapsed means the sheet has no collapsed
            // position between expanded and hidden.
            infoDialog.getBehavior().setPeekHeight(0);
            infoDialog.getBehavior().setSkipCollapsed(true);
            infoDialog.setContentView(popupLayout);
            // With dragging off, the sheet cannot be swiped down; it closes through the dialog's
            // own cancel paths.
            infoDialog.getBehavior().setDraggable(false);
            infoDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            // A transparent window background lets the inflated layout's own background and shape
            // show.
            infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            infoDialog.show();
        }
    }

    // ---------------------------------------------------------------------------------------
    // updateView
    // ---------------------------------------------------------------------------------------
    public void updateView() {
        // Both conditions must hold. Stats with no queue membership and no queue id fall to the
        // else branch, as do queue members with no stats yet.
        if (agentStats != null && (hasQueues || queueId != null)) {
            // Show stats and hide empty view/loading view
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (dailyStatsCard != null) {
                dailyStatsCard.setVisibility(View.VISIBLE);
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }

            if (agentStats != null) {
                // The text views are looked up inside the card on every update rather than being
                // cached in fields.
                TextView callsTodayTextView = dailyStatsCard.findViewById(R.id.calls_today);
                // Appending an empty string turns the numeric count into text.
                callsTodayTextView.setText(agentStats.callsHandled + "");
                TextView talkTimeTextView = dailyStatsCard.findViewById(R.id.talk_time);
                talkTimeTextView.setText(MyStatsUtility.formatHours(agentStats.talkTime));
                TextView avgTalkTimeTextView = dailyStatsCard.findViewById(R.id.avg_talk_time);
                avgTalkTimeTextView.setText(MyStatsUtility.formatHours(agentStats.averageTalkTime));

                TextView inboundCallsTextView = dailyStatsCard.findViewById(R.id.inbound_calls);
                inboundCallsTextView.setText(agentStats.inboundCalls + "");
                TextView inboundTalkTimeTextView = dailyStatsCard.findViewById(R.id.inbound_talk_time);
                // The value holds seconds. For example, 3725 gives 1 hour, (3725 % 3600) / 60 = 2
                // minutes and 3725 % 60 = 5 seconds, which are passed to formatTime.
                int inboundHours = agentStats.inboundMinutes / 3600;
                int inboundMin = (agentStats.inboundMinutes % 3600)/60;
                int inboundSec = agentStats.inboundMinutes % 60;
                String inboundTime = MyStatsUtility.formatTime(inboundHours, inboundMin, inboundSec);
                inboundTalkTimeTextView.setText(inboundTime);
                TextView inboundAvgTalkTimeTextView = dailyStatsCard.findViewById(R.id.inbound_avg_talk_time);
                // The average uses the same split as the total, with each part cast to int before
                // it goes to formatTime.
                int inboundAvgHours = (int) (agentStats.inboundAverageTalkTime / 3600);
                int inboundAvgMin = (int) ((agentStats.inboundAverageTalkTime % 3600)/60);
                int inboundAvgSec = (int) (agentStats.inboundAverageTalkTime % 60);
                String inboundAvgTime = MyStatsUtility.formatTime(inboundAvgHours, inboundAvgMin, inboundAvgSec);
                inboundAvgTalkTimeTextView.setText(inboundAvgTime);

                TextView outboundCallsTextView = dailyStatsCard.findViewById(R.id.outbound_calls);
                // The outbound call count shown is the number of outbound attempts.
                outboundCallsTextView.setText(agentStats.outboundAttempts + "");
                TextView outboundTalkTimeTextView = dailyStatsCard.findViewById(R.id.outbound_talk_time);
                // Same seconds split as inbound. For example, 59 gives 0 hours, 0 minutes and 59
                // seconds.
                int outboundHours = agentStats.outboundMinutes / 3600;
                int outboundMin = (agentStats.outboundMinutes % 3600)/60;
                int outboundSec = agentStats.outboundMinutes % 60;
                String outboundTime = MyStatsUtility.formatTime(outboundHours, outboundMin, outboundSec);
                outboundTalkTimeTextView.setText(outboundTime);
                TextView outboundAvgTalkTimeTextView = dailyStatsCard.findViewById(R.id.outbound_avg_talk_time);
                int outboundAvgHours = (int) (agentStats.outboundAverageTalkTime / 3600);
                int outboundAvgMin = (int) ((agentStats.outboundAverageTalkTime % 3600)/60);
                int outboundAvgSec = (int) (agentStats.outboundAverageTalkTime % 60);
                String outboundAvgTime = MyStatsUtility.formatTime(outboundAvgHours, outboundAvgMin, outboundAvgSec);
                outboundAvgTalkTimeTextView.setText(outboundAvgTime);
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            // The first time there is nothing to show, the loading view appears and state moves to
            // LOADING. Any later call with nothing to show displays the empty view and sets DATA.
            if (state == TabFragment.State.START) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (dailyStatsCard != null) {
                    dailyStatsCard.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Because state is static, this change is shared by every instance until onDestroy
                // resets it.
                state = TabFragment.State.LOADING;
            } else {
                // Reached once the loading view has already been shown. A second update still
                // without showable stats is taken as a real empty result.
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (dailyStatsCard != null) {
                    dailyStatsCard.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                state = TabFragment.State.DATA;
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // onRefresh
    // ---------------------------------------------------------------------------------------
    // Pull to Refresh
    // ---------------------------------------------------------------------------------------
    @Override
    public void onRefresh() {
        // viewModel is assigned in onCreate, so this check matters only if onRefresh runs before
        // that.
        if (viewModel != null) {
            // With a queue id the request is built here; without one the repository picks what to
            // load.
            if (queueId != null) {
                // Request today's agent stats for the given queue
                Context context = requireContext();
                MyStatsHelper myStatsHelper = viewModel.repository.helper;
                HashMap params = new HashMap<>();
                // The user's timezone offset in hours goes out as the range interval, next to the
                // start and end dates below.
                String rangeInterval = User.user.getUserTimezoneOffsetInHours();
                params.put("object", "statistics");
                params.put("action", "read");
                params.put("user", User.getExtension());
                params.put("domain", User.getDomain());
                params.put("type", "agent");
                // The field list is sent exactly as written and decides which figures come back
                // for the agent.
                params.put("fields", "CH,TT,ATT,IA,IM,IAVG,OATT,OM,OAvg");
                params.put("format", "json");
                params.put("queue", queueId);
                // The extension is sent twice: once as the user and once under this key.
                params.put("op_term_sub", User.getExtension());
                // The range is sent as the user's timezone offset in hours, together with the
                // last 12 hours up to now in the user's timezone, as in the general request.
                params.put("range_interval", rangeInterval);
                // getDailyStatsDate is called with true for the range start and false for the
                // range end.
                params.put("start_date", MyStatsUtility.getDailyStatsDate(true));
                params.put("end_date", MyStatsUtility.getDailyStatsDate(false));
                // The helper fills three callback positions, so the response is handled by the
                // same object whose agentStats LiveData this fragment observes.
                VolleyUtility.sendRequest(context, User.user.getApiHostName(), params, myStatsHelper, myStatsHelper, myStatsHelper, 1, null);
            } else {
                // The repository loads the stats itself, without the queue-specific parameters
                // built above.
                viewModel.repository.loadStats(requireContext());
            }
        }
    }
}
