/*
 * Shows the user's call-center queues in a swipe-to-refresh list and switches between loading,
 * empty and data panels. onCreate subscribes to the queue LiveData held by the shared view model's
 * repository, builds the adapter, and starts a server contact fetch and, when READ_CONTACTS is
 * granted, a phone contact fetch. onResume and a swipe both call loadQueues. Each result the
 * observer receives replaces the queue list and runs updateViews. The static state field decides
 * what an empty list shows: the first empty result shows the loading panel, and a later one shows
 * the empty panel.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.adapters.MyQueueAdapter;
import com.lanralin.snapmobileandroid.contactCenter.viewModels.MyQueuesViewModel;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.models.Domain;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ViewModelFactory;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;
import com.lanralin.snapmobileandroid.viewModels.ContactFragmentViewModel;

import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneActivity;

/**
 * Acts as its own list listener for end-of-list events and as the swipe listener for
 * pull-to-refresh.
 */
public class MyQueuesFragment extends Fragment implements LazyListView.EndlessListener, SwipeRefreshLayout.OnRefreshListener {
    public MyQueueAdapter adapter;
    public LazyListView list;
    public MyQueuesViewModel viewModel;

    /**
     * Starts empty rather than null, so updateViews can read its size before any result arrives.
     */
    public ArrayList queues = new ArrayList();

    /**
     * Static, so all instances share it; onDestroy puts it back to START.
     */
    public static TabFragment.State state = TabFragment.State.START;

    public RelativeLayout emptyView;
    public RelativeLayout dataView;
    public RelativeLayout loadingView;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity get this same view model
        // instance.
        viewModel = new ViewModelProvider(requireActivity()).get(MyQueuesViewModel.class);

        // Observing with the fragment as owner ties the subscription to the fragment's lifecycle,
        // so it is removed on destroy.
        viewModel.repository.getQueues().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                List retrievedQueueList = (List) o;
                // A null emission leaves the previous list in place, but the panels are still
                // updated below.
                if (retrievedQueueList != null) {
                    Log.d("MyQueuesFragment", "onChanged: All my queues retrieved: " + retrievedQueueList.size());
                    queues = (ArrayList) retrievedQueueList;
                }

                updateViews();
            }
        });

        adapter = new MyQueueAdapter(this, this.viewModel, User.granularQueueLoginEnabled(getContext()));

        Log.d("MyQueuesFragment", "MyQueuesFragment onCreate: triggering contact lookup");
        if (getActivity() != null) {
            LinphoneActivity activity = (LinphoneActivity) getActivity();
            com.lanralin.snapmobileandroid.utilities.helpers.Log.debug("LinphoneActivity",
                    "Fetching all server and phone contacts because app started on call center tab");
            // Server contacts are requested on each onCreate, whatever the contact permission is.
            ServerContact.getInstance().getServerContactsVolley(activity, Domain.getInstance().getResidential());
            // Phone contacts are read only when READ_CONTACTS is granted; otherwise this step is
            // skipped without asking for permission.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                ContactFragmentViewModel contactViewModel = new ViewModelProvider(activity,
                        new ViewModelFactory(activity.getApplication())).get(ContactFragmentViewModel.class);
                com.lanralin.snapmobileandroid.utilities.helpers.Log.debug("LinphoneActivity",
                        "before ContactUtility.fetchPhoneContacts");
                ContactUtility.fetchPhoneContactsAsync(contactViewModel, activity);
                com.lanralin.snapmobileandroid.utilities.helpers.Log.debug("LinphoneActivity",
                        "after ContactUtility.fetchPhoneContacts");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_queues, container, false);
        list = view.findViewById(R.id.my_queues_list);
        emptyView = view.findViewById(R.id.empty_view);
        dataView = view.findViewById(R.id.data_view);
        loadingView = view.findViewById(R.id.loading_view);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.my_queues_list_parent);

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setHasFixedSize(true);
        list.setListener(this);

        // Scale the item view cache with the device's total memory in whole GB
        int memClass;
        try {
            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            // The cast applies before the multiply, so memory is cut to whole GB first. For
            // example, 3.7 GB gives 3, then 30 cached item views; under 1 GB gives 0.
            memClass = (int) (memInfo.totalMem / Math.pow(1024, 3)) * 10;
        } catch (Exception e) {
            e.printStackTrace();
            // Use a default cache size if something goes wrong
            memClass = 40;
        }
        list.setItemViewCacheSize(memClass);
        list.setFragmentType(2);
        list.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(this);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) { }

    @Override
    public void onDestroy() {
        super.onDestroy();

        state = TabFragment.State.START;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queues are reloaded each time the fragment resumes, not only when it is first created.
        onRefresh();
        // At this point queues may still hold only the old list or be empty. With the state at
        // START, an empty list here shows the loading panel and moves the state to LOADING.
        updateViews();
    }

    @Override
    public void onLoadMore() { }

    @Override
    public void onRefresh() {
        // The result is not returned here. It arrives later through the observer registered in
        // onCreate.
        viewModel.repository.loadQueues(requireContext());
    }

    /**
     * Every view access is null-checked because this can run when no views exist, or before
     * onCreateView has assigned them.
     */
    public void updateViews() {
        if (queues.size() > 0) {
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
                // The list's own loading flag is cleared before the adapter gets the new list.
                list.refreshAdapterData();
                list.finishLoading();
            }

            if (adapter != null) {
                // The same ArrayList reference is handed over each time the observer replaces it.
                adapter.submitList(queues);
            }

            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        } else {
            // START means no empty result has been shown yet. The first empty list is treated as
            // still loading and moves the state to LOADING.
            if (state == TabFragment.State.START) {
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
}
