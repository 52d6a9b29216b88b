/*
 * Lists meeting attendees to pick from when starting a private chat, with a search that narrows
 * the rows. The adapter holds the full attendees list and a visibleAttendees list that the rows
 * are drawn from; the constructor starts both as the same list. PrivateChatAttendeeFilter searches
 * one of the two lists on the filter's worker thread. Its publishResults, like submitList, swaps
 * visibleAttendees and redraws every row. Each row prefers the attendee's linked Contact for name,
 * initials, number and avatar, falls back to the attendee's own fields, and passes its Attendee to
 * the click listener when tapped.
 */
package com.lanralin.snapmobileandroid.video.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.MiscUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.video.OnPrivateChatConversationClicked;
import com.lanralin.snapmobileandroid.video.models.Attendee;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewPrivateChatConversationAdapter extends RecyclerView.Adapter<NewPrivateChatConversationAdapter.NewPrivateChatViewHolder> implements Filterable {

    /**
     * What the rows show: the full list, a search result, or any list passed to submitList.
     */
    public List visibleAttendees;
    /**
     * Unfiltered source, used when a search is cleared or no longer extends the previous one.
     */
    public final ArrayList attendees;
    public PrivateChatAttendeeFilter filter;
    public final OnPrivateChatConversationClicked clickListener;

    public NewPrivateChatConversationAdapter(ArrayList attendees, OnPrivateChatConversationClicked clickListener) {
        this.attendees = attendees;
        visibleAttendees = this.attendees;
        this.clickListener = clickListener;

        notifyDataSetChanged();
    }

    /** Shows only these attendees (a search result). */
    public final void submitList(List attendees) {
        // Every row is redrawn, because no per-item changes are computed.
        visibleAttendees = attendees;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // A null visible list counts as empty.
        return visibleAttendees != null ? visibleAttendees.size() : 0;
    }

    @Override
    public final Filter getFilter() {
        if (filter == null) {
            filter = new PrivateChatAttendeeFilter();
        }
        return filter;
    }

    @Override
    public final NewPrivateChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = MiscUtils.inflateView(parent, R.layout.video_meeting_chat_attendee_layout, parent, false);
        return new NewPrivateChatViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(NewPrivateChatViewHolder viewHolder, int position) {
        // Positions index visibleAttendees, so they refer to the current search result, not to the
        // full list.
        Attendee attendee = (Attendee) visibleAttendees.get(position);
        Contact contact = attendee.contact;

        View rootView = viewHolder.rootView;
        CircleImageView avatarView = viewHolder.avatarView;
        TextView initialsView = viewHolder.initialsView;
        View rowView = viewHolder.itemView;
        Context context = rootView.getContext();
        // The listener captures this row's Attendee; with a null clickListener, a tap does
        // nothing.
        rootView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onConversationClicked(attendee);
            }
        });

        String name = null;
        // The contact's whole name is used only when a contact is linked and the name is not null;
        // otherwise attendee.name is used. Initials follow the same rule below.
        if (contact != null && contact.getWholeName(rowView.getContext()) != null) {
            name = contact.getWholeName(rowView.getContext());
        } else {
            name = attendee.name;
        }
        String initials = null;
        if (contact != null && contact.getInitials(rowView.getContext()) != null) {
            initials = contact.getInitials(rowView.getContext());
        } else {
            initials = attendee.initials;
        }
        initialsView.setText(initials);
        viewHolder.nameView.setText(name);
        // The number also prefers the contact's first available number; a non-null one wins over
        // attendee.number even when it is empty.
        viewHolder.numberView.setText(FormatPhoneNumber.format((contact != null && contact.getFirstAvailableNumber() != null) ? contact.getFirstAvailableNumber() : attendee.number));

        // Without a contact or URL, any pending Glide load for this recycled view is cleared
        // before the gray fill, and the initials are shown. With a URL, the image loads over a
        // gray placeholder and the initials are hidden. A failed load brings back the initials set
        // above over a gray avatar.
        if (contact == null || contact.getGravitarURL() == null || contact.getGravitarURL().equals("")) {
            Glide.with(context).clear(avatarView);
            initialsView.setVisibility(View.VISIBLE);
            avatarView.setImageResource(R.color.grayInfoColor);
        } else {
            Glide.with(context)
                    .load(contact.getGravitarURL())
                    .placeholder(R.color.grayInfoColor)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            initialsView.setVisibility(View.VISIBLE);
                            avatarView.setImageResource(R.color.grayInfoColor);
                            return false;
                        }
                    })
                    .into(avatarView);
            initialsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * All views are looked up once, in the constructor.
     */
    public static class NewPrivateChatViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView nameView;
        public final TextView initialsView;
        public final TextView numberView;
        public final CircleImageView avatarView;

        public NewPrivateChatViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.contact_item_name);
            numberView = (TextView) itemView.findViewById(R.id.contact_item_number);
            initialsView = (TextView) itemView.findViewById(R.id.contact_item_image_initials);
            avatarView = (CircleImageView) itemView.findViewById(R.id.contact_item_circle_image);
        }
    }

    /**
     * query keeps the last raw constraint for choosing which list to search; results is reused and
     * overwritten by each call.
     */
    public class PrivateChatAttendeeFilter extends Filter {
        public final FilterResults results = new FilterResults();
        public String query = "";

        @Override
        public final FilterResults performFiltering(CharSequence constraint) {
            ArrayList sourceAttendees = attendees;
            // A null or empty constraint returns the full attendees list itself, not a filtered
            // copy.
            if (constraint == null || constraint.length() == 0) {
                results.values = sourceAttendees;
                results.count = sourceAttendees.size();
                query = "";
            } else {
                // A query that does not extend the last one may widen the search, so start again from all attendees
                boolean isReFiltering = !constraint.toString().startsWith(query);
                // When the new text extends the last one, e.g. "an" then "ann", only the visible
                // rows are searched. A string containing "ann" also contains "an", so no match can
                // be missing from them.
                List sourceList = !isReFiltering ? visibleAttendees : sourceAttendees;

                // Lower-cased here so that it can be compared with the lower-cased names in
                // filterAttendees.
                String validatedStr = constraint.toString().toLowerCase(Locale.getDefault());
                filterAttendees(validatedStr, sourceList);
            }
            query = constraint != null ? constraint.toString() : "";
            return results;
        }

        /**
         * The attendees parameter hides the field of the same name, so the loop walks whichever
         * list performFiltering chose. Names are lower-cased before matching, but phoneNumber and
         * username are compared as stored. So "ann" matches the name "Ann", but a username only if
         * it holds "ann" in lower case. Matches keep source order.
         */
        public final void filterAttendees(String constraint, List attendees) {
            List<Attendee> filteredAttendees = new ArrayList<>();

            Locale locale = Locale.getDefault();

            for (Object object : attendees) {
                Attendee attendee = (Attendee) object;
                String identifier = attendee.name.toLowerCase(locale);
                String phoneNumber = attendee.phoneNumber;
                String username = attendee.username;
                if (identifier.contains(constraint) || phoneNumber.contains(constraint) || username.contains(constraint)) {
                    filteredAttendees.add(attendee);
                }
            }

            results.values = filteredAttendees;
            results.count = filteredAttendees.size();
        }

        /**
         * Runs on the UI thread and redraws all rows. The result also becomes the source for the
         * next narrowing search.
         */
        @Override
        public final void publishResults(CharSequence constraint, FilterResults results) {
            visibleAttendees = (List) results.values;
            notifyDataSetChanged();
        }
    }
}
