/*
 * Fragment that shows call history in one list view, switching between four adapters (all, missed,
 * incoming, outgoing) as the nav spinner filter changes. Loads are started by resetCallHistory,
 * onBecomeVisible and onLoadMore, which all request page "0" from the CallHistory singleton.
 * Results arrive through the view model's LiveData, where an observer fills the adapters and
 * starts contact matching. Static fields (state, currentFilter, refreshing, timesUpdated) carry
 * screen state across instances and are read and written by the helper listener classes. Adapters
 * are created in onCreate, which must run before onCreateView, showFilter or setScreenState use
 * them.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import contacts.CallHistoryClearTask;
import contacts.CallHistoryClickListener;
import contacts.ContactMatchTask;

import app.bridge.CallbackAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;
import com.lanralin.snapmobileandroid.contactCenter.viewModels.ContactCenterViewModel;
import com.lanralin.snapmobileandroid.databinding.ItemCallHistoryBinding;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.adapters.CallHistoryAdapter;
import com.lanralin.snapmobileandroid.helpers.AnalyticsHelper;
import com.lanralin.snapmobileandroid.models.CallHistory;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.repositories.CallHistoryRepository;
import com.lanralin.snapmobileandroid.repositories.ServerContactRepository;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.OnSingleClickListener;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;
import com.lanralin.snapmobileandroid.viewModels.CallHistoryViewModel;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executors;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.call.CallActivity;

public class CallHistoryFragment extends Fragment implements LazyListView.EndlessListener {
    /**
     * Points at the live fragment. It is set in onCreate, onResume and when the fragment becomes
     * visible, and cleared in onDetach.
     */
    public static CallHistoryFragment instance;
    // Screen states
    public static TabFragment.State state = TabFragment.State.START;
    /**
     * Filter index: 0 all, 1 missed, 2 incoming, 3 outgoing. It picks the adapter in showFilter,
     * setScreenState, refreshVisibleHolders and the list observer.
     */
    public static int currentFilter = 0;
    /**
     * Set by the swipe listeners and cleared in onLoadFinished. While true, the list observer
     * leaves the screen state alone and updateStateUI keeps the loading view hidden.
     */
    public static boolean refreshing = false;
    /**
     * Item count of the all list captured in onLoadMore. onLoadFinished compares it with the new
     * count to detect a load that added nothing. It is reset to 0 on every restart.
     */
    public static int timesUpdated = 0;
    public static boolean needsReload = false;
    /**
     * Guards onLoadMore against overlapping page requests. It is cleared when a page is requested
     * and set again by the list observer.
     */
    public boolean readyToLoad = true;
    public SwipeRefreshLayout dataSwipeLayout;
    public SwipeRefreshLayout emptySwipeLayout;
    public LazyListView listView;
    public TextView emptyText;
    public View loadingView;
    public FloatingActionButton dialpadButton;
    public CallHistoryAdapter allAdapter;
    public CallHistoryAdapter missedAdapter;
    public CallHistoryAdapter incomingAdapter;
    public CallHistoryAdapter outgoingAdapter;
    public CallHistoryViewModel viewModel;
    public FloatingActionButton backToCallButton;
    /**
     * Raw list of MyQueue entries, replaced whenever the queue LiveData emits non-null.
     */
    public ArrayList callQueues = new ArrayList<>();

    /**
     * Restarts paging by zeroing timesUpdated and requesting page "0"; it does not touch the
     * adapters directly.
     */
    public static void resetCallHistory() {
        Log.debug("CallHistoryFragment", "resetCallHistory");
        timesUpdated = 0;
        CallHistory.getInstance().getCallHistoryTask("0");
    }

    /**
     * Sums the sizes of every list in the stored notification map and shows the total on tab badge
     * 2. For example, a map with one key holding two entries and another holding one gives a badge
     * of 3. With no stored map the badge is set to 0. With a map whose total is 0, the badge is
     * left as it was.
     */
    public static void showMissedCallBadge(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
            //Serialized form of the call notification map.
            String serializedNotificationMap = SharedPreferencesUtility.getString(preferences, "missed_call_notifications", null);
            int count = 0;

            if (serializedNotificationMap != null) {
                Log.debug("Serialized notification map", serializedNotificationMap);
                Map<String, ArrayList<String>> notificationMap = GsonUtility.parseNotificationMap(serializedNotificationMap);

                if (notificationMap != null) {

                    for (String key : notificationMap.keySet()) {

                        if (notificationMap.get(key) != null) {
                            count += notificationMap.get(key).size();
                        }
                    }
                }

                if (count > 0) {
                    try {
                        // Badge failures are only logged, so the surrounding lifecycle call still
                        // completes.
                        TabFragment.updateBadge(2, count, context);
                    } catch (Exception e) {
                        Log.d("CallHistoryFragment", e.getMessage());
                    }
                }
            } else {
                TabFragment.updateBadge(2, 0, context);
            }
        }
    }

    /**
     * Toggles between All, Missed, Incoming, and Outgoing Calls
     */
    public final void showFilter(int selection) {
        // The filter is stored before the switch, so an index outside 0 to 3 is kept even though
        // it leaves the adapter and empty text unchanged.
        currentFilter = selection;
        switch (selection) {
            case 0: // All
                listView.setAdapter(allAdapter);
                emptyText.setText(R.string.no_call_history_all_message);
                break;
            case 1: // Missed
                listView.setAdapter(missedAdapter);
                emptyText.setText(R.string.no_call_history_missed_message);
                break;
            case 2: // Incoming
                listView.setAdapter(incomingAdapter);
                emptyText.setText(R.string.no_call_history_incoming_message);
                break;
            case 3: // Outgoing
                listView.setAdapter(outgoingAdapter);
                emptyText.setText(R.string.no_call_history_outgoing_message);
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the toolbar, then wires the activity's nav spinner to this fragment's filter.
     */
    public final void setupNavSpinner() {

        if (TabFragment.getInstance() != null) {
            TabFragment.getInstance().refreshToolbar();
        }

        CustomSpinner spinner;
        try {
            // requireActivity throws when the fragment is not attached, and the cast throws for
            // another activity type; either ends setup early.
            spinner = requireActivity().findViewById(R.id.nav_spinner);
            ((LinphoneActivity) requireActivity()).showNavSpinner();
            ((LinphoneActivity) requireActivity()).hideAgentStatusChip();
        } catch (Exception ignored) {
            // If the activity is null throws IllegalState exception.
            return;
        }
        if (spinner != null) {
            // Set listener to perform action when an item is selected.
            spinner.setListener(new CallHistoryFragment$7(this));

            // Filter 0 leaves the spinner's selection untouched; any other value is pushed back so
            // the spinner matches the restored filter.
            if (currentFilter != 0) {
                spinner.setSelection(currentFilter);
            }
        }

        ((LinphoneActivity) requireActivity()).hideAgentStatusChip();
    }

    /**
     * Rebinds only rows that currently have a view holder; findViewHolderForAdapterPosition
     * returns null for positions off screen. The loop bound is the item count of the adapter
     * behind the current filter, or 0 when that adapter is null.
     */
    public final void refreshVisibleHolders() {
        int size = 0;

        switch (CallHistoryFragment.currentFilter) {
            case 0:
                if (allAdapter != null) {
                    size = allAdapter.getItemCount();
                }
                break;
            case 1:
                if (missedAdapter != null) {
                    size = missedAdapter.getItemCount();
                }
                break;
            case 2:
                if (incomingAdapter != null) {
                    size = incomingAdapter.getItemCount();
                }
                break;
            case 3:
                if (outgoingAdapter != null) {
                    size = outgoingAdapter.getItemCount();
                }
                break;

            default:
                break;

        }

        for (int i = 0; i < size; i++) {

            try {
                CallHistoryAdapter.Holder holder = (CallHistoryAdapter.Holder) listView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    ItemCallHistoryBinding binding = holder.binding;
                    if (binding != null) {
                        CallHistory callHistory = binding.callHistory;
                        // The contact is looked up again only for calls in the current domain;
                        // other rows are rebound with their existing data.
                        if (getContext() != null && callHistory.isInSameDomainAsCurrentDomain(getContext())) {
                            callHistory.contact = ContactUtility.findContact(callHistory.number);
                        }

                        holder.bind(callHistory);
                    }
                }
            } catch (Exception e) {
                // A failure on one row is printed and the loop continues with the next position.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the back-to-call button while either CallActivity reports an ongoing call or the
     * Linphone core is in a call, and hides it otherwise.
     */
    public final void updateBackToCallButton() {
        if (backToCallButton == null) {
            return;
        }

        if (!CallActivity.isCallOngoing && !LinphoneManager.getInstance().p.inCall()) {
            backToCallButton.setVisibility(View.GONE);
        } else {
            backToCallButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the screen state. Screen state can be start, loading, or populated.
     */
    public final void setScreenState(TabFragment.State newState) {
        // Runs before the equality check, so the button is refreshed even when the state does not
        // change.
        updateBackToCallButton();
        if (state != newState) {
            state = newState;

            // Only the DATA state inspects the adapter behind the current filter; hasItems turns
            // false when that adapter is null or has no rows.
            boolean hasItems = true;
            if (newState == TabFragment.State.DATA) {
                CallHistoryAdapter currentAdapter;
                switch (currentFilter) {
                    case 1:
                        currentAdapter = missedAdapter;
                        break;
                    case 2:
                        currentAdapter = incomingAdapter;
                        break;
                    case 3:
                        currentAdapter = outgoingAdapter;
                        break;
                    case 0:
                    default:
                        currentAdapter = allAdapter;
                        break;
                }
                if (currentAdapter == null || currentAdapter.getItemCount() <= 0) {
                    hasItems = false;
                }
            }
            updateStateUI(hasItems);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setupNavSpinner();
        instance = this;
        if (CallHistoryFragment.state == TabFragment.State.START) {
            setScreenState(TabFragment.State.LOADING);
            resetCallHistory();
        }

        Log.debug("CallHistoryFragment", "setViewModel");
        // Each filter has its own adapter, and all four start empty; the list observer fills them.
        allAdapter = new CallHistoryAdapter(new ArrayList<>(), this);
        missedAdapter = new CallHistoryAdapter(new ArrayList<>(), this);
        incomingAdapter = new CallHistoryAdapter(new ArrayList<>(), this);
        outgoingAdapter = new CallHistoryAdapter(new ArrayList<>(), this);

        // View model setup
        viewModel = new ViewModelProvider(this).get(CallHistoryViewModel.class);
        CallHistoryRepository repository = viewModel.callHistoryRepository;
        android.util.Log.d("CallHistoryRepository", "deleteAll: Call history");
        // Queues a CallHistoryClearTask with the view model's repository on the activity's shared
        // executor before the LiveData observer is attached.
        LinphoneActivity.executor.execute(new CallHistoryClearTask(repository, 8));
        // Observed with the fragment as lifecycle owner rather than the view, so updates keep
        // arriving while the view is destroyed but the fragment is not.
        viewModel.callHistoryLiveData.observe(this, new CallHistoryFragment$1(this));

        showMissedCallBadge(getContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsHelper.getInstance().logScreenView("CallHistory", CallHistoryFragment.class.getName());
        View view = inflater.inflate(R.layout.fragment_call_history, container, false);

        ContactCenterViewModel viewModel = new ViewModelProvider(this).get(ContactCenterViewModel.class);
        // Queues are observed for the life of this view so that their descriptions can replace raw
        // queue identifiers in rows.
        viewModel.queueRepository.loadQueues(getContext());
        viewModel.queueRepository.getQueues().observe(getViewLifecycleOwner(), new CallHistoryFragment$2(this));

        dataSwipeLayout = view.findViewById(R.id.call_history_data_parent_view);
        emptySwipeLayout = view.findViewById(R.id.call_history_empty_parent_view);
        listView = view.findViewById(R.id.call_history_data_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setHasFixedSize(true);

        // The cache size scales with device memory; see getDynamicCacheSize.
        listView.setItemViewCacheSize(getDynamicCacheSize());
        listView.setFragmentType(0);
        loadingView = view.findViewById(R.id.call_history_loading_view);
        emptyText = view.findViewById(R.id.call_history_empty_text);

        dataSwipeLayout.setOnRefreshListener(new CallHistoryFragment$3(this));

        // Both swipe layouts get the same refresh behaviour, so the empty view can also be pulled
        // to reload.
        emptySwipeLayout.setOnRefreshListener(new CallHistoryFragment$4(this));

        if (listView != null) {
            listView.post(new CallHistoryFragment$5(this));
        }

        // Makes this fragment the endless-scroll listener, so scrolling near the end calls
        // onLoadMore.
        listView.setListener(this);

        // Reapplies the static filter, so a recreated view shows the same adapter and empty
        // message as before.
        showFilter(currentFilter);

        dialpadButton = view.findViewById(R.id.fab_dialpad);
        backToCallButton = view.findViewById(R.id.fab_back_to_call);

        // Only the dialpad button is wrapped in OnSingleClickListener; the back-to-call button
        // uses the plain listener.
        dialpadButton.setOnClickListener(new OnSingleClickListener(new CallHistoryClickListener(this, 0)));

        backToCallButton.setOnClickListener(new CallHistoryClickListener(this, 1));

        getParentFragmentManager().setFragmentResultListener("contactUpdated", getViewLifecycleOwner(), new CallHistoryFragment$6(this));

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (dialpadButton != null) {
            dialpadButton.setVisibility(View.GONE);

        }

        if (backToCallButton != null) {
            backToCallButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDetach() {
        if (viewModel != null) {
            CallHistoryRepository repository = viewModel.callHistoryRepository;
            android.util.Log.d("CallHistoryRepository", "deleteAll: Call history");
            LinphoneActivity.executor.execute(new CallHistoryClearTask(repository, 8));
        }
        instance = null;
        super.onDetach();
    }

    @Override
    public final void onPause() {
        super.onPause();
        ((LinphoneActivity) requireActivity()).uiToggleTriggers = null;

        View firstView = listView.getChildAt(0);
        if (firstView != null) {
            int top = firstView.getTop();
            int padding = listView.getPaddingTop();

        }
        if (listView != null) {
            listView.post(new CallHistoryFragment$10(this));
        }

    }

    /**
     * Updates rows in the all list whose number equals any of the contact's cell, home, work or
     * extension numbers, setting their name and contact. The adapter receives a new list object
     * with the same entries. Only the all adapter is resubmitted.
     */
    public final void onContactUpdated(ServerContact contact) {
        ArrayList<CallHistory> list = new ArrayList<>(allAdapter.getCurrentList());
        for (int i = 0; i < list.size(); i++) {
            CallHistory callHistory = list.get(i);
            if (callHistory != null &&
                    ((contact.getCellNumber() != null && contact.getCellNumber().equals(callHistory.number)) ||
                            (contact.getHomeNumber() != null && contact.getHomeNumber().equals(callHistory.number)) ||
                            (contact.getWorkNumber() != null && contact.getWorkNumber().equals(callHistory.number)) ||
                            (contact.getExtension() != null && contact.getExtension().equals(callHistory.number)))) {
                callHistory.name = contact.getWholeName(getContext());
                callHistory.contact = contact;
                list.set(i, callHistory);
            }
        }
        allAdapter.submitList(list);
        updateContacts(list);
        if (listView != null) {
            listView.finishLoading();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        setupNavSpinner();

        instance = this;
        onBecomeVisible();
        cancelMissedCallNotifications();

        needsReload = false;
        showMissedCallBadge(getContext());
        updateBackToCallButton();

        ((LinphoneActivity) requireActivity()).uiToggleTriggers = new CallbackAdapter(this, 1);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            android.util.Log.d("CallHistoryFragment", "Event XVI : setUserVisibleHint: ");
            setupNavSpinner();
            instance = this;
            onBecomeVisible();
            cancelMissedCallNotifications();

            needsReload = false;
        }
    }

    /**
     * Resolves the queue name
     *
     * @param queueName The call history source or number
     * @return The queue name if exists in the list of queues, otherwise the given source or number.
     */
    public final String resolveQueueName(String queueName) {
        if (queueName == null || queueName.equals("")) { // Also check for emptiness
            return "";
        }

        if (callQueues == null || callQueues.isEmpty()) {
            // If queues are not available, return the queueName as-is
            return queueName;
        }

        if (queueName.contains("@")) {
            queueName = queueName.substring(0, queueName.indexOf("@"));
        }

        for (MyQueue queue : (ArrayList<MyQueue>) callQueues) {
            // Queues without a description are skipped, so a match with a null description falls
            // through to the stripped name.
            if (queue != null && queue.description != null && queue.queueName.equals(queueName)) {
                return queue.description;
            }
        }

        return queueName;
    }

    /**
     * Returns ten times the whole number of gigabytes of total device memory, or 40 when the
     * lookup fails, for example when the fragment has no activity.
     */
    private int getDynamicCacheSize(){
        try {
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            double memoryGB = (memoryInfo.totalMem / Math.pow(1024, 3)); // Convert bytes to GB
            // The cast applies before the multiply, so 5.7 GB becomes 5 and gives 50, and a device
            // under 1 GB gives 0.
            return (int) memoryGB * 10; // Adjust cache size based on total memory
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 40;
    }

    @Override
    public final void onLoadMore() {
        Log.debug("CallHistoryFragment", "loadData called, timesUpdated: 0");
        timesUpdated = allAdapter != null ? allAdapter.getItemCount() : 0; // Obtener la cantidad de elementos actuales en la lista

        if (readyToLoad && CallHistory.shouldDecrementDate()) {

            if (listView != null) {
                listView.post(new CallHistoryFragment$8(this));
            }
            // Stays false until the list observer handles the next emission.
            readyToLoad = false; // Set readyToLoad to false to prevent further onLoadMore() calls

            CallHistory.getInstance().getCallHistoryTask("0");
        }
    }

    /**
     * Resets paging and the CallHistory state, requests page "0", and shows the loading view until
     * data arrives.
     */
    public final void onBecomeVisible() {
        Log.debug("CallHistoryFragment", "I'm Visible! Detected CallHistory selected.");

        timesUpdated = 0;
        CallHistory.resetCallHistories();
        CallHistory.getInstance().getCallHistoryTask("0");
        setScreenState(TabFragment.State.LOADING);
    }

    /**
     * Does nothing when the fragment is not added, because requireContext would throw. Otherwise
     * it runs a ContactMatchTask on a new cached thread pool for the given list.
     */
    public final void updateContacts(ArrayList callHistoryList) {
        if (!isAdded()) {
            return;
        }

        ServerContactRepository repository = new ServerContactRepository(requireContext());
        Executors.newCachedThreadPool().execute(new ContactMatchTask(this, callHistoryList, repository, 0));
    }

    /**
     * Ends both swipe indicators and clears refreshing. It also nudges the list up by 120 pixels
     * when the all list is empty, or when it is the same size as before onLoadMore. For example,
     * with 50 items before and 50 after, the scroll runs.
     */
    public final void onLoadFinished() {
        if (listView != null) {
            listView.finishLoading();
        }

        /*
        Checks if the size of the call history currently loaded is unchanged after a load
         */
        int currentSize = allAdapter != null ? allAdapter.getItemCount() : 0;
        if (timesUpdated == currentSize && currentSize != 0) {

            if (listView != null) {
                listView.smoothScrollBy(0, -120);
            }
        }

        refreshing = false;
        if (dataSwipeLayout != null) {
            dataSwipeLayout.setRefreshing(false);
        }
        Log.i("CallHistoryFragment", "Times updated: 0 currentSize: " + currentSize);

        refreshing = false;
        if (emptySwipeLayout != null) {
            emptySwipeLayout.setRefreshing(false);
        }

        if (currentSize == 0) {
            try {
                // Kept in a try because listView may be null here, unlike the guarded calls around
                // it.
                listView.smoothScrollBy(0, -120);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (listView != null) {
            listView.post(new CallHistoryFragment$9(this));
        }
    }

    /**
     * Needs listView, emptySwipeLayout and loadingView to be set; before the view exists the call
     * does nothing. START and LOADING hide every list, and DATA shows either the data or the empty
     * layout depending on the flag passed in.
     */
    public final void updateStateUI(boolean empty) {

        Log.debug("CallHistoryFragment", "refreshStateUI: Setting loading view" + state);
        if (listView != null && emptySwipeLayout != null && loadingView != null) {

            switch (state) {
                case START:
                case LOADING:
                    // Waiting for the service
                    dataSwipeLayout.setVisibility(View.GONE);
                    emptySwipeLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    // During a swipe refresh the layout's own indicator is showing, so the
                    // separate loading view stays hidden.
                    if (!CallHistoryFragment.refreshing) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    Log.debug("CallHistoryFragment", "refreshStateUI: Setting loading view" + state);
                    break;
                case DATA:
                    loadingView.setVisibility(View.GONE);
                    if (!empty) {
                        Log.debug("CallHistoryFragment", "refreshStateUI: Setting data view");
                        dataSwipeLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        emptySwipeLayout.setVisibility(View.GONE);
                    } else {

                        dataSwipeLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        emptySwipeLayout.setVisibility(View.VISIBLE);

                        Log.debug("CallHistoryFragment", "refreshStateUI: Setting empty view");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gets all the call notifications and cancels them.
     */
    public final void cancelMissedCallNotifications() {
        if (getActivity() != null) {
            SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
            //Serialized form of the call notification map.
            String serializedNotificationMap = SharedPreferencesUtility.getString(preferences, "missed_call_notifications", null);

            if (serializedNotificationMap != null) {

                Log.debug("Serialized notification map", serializedNotificationMap);

                Map<String, ArrayList<String>> notificationMap = GsonUtility.parseNotificationMap(serializedNotificationMap);

                NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

                for (String key : notificationMap.keySet()) {

                    notificationManager.cancel(key.hashCode());
                }

                SharedPreferences.Editor editor = preferences.edit();
                // putString with null removes the key, and apply updates the in-memory preferences
                // at once, so the badge refresh below reads the cleared value.
                editor.putString("missed_call_notifications", null);
                editor.apply();

                showMissedCallBadge(requireContext());
            }
        }
    }


}
