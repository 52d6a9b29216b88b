/*
 * Shows the callers waiting in one call queue. onCreate reads the "queue" argument and observes
 * the callers LiveData of the activity-scoped view model's helper. Each emission is stored and
 * updateViews switches between the empty and data panels. onCreateView clears the shared helper
 * list and asks the host LinphoneActivity to subscribe for this queue name, so updates arrive
 * through that LiveData rather than through a fetch from this fragment. There is no loading state,
 * and load-more does nothing.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.adapters.QueueCallerWaitingAdapter;
import com.lanralin.snapmobileandroid.contactCenter.helpers.QueueCallersWaitingHelper;
import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;
import com.lanralin.snapmobileandroid.contactCenter.viewModels.QueueCallersWaitingViewModel;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;

public class QueueCallersWaitingFragment extends Fragment implements LazyListView.EndlessListener {

    // Data
    public MyQueue queue;
    /**
     * Replaced on every emission, including null; updateViews treats null the same as an empty
     * list.
     */
    public ArrayList callers;

    // UI
    public RelativeLayout emptyView;
    public RelativeLayout dataView;
    public RelativeLayout loadingView;
    public LazyListView list;
    public QueueCallerWaitingAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Required: onCreateView dereferences queue.queueName when subscribing.
            queue = (MyQueue) getArguments().getSerializable("queue");
        }

        adapter = new QueueCallerWaitingAdapter();

        QueueCallersWaitingViewModel viewModel = new ViewModelProvider(requireActivity()).get(QueueCallersWaitingViewModel.class);
        // Registered on the fragment lifecycle, so it can fire before a view exists or after it is
        // gone; updateViews guards each view against null.
        viewModel.repository.helper.callers.observe(this, callers -> {
            Log.d("QUEUE_DETAILS", "onChanged: Queue callers waiting processed: " + callers);
            this.callers = (ArrayList) callers;

            // Update views
            updateViews();
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_callers_waiting, container, false);

        list = root.findViewById(R.id.callers_waiting_list);
        emptyView = root.findViewById(R.id.empty_view);
        dataView = root.findViewById(R.id.data_view);
        loadingView = root.findViewById(R.id.loading_view);

        // Sets a linear layout manager on the list.
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setHasFixedSize(true);
        list.setListener(this);
        // Caches ten item views per GB of total memory.
        int cacheSize = 40;
        try {
            if(getActivity() != null) {
                ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // Same rule as the cache sizing above: e.g. 3.7 GiB gives 3 × 10 = 30; with no
                // activity or a thrown error the default 40 remains.
                cacheSize = (int) (memoryInfo.totalMem / Math.pow(1024d, 3d)) * 10;
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
        list.setItemViewCacheSize(cacheSize);
        list.setFragmentType(5);
        list.setAdapter(adapter);

        // Subscribe to callers waiting updates
        if(getContext() != null) {
            Log.d("CALL_CENTER", "getCallersWaitingFromNode: Calling node subscriber method");
            LinphoneActivity activity = ((LinphoneActivity) getContext());
            // The shared list may still hold another queue's callers; this queue's arrive on subscribing.
            QueueCallersWaitingHelper.instance.callers.setValue(new ArrayList<>());
            // Assumes the host is a LinphoneActivity; the cast above throws otherwise.
            activity.emitCallersWaitingNodeUpdate(queue.queueName);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    public void updateViews() {
        // A null or empty list goes straight to the empty panel, with no loading phase in between.
        if(callers != null && callers.size() > 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (dataView != null) {
                dataView.setVisibility(View.VISIBLE);
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (list != null) {
                list.refreshAdapterData();
                list.finishLoading();
            }

            if(adapter != null) {
                adapter.submitList(callers);
            }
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
            if (list != null) {
                list.refreshAdapterData();
                list.finishLoading();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Not needed
    }
}
