/*
 * Feeds a RecyclerView from a ListAdapter, which diffs each submitted list off the main thread. A
 * row binds a CallHistory and the owning fragment into the item_call_history data binding. A null
 * entry maps to view type 0 and inflates the plain loading layout instead. addLoadingRow and
 * removeLoadingRow never edit the current list in place: they copy it, change the copy and submit
 * that, so the diff animates the loading row in or out.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.ItemCallHistoryBinding;
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;
import com.lanralin.snapmobileandroid.models.CallHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Rows of one call history filter (item_call_history). A null entry at the end is the
 * "loading more" row that the list shows while an older page is fetched.
 */
public class CallHistoryAdapter extends ListAdapter<CallHistory, RecyclerView.ViewHolder> {
    /**
     * Items match by identity or equals. Contents also compare the name and the contact field, so
     * a row whose name changes while equals stays true is rebound rather than kept. The differ
     * does not pass null entries to these methods; it treats two nulls as the same item.
     */
    private static final DiffUtil.ItemCallback<CallHistory> DIFF_CALLBACK = new DiffUtil.ItemCallback<CallHistory>() {
        @Override
        public boolean areItemsTheSame(@NonNull CallHistory oldItem, @NonNull CallHistory newItem) {
            return oldItem == newItem || oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull CallHistory oldItem, @NonNull CallHistory newItem) {
            return oldItem.equals(newItem) && Objects.equals(oldItem.getName(), newItem.getName()) && oldItem.contact == newItem.contact;
        }
    };
    public final CallHistoryFragment fragment;

    public CallHistoryAdapter(ArrayList<CallHistory> callHistories, CallHistoryFragment fragment) {
        super(DIFF_CALLBACK);
        this.fragment = fragment;
        submitList(callHistories);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == null ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the loading row
        // has nothing to bind.
        if (viewType == 0) return new RecyclerView.ViewHolder(inflater.inflate(R.layout.loading_layout, parent, false)) { };
        return new Holder(DataBindingUtil.inflate(inflater, R.layout.item_call_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loading holder is skipped, because only Holder carries a binding.
        if (holder instanceof Holder) ((Holder) holder).bind(getItem(position));
    }

    /** Adds the loading row at the end, once. */
    public void addLoadingRow() {
        List<CallHistory> list = getCurrentList();
        // Example: [a, b] becomes [a, b, null], and a second call sees the trailing null and
        // submits nothing. An empty list also gets the row.
        if (list.isEmpty() || list.get(list.size() - 1) != null) {
            ArrayList<CallHistory> withRow = new ArrayList<>(list);
            withRow.add(null);
            submitList(withRow);
        }
    }

    public void removeLoadingRow() {
        ArrayList<CallHistory> list = new ArrayList<>(getCurrentList());
        // Every null is dropped, and the list is resubmitted only when one was found, so a call
        // without a loading row costs no diff.
        if (list.removeIf(Objects::isNull)) submitList(list);
    }

    public class Holder extends RecyclerView.ViewHolder {
        public final ItemCallHistoryBinding binding;

        public Holder(ItemCallHistoryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(CallHistory callHistory) {
            binding.callHistory = callHistory;
            binding.fragment = fragment;
            // invalidateAll plus executePendingBindings applies the new values now, so a recycled
            // row does not draw the previous call for a frame.
            binding.invalidateAll();
            binding.executePendingBindings();
        }
    }
}
