/*
 * Binds queue rows into the shared row layout and wires two actions. The switch writes the user's
 * status for that queue through the view model's repository. A tap navigates to the queue details
 * with the queue serialized as an argument. The diff callback counts the login state as content,
 * so a status change rebinds the switch.
 */
package com.lanralin.snapmobileandroid.contactCenter.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.fragments.MyQueuesFragment;
import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;
import com.lanralin.snapmobileandroid.contactCenter.viewModels.MyQueuesViewModel;

import org.linphone.LinphoneActivity;

/**
 * The user's queues: name, callers waiting and available agents. A tap opens the queue's details;
 * with granular login each row also has a switch that logs the user in to or out of that queue.
 */
public class MyQueueAdapter extends QueueRowAdapter<MyQueue> {
    public static final DiffUtil.ItemCallback<MyQueue> DIFF_CALLBACK = new DiffUtil.ItemCallback<MyQueue>() {
        @Override
        public boolean areItemsTheSame(@NonNull MyQueue oldItem, @NonNull MyQueue newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull MyQueue oldItem, @NonNull MyQueue newItem) {
            return oldItem.toString().equals(newItem.toString()) && isLoggedIn(oldItem) == isLoggedIn(newItem);
        }
    };
    public final MyQueuesFragment fragment;
    public final MyQueuesViewModel viewModel;
    public final boolean granularLogin;

    public MyQueueAdapter(MyQueuesFragment fragment, MyQueuesViewModel viewModel, boolean granularLogin) {
        super(DIFF_CALLBACK);
        this.fragment = fragment;
        this.viewModel = viewModel;
        this.granularLogin = granularLogin;
    }

    /** Logged in: available in the queue or on immediate entry. */
    public static boolean isLoggedIn(MyQueue queue) {
        // No agent record means logged out. E.g. status "Manual" with entry option "Immediate"
        // still counts as logged in.
        return queue.agent != null && (queue.agent.status.equalsIgnoreCase("available") || queue.agent.entryOption.equalsIgnoreCase("immediate"));
    }

    @Override
    public void bind(Row holder, MyQueue queue) {
        Context context = holder.itemView.getContext();
        holder.title.setText(queue.queueName);
        // E.g. 3 waiting and 2 of 5 agents available give the waiting text, then 3, then the
        // agents text, then 2/5.
        holder.subtitle.setText(context.getString(R.string.waiting) + " " + queue.queuedCallCount + "   "
                + context.getString(R.string.agents) + " " + queue.agentsAvailable + "/" + queue.agentCount);
        // The recycled row's old listener is removed before setChecked. Otherwise setting the
        // state would send a status change for the previous queue.
        holder.toggle.setOnCheckedChangeListener(null);
        // Hidden without granular login or without an agent record, though its checked state is
        // still set.
        holder.toggle.setVisibility(granularLogin && queue.agent != null ? View.VISIBLE : View.GONE);
        holder.toggle.setChecked(isLoggedIn(queue));
        holder.toggle.setOnCheckedChangeListener((button, checked) -> {
            // On sets immediate status and off sets manual status, both keyed by queue name.
            if (checked) viewModel.repository.setImmediateStatus(context, queue.queueName);
            else viewModel.repository.setManualStatus(context, queue.queueName);
        });
        holder.itemView.setOnClickListener(view -> {
            Bundle args = new Bundle();
            // The destination reads the queue under "my_queue". The hosting activity must be a
            // LinphoneActivity for the cast below.
            args.putSerializable("my_queue", queue);
            ((LinphoneActivity) fragment.requireActivity()).getNavController().navigate(R.id.queueDetailsFragment, args);
        });
    }
}
