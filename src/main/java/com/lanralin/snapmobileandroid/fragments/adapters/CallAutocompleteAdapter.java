/*
 * Keeps its own copy of the full contact list and shows a filtered subset through ListAdapter.
 * contactFilter, also returned as searchFilter and by getFilter, matches on a worker thread. It
 * then publishes on the main thread: it saves the typed text as query, submits the matches and
 * runs onFiltered once the list is in place. Each row binds the contact, the query and a callable
 * flag, and passes taps to the listener.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.ItemContactBinding;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Contact suggestions of the dialer, the call screen and the contact pickers (item_contact rows),
 * filtered by typed text or digits; a tapped row goes to the OnContactItemClicked listener.
 */
public class CallAutocompleteAdapter extends ListAdapter<Contact, CallAutocompleteAdapter.Holder> implements Filterable {
    private static final DiffUtil.ItemCallback<Contact> DIFF_CALLBACK = new DiffUtil.ItemCallback<Contact>() {
        @Override
        public boolean areItemsTheSame(@NonNull Contact oldItem, @NonNull Contact newItem) {
            // Rows are matched by Contact.equals, so contacts equal by that test keep their row.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull Contact oldItem, @NonNull Contact newItem) {
            // A change of presence alone is enough to rebind an otherwise equal contact.
            return oldItem.equals(newItem) && oldItem.getPresence() == newItem.getPresence();
        }
    };
    public final List<Contact> contacts;
    public final OnContactItemClicked listener;
    /** Run after each filtered list is shown; may be null. */
    public final Runnable onFiltered;
    /**
     * Raw text of the last published filter, neither trimmed nor lower-cased; "" until the first
     * filter.
     */
    private String query = "";
    public final Filter contactFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence text) {
            // Trimmed and lower-cased in the default locale; null or blank text matches every
            // contact.
            String wanted = text == null ? "" : text.toString().trim().toLowerCase(Locale.getDefault());
            ArrayList<Contact> found = new ArrayList<>();
            for (Contact contact : contacts) {
                // A contact matches if getAllData contains the text or hasNumber accepts it, so
                // "ann" matches a contact whose data has "Ann"; null entries are dropped.
                if (contact != null && (wanted.isEmpty() || contact.getAllData().toLowerCase(Locale.getDefault()).contains(wanted) || contact.hasNumber(wanted))) found.add(contact);
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence text, FilterResults results) {
            query = text == null ? "" : text.toString();
            // performFiltering always stores an ArrayList of contacts, so the unchecked cast
            // holds.
            submitList((List<Contact>) results.values, onFiltered);
        }
    };
    /**
     * The same object as contactFilter, so filtering through either one updates the same query and
     * list.
     */
    public final Filter searchFilter = contactFilter;

    public CallAutocompleteAdapter(List<? extends Contact> contacts, OnContactItemClicked listener, Runnable onFiltered) {
        super(DIFF_CALLBACK);
        // Copied so that changes to the caller's list do not affect filtering. The list first
        // shown is a second copy, so the adapter never holds the filter's source list.
        this.contacts = new ArrayList<>(contacts);
        this.listener = listener;
        this.onFiltered = onFiltered;
        submitList(new ArrayList<>(this.contacts));
    }

    @Override
    public Filter getFilter() {
        return contactFilter;
    }

    /**
     * True when the shown, filtered list is empty, even if contacts is not.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Contact contact = getItem(position);
        holder.binding.setContact(contact);
        // Every suggestion is callable, and the query is bound as the extension text.
        holder.binding.setCallable(true);
        holder.binding.setExtension(query);
        // Bindings are applied now rather than on the next frame, so the row is complete when
        // RecyclerView measures it.
        holder.binding.executePendingBindings();
        TextView initials = holder.itemView.findViewById(R.id.contact_item_image_initials);
        // Only layouts that contain the initials view get initials set here.
        if (initials != null) initials.setText(contact.getInitials(holder.itemView.getContext()));
        // The contact is captured at bind time; a rebind replaces the listener with the new row's
        // contact.
        holder.itemView.setOnClickListener(v -> listener.onContactClicked(contact));
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ItemContactBinding binding;

        public Holder(ItemContactBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
