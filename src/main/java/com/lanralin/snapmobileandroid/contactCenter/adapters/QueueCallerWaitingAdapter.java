/*
 * Binds waiting-caller rows into the shared row layout. Rows match by equality and are rebound
 * when the queue position or the wait start time changes.
 */
package com.lanralin.snapmobileandroid.contactCenter.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.lanralin.snapmobileandroid.contactCenter.models.QueueCallerWaiting;

/**
 * The callers waiting in one queue: name (else number) and number.
 */
public class QueueCallerWaitingAdapter extends QueueRowAdapter<QueueCallerWaiting> {
    public static final DiffUtil.ItemCallback<QueueCallerWaiting> DIFF_CALLBACK = new DiffUtil.ItemCallback<QueueCallerWaiting>() {
        @Override
        public boolean areItemsTheSame(@NonNull QueueCallerWaiting oldItem, @NonNull QueueCallerWaiting newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull QueueCallerWaiting oldItem, @NonNull QueueCallerWaiting newItem) {
            return oldItem.position == newItem.position && oldItem.waitStartTime == newItem.waitStartTime;
        }
    };

    public QueueCallerWaitingAdapter() {
        super(DIFF_CALLBACK);
    }

    @Override
    public void bind(Row holder, QueueCallerWaiting caller) {
        // A null or empty name falls back to the number, so the number then appears in both lines.
        holder.title.setText(caller.callerName == null || caller.callerName.isEmpty() ? caller.callerNumber : caller.callerName);
        holder.subtitle.setText(caller.callerNumber);
    }
}
