/*
 * Base for the contact center lists. ListAdapter diffs each submitted list with the subclass's
 * callback. Null entries become loading rows with their own view type, and every other entry gets
 * a Row that the subclass fills in bind.
 */
package com.lanralin.snapmobileandroid.contactCenter.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Rows of the contact center lists (item_queue_row: title, subtitle, an optional switch). A null
 * entry at the end is the "loading more" row shown while a page is fetched.
 */
public abstract class QueueRowAdapter<T> extends ListAdapter<T, RecyclerView.ViewHolder> {

    public QueueRowAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    /** Fills one row; holder.itemView is the row itself. */
    public abstract void bind(Row holder, T item);

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the loading row and type 1 is a data row.
        return getItem(position) == null ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The loading row needs no fields, so an empty anonymous holder wraps it.
        if (viewType == 0) return new RecyclerView.ViewHolder(inflater.inflate(R.layout.loading_layout, parent, false)) { };
        return new Row(inflater.inflate(R.layout.item_queue_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows are never bound.
        if (holder instanceof Row) bind((Row) holder, getItem(position));
    }

    /** Adds the loading row at the end, once. */
    public void addLoadingRow() {
        List<T> list = getCurrentList();
        // Skips adding when the last entry is already null, so repeated calls leave a single
        // loading row; an empty list gets one.
        if (list.isEmpty() || list.get(list.size() - 1) != null) {
            // A new list is submitted, since ListAdapter diffs against the list it already holds.
            ArrayList<T> withRow = new ArrayList<>(list);
            withRow.add(null);
            submitList(withRow);
        }
    }

    public void removeLoadingRow() {
        ArrayList<T> list = new ArrayList<>(getCurrentList());
        // Removes every null and submits only when at least one was found.
        if (list.removeIf(Objects::isNull)) submitList(list);
    }

    public static class Row extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView subtitle;
        public final CompoundButton toggle;

        public Row(View view) {
            super(view);
            title = view.findViewById(R.id.row_title);
            subtitle = view.findViewById(R.id.row_subtitle);
            toggle = view.findViewById(R.id.row_switch);
        }
    }
}
