/*
 * Shows the agents of one call queue in a lazily loaded, pull-to-refresh list and opens a chat
 * with a chosen agent. The queue comes from the "queue" argument. The activity-scoped
 * QueueAgentsViewModel's helper fetches agents for that queue name and publishes them through
 * LiveData. The observer stores each list and calls updateViews, which switches between the
 * loading, empty and data panels and passes the list to the adapter. Resume and pull-to-refresh
 * fetch with true, reaching the end of the list fetches with false, and the adapter holds a
 * reference back to this fragment.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import contacts.CallHistoryClearTask;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.adapters.QueueAgentAdapter;
import com.lanralin.snapmobileandroid.contactCenter.models.CallQueueAgent;
import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;
import com.lanralin.snapmobileandroid.contactCenter.viewModels.QueueAgentsViewModel;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.format.StringFormatter;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import org.linphone.LinphoneActivity;

public class QueueAgentsFragment extends Fragment implements LazyListView.EndlessListener,
        SwipeRefreshLayout.OnRefreshListener {

    public SharedPreferences preferences;

    public MyQueue queue;
    /**
     * Latest list from the helper's LiveData; it stays null until the first non-null emission, and
     * a null emission keeps the previous list.
     */
    public ArrayList agents;

    public QueueAgentsViewModel viewModel;

    /**
     * Static, so every instance of this fragment shares it; consecutive empty updates move it
     * START → LOADING → DATA, and onDestroy resets it.
     */
    public static TabFragment.State state = TabFragment.State.START;
    public LazyListView list;
    public RelativeLayout emptyView;
    public RelativeLayout dataView;
    public RelativeLayout loadingView;
    public QueueAgentAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onLoadMore() {
        // The task is posted to the list's message queue, but the fetch below runs even when there
        // is no list yet.
        if (list != null) {
            list.post(new CallHistoryClearTask(this, 16));
        }
        // Asks for more agents of this queue, passing false where refreshData passes true; the
        // result arrives through the agents observer, not a return value.
        viewModel.repository.helper.fetch(requireContext(), queue.queueName, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read later by startChat to find the saved SMS number index.
        preferences = getActivity().getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        if (getArguments() != null) {
            if (getArguments() != null) {
                // The queue must arrive here, since refreshData, onLoadMore and the observer path
                // all dereference queue.queueName and would throw without it.
                queue = (MyQueue) getArguments().getSerializable("queue");
            }
        }

        // Scoped to the hosting activity, so the view model and its LiveData outlive this fragment
        // and are shared with any other fragment of that activity asking for the same class.
        viewModel = new ViewModelProvider(requireActivity()).get(QueueAgentsViewModel.class);
        // Bound to the fragment lifecycle rather than the view's, so it can fire while the views
        // are null; this is why updateViews checks every view for null.
        viewModel.repository.helper.agents.observe(this, agents -> {
            if ( agents != null ) {
            this.agents = (ArrayList) agents;
            }
            updateViews();
        });

        // Built once per fragment so it survives view recreation; onCreateView attaches it to each
        // newly inflated list.
        adapter = new QueueAgentAdapter(QueueAgentAdapter.DIFF_CALLBACK);
        adapter.fragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.fragment_queue_agents, container, false);
        list = root.findViewById(R.id.queue_agents_list);
        emptyView = root.findViewById(R.id.empty_view);
        dataView = root.findViewById(R.id.data_view);
        loadingView = root.findViewById(R.id.loading_view);
        swipeRefresh = root.findViewById(R.id.queue_agents_list_parent);

        // Sets a linear layout manager on the list.
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setHasFixedSize(true);
        list.setListener(this);
        // Caches ten item views per GB of total memory.
        int cacheSize = 40;
        try {
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // The gigabyte count is truncated before multiplying, e.g. 5.8 GiB of total memory
            // gives 5 × 10 = 50 cached views; if the lookup throws, the default of 40 stays.
            cacheSize = (int) (memoryInfo.totalMem / Math.pow(1024d, 3d)) * 10;
        } catch (Exception e ) {
            e.printStackTrace();
        }
        list.setItemViewCacheSize(cacheSize);
        list.setFragmentType(3);
        list.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the shared state makes the next instance show the loading panel, not the empty
        // panel, on its first empty update.
        state = TabFragment.State.START;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, while updateViews immediately draws whatever list is already
        // held until the new result arrives.
        refreshData();
        updateViews();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    public void refreshData(){
        // Re-fetches call queue agents.
        viewModel.repository.helper.fetch(requireContext(), queue.queueName, true);
    }

    public void updateViews(){
        if(agents != null && agents.size() > 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (dataView != null) {
                dataView.setVisibility(View.VISIBLE);
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            if (list != null) {
                list.refreshAdapterData();
                list.finishLoading();
            }

            if(adapter != null) {
                adapter.submitList(agents);
            }
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }

        } else  {
            // Example: the first empty update after START shows the loading panel and sets
            // LOADING; the next empty update takes the else branch, shows the empty panel and sets
            // DATA.
            if(state == TabFragment.State.START) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (dataView != null) {
                    dataView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                if (list != null) {
                    list.refreshAdapterData();
                    list.finishLoading();
                }
                state = TabFragment.State.LOADING;
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (dataView != null) {
                    dataView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                if (list != null) {
                    list.refreshAdapterData();
                    list.finishLoading();
                }
                state = TabFragment.State.DATA;
            }
        }
    }

    /**
     * Does nothing when the agent's extension equals the signed-in user's; otherwise builds a
     * session id from the participants and navigates to the chat details screen with it.
     */
    public void startChat(CallQueueAgent item) {
        if (!Objects.equals(User.getExtension(), item.extension)) {

            Bundle args = new Bundle();
            String numberDialed = item.extension;
            args.putString("number", numberDialed);
            // The participants entry is stored as an explicit null.
            ArrayList<String> participants = null;
            args.putStringArrayList("participants", participants);

            // Use phone numbers to generate a sessionId (required), otherwise fall back to extension
            ArrayList<String> numbers = new ArrayList<>();
            // For an extension, the id inputs are the domain, the user's extension@domain and the
            // agent's extension@domain.
            if(StringFormatter.isPhoneNumber(numberDialed) == false) {
                // Use extension as a fallback
                numbers.add(User.getDomain());
                numbers.add(User.getExtension()+"@"+User.getDomain());
                numbers.add(numberDialed+"@"+User.getDomain());
            } else{
                SMSNumber selected = null;
                if(SMSNumber.smsNumbers != null && SMSNumber.smsNumbers.isEmpty() == false) {
                    // The saved preference is used as an index into SMSNumber.smsNumbers; selected
                    // stays null when that list is null or empty, and the id is then built without
                    // it.
                    int selectedIndex = SharedPreferencesUtility.getInt(preferences, "Saved SMS Number");
                    selected = SMSNumber.smsNumbers.get(selectedIndex);
                }
                String phoneNumberOne = numberDialed;
                // A 10-digit number gets a leading "1", so "5550001111" and "15550001111" produce
                // the same id.
                if(numberDialed.length() == 10) {
                    phoneNumberOne = "1" + numberDialed;
                }
                numbers.add(phoneNumberOne);
                if(selected != null) {
                    numbers.add(selected.getNumber());
                }
                // Add backup generators
                numbers.add(User.getExtension()+"@"+User.getDomain());
                numbers.add(User.getDomain());
            }

            // Sorts numbers so the order is always the same.
            Collections.sort(numbers, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
            // The sorted strings are joined with no separator and commas are stripped before MD5
            // hashing, so the same set of inputs always yields the same id.
            String beforeHash = "";
            for(int i = 0; i < numbers.size(); i++) {
                beforeHash += numbers.get(i);
            }
            beforeHash = beforeHash.replaceAll(",", "");
            Log.debug("Session id before hash", beforeHash);
            String hashedValue = ApiManager.md5Hash(beforeHash);
            args.putString("id", hashedValue);

            // The host must be a LinphoneActivity; any other activity makes this cast throw.
            LinphoneActivity activity = (LinphoneActivity) requireActivity();
            activity.getNavController().navigate(R.id.fromQueueAgentsFragmentToChatAndSMSDetailsFragment, args);
        }
    }
}
