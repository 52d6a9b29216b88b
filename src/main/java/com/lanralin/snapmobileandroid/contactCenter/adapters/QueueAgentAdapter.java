/*
 * Binds agent rows into the shared row layout, looking up each agent's user in the contacts for a
 * display name. Rows are matched by user and rebound when the state or the status message changes.
 * Taps go to the fragment set on the adapter.
 */
package com.lanralin.snapmobileandroid.contactCenter.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueAgentsFragment;
import com.lanralin.snapmobileandroid.contactCenter.models.CallQueueAgent;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import java.util.Objects;

/**
 * The agents of one queue: contact name (else extension), online or offline and the status
 * message. A tap opens a chat with the agent.
 */
public class QueueAgentAdapter extends QueueRowAdapter<CallQueueAgent> {
    public static final DiffUtil.ItemCallback<CallQueueAgent> DIFF_CALLBACK = new DiffUtil.ItemCallback<CallQueueAgent>() {
        @Override
        public boolean areItemsTheSame(@NonNull CallQueueAgent oldItem, @NonNull CallQueueAgent newItem) {
            return Objects.equals(oldItem.user, newItem.user);
        }

        @Override
        public boolean areContentsTheSame(@NonNull CallQueueAgent oldItem, @NonNull CallQueueAgent newItem) {
            return oldItem.state == newItem.state && Objects.equals(oldItem.statusMessage, newItem.statusMessage);
        }
    };
    /**
     * Must be set before a row is tapped, because the click handler calls it.
     */
    public QueueAgentsFragment fragment;

    public QueueAgentAdapter(DiffUtil.ItemCallback<CallQueueAgent> diffCallback) {
        super(diffCallback);
    }

    @Override
    public void bind(Row holder, CallQueueAgent agent) {
        Contact contact = ContactUtility.findContact(agent.user);
        String name = contact == null ? "" : contact.getFullName();
        // No contact, or an empty name, shows the extension alone; otherwise e.g. "<name> (101)".
        holder.title.setText(name.isEmpty() ? agent.extension : name + " (" + agent.extension + ")");
        // State 0 is online; any other value shows offline.
        String status = holder.itemView.getContext().getString(agent.state == 0 ? R.string.online : R.string.offline);
        // statusMessage must not be null. An empty one leaves only the online or offline text.
        holder.subtitle.setText(agent.statusMessage.isEmpty() ? status : status + " - " + agent.statusMessage);
        holder.itemView.setOnClickListener(view -> fragment.startChat(agent));
    }
}
