/*
 * Shows the open private chat conversations of a video meeting, one row per Attendee, each with a
 * preview of its last message. Rows are drawn straight from the attendees list, which setAttendees
 * replaces wholesale before redrawing every row. For each row, the adapter asks lastMessageFinder
 * for the latest message with that attendee and builds a "sender: text" line. A tap on the row and
 * a tap on the remove button hand the Attendee to their two listeners. Name, initials and avatar
 * come from the linked Contact when there is one, otherwise from the attendee.
 */
package com.lanralin.snapmobileandroid.video.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.OnPrivateChatConversationClicked;
import com.lanralin.snapmobileandroid.video.OnPrivateChatConversationRemoved;
import com.lanralin.snapmobileandroid.video.OnSearchForLastMessageWithAttendeeId;
import com.lanralin.snapmobileandroid.video.models.Attendee;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PrivateVideoChatConversationAdapter extends RecyclerView.Adapter<PrivateVideoChatConversationAdapter.PrivateChatViewHolder> {
    public final OnPrivateChatConversationClicked clickListener;
    public final OnPrivateChatConversationRemoved removeListener;
    public final OnSearchForLastMessageWithAttendeeId lastMessageFinder;
    /**
     * Starts empty so that getItemCount works before any list is set; it is untyped, so items are
     * cast to Attendee when bound.
     */
    public ArrayList attendees = new ArrayList();

    public PrivateVideoChatConversationAdapter(OnPrivateChatConversationClicked clickListener,
                                               OnPrivateChatConversationRemoved removeListener,
                                               OnSearchForLastMessageWithAttendeeId lastMessageFinder) {
        this.clickListener = clickListener;
        this.removeListener = removeListener;
        this.lastMessageFinder = lastMessageFinder;
    }

    /**
     * Chains to the listener-only constructor, then replaces the empty default list with the given
     * one.
     */
    public PrivateVideoChatConversationAdapter(ArrayList attendees, OnPrivateChatConversationClicked clickListener,
                                               OnPrivateChatConversationRemoved removeListener,
                                               OnSearchForLastMessageWithAttendeeId lastMessageFinder) {
        this(clickListener, removeListener, lastMessageFinder);
        this.attendees = attendees;
    }

    public final void setAttendees(ArrayList attendees) {
        this.attendees = attendees;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return attendees.size();
    }

    @Override
    public final PrivateChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = MiscUtils.inflateView(parent, R.layout.private_message_conversation_layout, parent, false);
        return new PrivateChatViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(PrivateChatViewHolder viewHolder, int position) {
        Attendee attendee = (Attendee) attendees.get(position);
        Contact contact = attendee.contact;
        View rootView = viewHolder.rootView;
        CircleImageView avatarView = viewHolder.avatarView;
        TextView initialsView = viewHolder.initialsView;
        View rowView = viewHolder.itemView;
        Context context = rootView.getContext();
        // Both listeners are set again on every bind, so a recycled row acts on the attendee it
        // now shows; a null listener makes the tap do nothing.
        viewHolder.removeButton.setOnClickListener(v -> {
            if (removeListener != null) {
                removeListener.onConversationRemoved(attendee);
            }
        });
        rootView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onConversationClicked(attendee);
            }
        });

        String name = null;
        // The name and initials prefer the linked contact's non-null values, otherwise the
        // attendee's own.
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

        // Stays empty when there is no finder or no message, which also clears any preview left on
        // a recycled row.
        String lastMessagePreview = "";
        if (lastMessageFinder != null) {
            ConversationMessage message = lastMessageFinder.findLastMessage(attendee.attendeeId);
            if (message != null) {
                StringBuilder sb = new StringBuilder();
                // A sender that is the user's own extension is shown as "you".
                if (MeetingActivity.isOwnId(message.sender)) {
                    sb.append(context.getString(R.string.you));
                } else {
                    // Any other sender is labelled with this row's name, not with anything looked
                    // up from message.sender. For a name "  Ann Lee " and text "hi", the trimmed
                    // name is cut at its first space, giving "Ann: hi". A name with no space is
                    // appended as is, untrimmed.
                    if (name != null) {
                        // Only the first name is shown in the preview
                        if (name.trim().contains(" ")) {
                            sb.append(name.trim().substring(0, name.trim().indexOf(" ")));
                        } else {
                            sb.append(name);
                        }
                    } else {
                        // A null name falls back to the unknown string resource.
                        sb.append(context.getString(R.string.unknown));
                    }
                }
                sb.append(": ").append(message.text);
                lastMessagePreview = sb.toString();
            }
        }

        viewHolder.numberView.setText(lastMessagePreview);

        // Same avatar rule as the other attendee rows: with no URL, a pending load is cleared and
        // the initials are shown on gray; otherwise Glide loads the URL, and a failure brings the
        // initials back.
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
     * All views are found once, in the constructor; removeButton is the remove_attendee view.
     */
    public static class PrivateChatViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView nameView;
        public final TextView initialsView;
        public final TextView numberView;
        public final CircleImageView avatarView;
        public final ImageView removeButton;

        public PrivateChatViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.contact_item_name);
            numberView = (TextView) itemView.findViewById(R.id.contact_item_number);
            initialsView = (TextView) itemView.findViewById(R.id.contact_item_image_initials);
            avatarView = (CircleImageView) itemView.findViewById(R.id.contact_item_circle_image);
            removeButton = (ImageView) itemView.findViewById(R.id.remove_attendee);
        }
    }
}
