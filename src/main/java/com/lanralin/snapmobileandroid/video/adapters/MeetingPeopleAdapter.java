/*
 * Lists contacts in a video-meeting people picker and narrows them by a typed query. The adapter
 * keeps the full list in people and hands ListAdapter the list to show, which it diffs with
 * ContactAdapter.diffCallback. PeopleFilter builds a matching list from either people or the
 * currently shown list on the filter's worker thread, and publishResults submits it back. Its
 * query field remembers the last constraint so that a longer query searches only what is shown.
 * Each bound row shows a name, one contact detail, and either an avatar loaded by URL with Glide
 * or initials.
 */
package com.lanralin.snapmobileandroid.video.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.util.MiscUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.adapters.ContactAdapter;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MeetingPeopleAdapter extends ListAdapter<Contact, MeetingPeopleAdapter.PeopleHolder> implements Filterable {

    /**
     * Created lazily by getFilter and stays null until the first search, which is why
     * clearFilterQuery checks it before casting.
     */
    public Filter filter;
    /**
     * Full, unfiltered contact list, read when a query is cleared or no longer extends the last
     * one; it is untyped, so filterContacts casts each element to Contact.
     */
    public ArrayList people;
    public final OnContactItemClicked clickListener;

    /**
     * The given list is both stored as people and submitted as is, so the full list and the shown
     * list start as the same object.
     */
    public MeetingPeopleAdapter(ArrayList people, OnContactItemClicked clickListener) {
        super(ContactAdapter.diffCallback);
        this.people = people;
        this.clickListener = clickListener;
        submitList(people);
    }

    /**
     * Replaces the full list and shows all of it.
     */
    public final void setContacts(ArrayList<Contact> contacts) {
        people = contacts;
        // ListAdapter ignores a submit of the list it already holds, so submitting a fresh copy
        // makes sure the new contents are diffed and shown.
        submitList(new ArrayList<>(contacts));
    }

    /**
     * With query empty, any next constraint passes the startsWith test, so the next search narrows
     * the list currently shown rather than starting from people.
     */
    public final void clearFilterQuery() {
        if (filter != null) {
            ((PeopleFilter) filter).query = "";
        }
    }

    @Override
    public final Filter getFilter() {
        if (filter == null) {
            filter = new PeopleFilter();
        }
        return filter;
    }

    @Override
    public final PeopleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the row itself.
        View view = MiscUtils.inflateView(parent, R.layout.item_people_video_meeting, parent, false);
        PeopleHolder viewHolder = new PeopleHolder(view);
        // The row's views are looked up once here and kept on the holder for every later bind.
        viewHolder.nameView = (TextView) view.findViewById(R.id.people_name);
        viewHolder.numberView = (TextView) view.findViewById(R.id.people_number);
        viewHolder.initialsView = (TextView) view.findViewById(R.id.people_item_image_initials);
        viewHolder.avatarView = (CircleImageView) view.findViewById(R.id.people_item_circle_image);

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(PeopleHolder viewHolder, int position) {
        Contact item = getItem(position);
        TextView initialsView = viewHolder.initialsView;
        CircleImageView avatarView = viewHolder.avatarView;
        TextView numberView = viewHolder.numberView;

        viewHolder.nameView.setText(item.getWholeName(viewHolder.itemView.getContext()));
        // Shows the first non-empty value among the extension, the first available number and the
        // email. Both numbers go through FormatPhoneNumber.format, and the email is shown raw.
        // When all three are empty, numberView is not set here.
        if (null != item.getExtension() && !item.getExtension().equals("")) {
            numberView.setText(FormatPhoneNumber.format(item.getExtension()));
        } else if (null != item.getFirstAvailableNumber() && !item.getFirstAvailableNumber().equals("")) {
            numberView.setText(FormatPhoneNumber.format(item.getFirstAvailableNumber()));
        } else if (null != item.getEmail() && !item.getEmail().equals("")) {
            numberView.setText(item.getEmail());
        }
        // With a URL, Glide shows the gray placeholder while loading, and the initials are hidden.
        // On failure, the listener fills in and shows the initials over a gray avatar. Returning
        // false from both callbacks leaves Glide's normal handling of the target in place.
        if (item.getGravitarURL() != null && !item.getGravitarURL().equals("")) {
            Glide.with(avatarView.getContext())
                    .load(item.getGravitarURL())
                    .placeholder(R.color.grayInfoColor)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            initialsView.setText(item.getInitials(initialsView.getContext()));
                            initialsView.setVisibility(View.VISIBLE);
                            avatarView.setImageResource(R.color.grayInfoColor);
                            return false;
                        }
                    })
                    .into(avatarView);
            // Set right after the request starts, so that initials left over on a recycled row are
            // hidden.
            initialsView.setVisibility(View.INVISIBLE);
        } else {
            initialsView.setVisibility(View.VISIBLE);
            // Initials are set here and, for rows with a URL, when the image fails to load.
            initialsView.setText(item.getInitials(viewHolder.itemView.getContext()));
            // Clearing cancels any load still pending for this recycled view, so an earlier row's
            // image cannot arrive after the gray fill.
            Glide.with(avatarView.getContext()).clear(avatarView);
            avatarView.setImageResource(R.color.grayInfoColor);
        }

        // The click hands over the Contact captured at bind time; with a null listener the click
        // does nothing.
        viewHolder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                viewHolder.getBindingAdapterPosition();
                clickListener.onContactClicked(item);
            }
        });
    }

    /**
     * Search over the contacts. query holds the last raw constraint, and results is a single
     * object that every filtering run overwrites and returns.
     */
    public class PeopleFilter extends Filter {

        public String query = "";
        public final FilterResults results = new FilterResults();

        @Override
        public final FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null && constraint.length() != 0) {
                // A query that does not extend the last one may widen the search, so start again from all people
                if (!constraint.toString().startsWith(query)) {
                    // Query not extending the last: filter from all people, since the current list
                    // may lack matches. Example: after "smi" shrinks to "sm", "Small" must come
                    // back.
                    filterContacts(people, constraint);
                } else {
                    // A query extending the old one only narrows, so filtering the shown list is enough.
                    filterContacts(getCurrentList(), constraint);
                }
            } else {
                // Every string contains the empty string, so the filterContacts call below
                // replaces these results with a new list holding every person in the original
                // order.
                results.values = people;
                results.count = people.size();
                query = "";
                filterContacts(people, "");
            }
            // Stored as typed, not upper-cased, because the next call compares against it with
            // startsWith.
            query = constraint != null ? constraint.toString() : "";
            return results;
        }

        /**
         * Upper-cases the names, the email and the constraint in the default locale, so matching
         * ignores case. The four numbers go through FormatPhoneNumber.normalize before a plain
         * contains test. A contact is kept if the constraint appears in either name, otherwise in
         * any of the numbers, otherwise in the email. Each contact is added at most once and in
         * source order. For example, "ann" becomes "ANN" and keeps a first name "Joanne". The list
         * is written into the shared results object.
         */
        public final void filterContacts(List contacts, CharSequence constraint) {
            List<Contact> filteredContacts = new ArrayList<>();
            boolean createNewList = false;
            for (Object object : contacts) {
                Contact contact = (Contact) object;
                String firstName = contact.getFirstName().toUpperCase(Locale.getDefault());
                String lastName = contact.getLastName().toUpperCase(Locale.getDefault());
                String extensionNumber = FormatPhoneNumber.normalize(contact.getExtension());
                String workNumber = FormatPhoneNumber.normalize(contact.getWorkNumber());
                String homeNumber = FormatPhoneNumber.normalize(contact.getHomeNumber());
                String cellNumber = FormatPhoneNumber.normalize(contact.getCellNumber());
                String email = contact.getEmail();
                if (email != null && !email.equals("")) {
                    email = email.toUpperCase(Locale.getDefault());
                }

                String c = constraint.toString().toUpperCase(Locale.getDefault());
                if (firstName.contains(c) || lastName.contains(c)) {
                    filteredContacts.add(contact);
                    createNewList = true;
                } else if (extensionNumber.contains(c) || workNumber.contains(c) || homeNumber.contains(c) || cellNumber.contains(c)) {
                    filteredContacts.add(contact);
                    createNewList = true;
                } else if (email != null && email.contains(c)) {
                    filteredContacts.add(contact);
                    createNewList = true;
                }
            }
            if (!createNewList) {
                filteredContacts.clear();
            }
            results.values = filteredContacts;
            results.count = filteredContacts.size();
        }

        /**
         * Runs on the UI thread. ListAdapter diffs the new list against the shown one, and the new
         * list becomes getCurrentList for the next narrowing search.
         */
        @Override
        public final void publishResults(CharSequence constraint, FilterResults results) {
            submitList((List<Contact>) results.values);
        }
    }

    /**
     * The fields are filled in by onCreateViewHolder, not by the constructor.
     */
    public static class PeopleHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView numberView;
        public TextView initialsView;
        public CircleImageView avatarView;

        public PeopleHolder(View itemView) {
            super(itemView);
        }
    }
}
