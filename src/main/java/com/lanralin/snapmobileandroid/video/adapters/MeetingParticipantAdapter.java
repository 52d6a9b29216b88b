/*
 * Feeds a RecyclerView with meeting attendees through ListAdapter, so lists given to setAttendees
 * or replaceItem are diffed with DIFF_CALLBACK before rows are rebound. onCreateViewHolder looks
 * up each row's views once and stores them in a ParticipantHolder. onBindViewHolder fills that row
 * from the attendee's Contact: name, extension or email, initials, and an avatar loaded with
 * Glide. It also labels the role, adding an owner tag when the contact matches ownerNumber. The
 * three optional listeners decide whether the remove, role and resend controls show at all.
 */
package com.lanralin.snapmobileandroid.video.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.util.MiscUtils;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.video.OnMeetingParticipantRemoved;
import com.lanralin.snapmobileandroid.video.OnMeetingParticipantResendClicked;
import com.lanralin.snapmobileandroid.video.OnMeetingParticipantTypeClicked;
import com.lanralin.snapmobileandroid.video.models.Attendee;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows are immutable snapshots; changes go through setAttendees or replaceItem, which submit a
 * fresh list rather than editing the current one.
 */
public class MeetingParticipantAdapter extends ListAdapter<Attendee, MeetingParticipantAdapter.ParticipantHolder> {
    /**
     * May be null; every row's clear button is then hidden instead of wired.
     */
    public final OnMeetingParticipantRemoved removeListener;
    public final OnMeetingParticipantTypeClicked typeClickListener;
    public final OnMeetingParticipantResendClicked resendListener;
    /**
     * Number that marks which attendee is the owner; when null or empty, the number from
     * User.getExtension() is used instead.
     */
    public final String ownerNumber;

    /**
     * Rows are matched by Attendee.equals.
     */
    public static final DiffUtil.ItemCallback<Attendee> DIFF_CALLBACK = new DiffUtil.ItemCallback<Attendee>() {
        @Override
        public final boolean areItemsTheSame(Attendee oldItem, Attendee newItem) {
            return (((Attendee) oldItem).equals((Attendee) newItem));
        }

        @Override
        public final boolean areContentsTheSame(Attendee oldItem, Attendee newItem) {
            boolean result = false;
            Attendee oldContactList = (Attendee) oldItem;
            Attendee newContactList = (Attendee) newItem;
            return result;
        }
    };

    public MeetingParticipantAdapter(final OnMeetingParticipantRemoved removeListener,
                                     final OnMeetingParticipantTypeClicked typeListener,
                                     final OnMeetingParticipantResendClicked resendClicked,
                                     final String ownerNumber) {
        super(DIFF_CALLBACK);
        this.removeListener = removeListener;
        this.typeClickListener = typeListener;
        this.resendListener = resendClicked;
        this.ownerNumber = ownerNumber;
    }

    /**
     * Shows these attendees; a copy is submitted, so later changes to the caller's list need
     * another call.
     */
    public final void setAttendees(List<Attendee> attendees) {
        submitList(new ArrayList<>(attendees));
    }

    /**
     * Out-of-range indexes are ignored: with 3 rows, only 0 to 2 replace anything, and -1 or 3
     * leave the list as it is.
     */
    public final void replaceItem(final Attendee attendee, final int index) {
        if (index >= 0 && index <= getItemCount() - 1) {
            // getCurrentList is read-only in ListAdapter, so a copy is edited and submitted in its
            // place.
            List<Attendee> mutableList = new ArrayList<Attendee>(getCurrentList());
            mutableList.set(index, attendee);
            this.submitList(mutableList);
        }
    }

    @Override
    public final void onBindViewHolder(final ParticipantHolder viewHolder, final int i) {
        final ParticipantHolder participantHolder = (ParticipantHolder)viewHolder;
        final Attendee attendee = this.getItem(i);
        Contact contact = attendee.contact;
        String type = attendee.role;
        // Capitalises the first letter only, e.g. "host" becomes "Host"; null and empty roles pass
        // through unchanged.
        if (type != null && !type.equals("")) {
            type = type.substring(0, 1).toUpperCase(Locale.getDefault()) + type.substring(1);
        }

        TextView nameView = participantHolder.nameView;
        ImageView resendButton = participantHolder.resendButton;
        View buttonLayout = participantHolder.buttonLayout;
        ImageView clearButton = participantHolder.clearButton;
        TextView numberView = participantHolder.numberView;
        View itemView = participantHolder.itemView;
        CircleImageView avatarView = participantHolder.avatarView;
        TextView initialsView = participantHolder.initialsView;

        nameView.setText(FormatPhoneNumber.format(contact.getWholeName(itemView.getContext())));

        // The extension is shown when it is non-empty, otherwise the email.
        if (contact.getExtension() != null && !contact.getExtension().equals("")) {
            numberView.setText(contact.getExtension());
        } else {
            numberView.setText(contact.getEmail());
        }
        initialsView.setText(contact.getInitials(itemView.getContext()));
        final Context context = avatarView.getContext();
        // With an avatar URL, the initials are hidden once the load starts, and the failure
        // callback below shows them again.
        if (contact.getGravitarURL() != null && !contact.getGravitarURL().equals("")) {
            ((RequestBuilder) Glide.with(context).load(contact.getGravitarURL()).placeholder(R.color.grayInfoColor)).listener(new RequestListener<Drawable>() {
                @Override
                public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Drawable drawable = (Drawable)resource;
                    // Returning false lets Glide go on and set the image into the view itself.
                    return false;
                }

                // falls back to the initials on a gray background
                @Override
                public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    participantHolder.initialsView.setVisibility(View.VISIBLE);
                    participantHolder.avatarView.setImageResource(R.color.grayInfoColor);
                    return false;
                }
            }).into(avatarView);
            initialsView.setVisibility(View.INVISIBLE);
        } else {
            // Clearing cancels any load still pending on this recycled view, so an earlier row's
            // image cannot land here over the gray fill.
            initialsView.setVisibility(View.VISIBLE);
            Glide.with(context).clear(avatarView);
            avatarView.setImageResource(R.color.grayInfoColor);
        }
        String initType = this.ownerNumber;
        // Tagged as owner when the contact has ownerNumber, or, if ownerNumber is null or empty,
        // when it has User.getExtension(); otherwise only the role is shown.
        if (((initType != null && !initType.equals("")) || !attendee.contact.hasNumber(User.getExtension())) && (initType == null || !attendee.contact.hasNumber(initType))) {
            initType = type;
        } else {
            // The literal is used only when no context is available; a role of "Host" then reads
            // "Host (Owner)".
            String ownerString = "Owner";
            if (context != null) {
                ownerString = context.getString(R.string.owner);
            }
            initType = type + " (" + ownerString + ")";
        }
        participantHolder.userTypeView.setText(initType);
        // The listener fields are final, so each row gets the same choice on every bind and hidden
        // buttons never need showing again.
        if (this.removeListener != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // Passes the position this row was bound at along with the attendee.
                    removeListener.onParticipantRemoved(attendee, i);
                }
            });
        } else {
            clearButton.setVisibility(View.GONE);
        }

        if (this.typeClickListener != null) {
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // The row's button layout is handed over as well.
                    typeClickListener.onParticipantTypeClicked(attendee, i, participantHolder.buttonLayout);
                }
            });
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        if (this.resendListener != null) {
            resendButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    resendListener.onResendClicked();
                }
            });
        } else {
            resendButton.setVisibility(View.GONE);
        }

    }

    @Override
    public final ParticipantHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Views are found once per holder here, so binding reuses them instead of searching the
        // layout each time.
        final View inflatedView = MiscUtils.inflateView(parent, R.layout.item_added_meeting_participant, parent, false);
        ParticipantHolder newHolder = new ParticipantHolder(inflatedView);
        newHolder.nameView = inflatedView.findViewById(R.id.contact_item_name);
        newHolder.numberView = (TextView)inflatedView.findViewById(R.id.contact_item_number);
        newHolder.initialsView = (TextView)inflatedView.findViewById(R.id.contact_item_image_initials);
        newHolder.userTypeView = (TextView)inflatedView.findViewById(R.id.contact_item_user_type);
        newHolder.avatarView = (CircleImageView)inflatedView.findViewById(R.id.contact_item_circle_image);
        newHolder.buttonLayout = inflatedView.findViewById(R.id.participant_button_layout);
        newHolder.clearButton = (ImageView)inflatedView.findViewById(R.id.clear_button);
        newHolder.resendButton = inflatedView.findViewById(R.id.resend_button);

        return newHolder;
    }

    /**
     * Fields are filled by onCreateViewHolder, not by this constructor.
     */
    public static class ParticipantHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView numberView;
        public TextView initialsView;
        public TextView userTypeView;
        public CircleImageView avatarView;
        public RelativeLayout buttonLayout;
        public ImageView clearButton;
        public ImageView resendButton;

        public ParticipantHolder(View view) {
            super(view);
        }
    }
}
