/*
 * Binds a plain list of meeting attendees to rows that show a device-type icon, an avatar with an
 * active-speaker highlight, a name, a number and a user type. The list lives in the public items
 * field, and no method here calls a notify method, so any caller that changes it must notify the
 * adapter. Each row prefers the attendee's Contact for its avatar and text. When there is no
 * Contact, it falls back to the attendee's own fields. The more button forwards the attendee and
 * the button view to the listener.
 */
package com.lanralin.snapmobileandroid.video.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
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
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.uicomponents.ActiveSpeakerDrawable;
import com.lanralin.snapmobileandroid.video.OnVideoMeetingParticipantMoreClicked;
import com.lanralin.snapmobileandroid.video.models.Attendee;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MeetingParticipantFragmentAdapter extends RecyclerView.Adapter<MeetingParticipantFragmentAdapter.ParticipantViewHolder> {

    /**
     * Public and mutable; getItemCount copes with it being set to null.
     */
    public ArrayList<Attendee> items = new ArrayList<>();

    public final OnVideoMeetingParticipantMoreClicked moreListener;

    /**
     * The listener may be null; clicks are then ignored, and the button stays visible.
     */
    public MeetingParticipantFragmentAdapter(OnVideoMeetingParticipantMoreClicked listener) {
        moreListener = listener;
    }

    /**
     * Views are looked up once, when the holder is built, and reused on every bind.
     */
    public static class ParticipantViewHolder extends RecyclerView.ViewHolder {
        public final ImageView typeIcon;
        public final ImageView moreButton;
        public final CircleImageView avatarView;
        public final CardView gravatarCard;
        public final CardView activeSpeakerBadge;
        public final TextView numberView;
        public final TextView nameView;
        public final TextView initialsView;
        public final TextView userTypeView;

        public ParticipantViewHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.participant_type);
            moreButton = itemView.findViewById(R.id.more_button);
            avatarView = itemView.findViewById(R.id.contact_item_circle_image);
            numberView = itemView.findViewById(R.id.contact_item_number);
            nameView = itemView.findViewById(R.id.contact_item_name);
            initialsView =  itemView.findViewById(R.id.contact_item_image_initials);
            userTypeView =  itemView.findViewById(R.id.contact_item_user_type);
            gravatarCard = itemView.findViewById(R.id.gravatar_card_view);
            activeSpeakerBadge = itemView.findViewById(R.id.active_speaker_badge_card);
        }
    }

    @Override
    public final ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParticipantViewHolder(MiscUtils.inflateView(parent, R.layout.item_video_meeting_fragment_participant, parent, false));
    }

    @Override
    public final int getItemCount() {
        return (items != null) ? items.size() : 0 ;
    }

    @Override
    public final void onBindViewHolder(ParticipantViewHolder holder, int position) {
        final ParticipantViewHolder viewHolder = (ParticipantViewHolder) holder;
        final Attendee attendee = items.get(position);
        Contact participant = attendee.contact;
        // Logs the id and speaker flag on every bind.
        Log.debug("MeetingParticipantFragmentAdapter","Attendee id " + attendee.id + ", speaker: " + attendee.activeSpeaker);

        // The icon comes from the attendee's address; see getTypeResource.
        viewHolder.typeIcon.setImageResource(getTypeResource(attendee.address));
        // The click listener is set again on each bind, so a recycled row reports the attendee it
        // now shows.
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreListener != null) {
                    moreListener.onMoreClicked(attendee, viewHolder.moreButton);
                }
            }
        });

        Context context = viewHolder.avatarView.getContext();

        // The contact's gravatar URL wins when it is non-empty. Otherwise attendee.avatarUrl is
        // used, as it is when there is no contact.
        String imageUrl = !((participant == null) || participant.getGravitarURL() == null || participant.getGravitarURL().equals("")) ? participant.getGravitarURL() : attendee.avatarUrl;


        // draw active speaker highlight here
        Drawable activeSpeakerDrawable = attendee.activeSpeaker
                ? new ActiveSpeakerDrawable()
                : ContextCompat.getDrawable(context, R.color.transparent);
        // Both the badge and the card background are set on every bind, so a recycled row drops a
        // highlight left from its previous attendee.
        viewHolder.activeSpeakerBadge.setVisibility( attendee.activeSpeaker
                ? View.VISIBLE
                : View.GONE);

        viewHolder.gravatarCard.setBackground(activeSpeakerDrawable);


        // An empty or missing URL shows the initials over gray, after clearing any Glide load
        // still pending on this view.
        if (imageUrl == null || imageUrl.equals("")) {
              viewHolder.initialsView.setVisibility(View.VISIBLE);
              Glide.with(context).clear(viewHolder.avatarView);
              viewHolder.avatarView.setImageResource(R.color.grayInfoColor);
        } else {
            ((RequestBuilder) Glide.with(context).load(imageUrl)
                    .placeholder(R.color.grayInfoColor))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Drawable drawable = (Drawable) resource;
                            // Returning false lets Glide set the loaded image into the view.
                            return false;
                        }

                        // falls back to the initials on a gray background
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            viewHolder.initialsView.setVisibility(View.VISIBLE);
                            viewHolder.avatarView.setImageResource(R.color.grayInfoColor);
                            return false;
                        }
                    })
            .into(viewHolder.avatarView);
            // The initials stay hidden unless the load fails, and the failure callback shows them
            // again.
            viewHolder.initialsView.setVisibility(View.INVISIBLE);
        }

        String number; String name; String initials;
        if (participant != null) {
            // A contact shows its extension when it has one, otherwise its email.
            number = !((participant.getExtension() == null) || participant.getExtension().equals("")) ? participant.getExtension() : participant.getEmail();
            // A contact with no whole name is named by its first available number.
            name = !((participant.getWholeName(context) == null) || participant.getWholeName(context).equals("")) ? participant.getWholeName(context) : participant.getFirstAvailableNumber();
            initials = participant.getInitials(context);
        } else {
            // Without a contact, the attendee's number is used, or its email if the number is
            // empty; an empty name falls back to the number.
            number = !((attendee.number == null) || attendee.number.equals("")) ? attendee.number : attendee.email;
            name = !((attendee.name == null) || attendee.name.equals("")) ? attendee.name : attendee.number;
            initials = attendee.initials;
        }
        viewHolder.numberView.setText(FormatPhoneNumber.format(number));
        viewHolder.nameView.setText(FormatPhoneNumber.format(name));
        viewHolder.initialsView.setText(initials);
        // The user type is shown as given, with no capitalising.
        viewHolder.userTypeView.setText(attendee.userType);
    }

    /**
     * Uses the part of the address before the first "@", or the whole address. An id ending in
     * "vb" gets the computer icon and anything else the phone icon. For example, "1234vb@host"
     * gives "1234vb" and a computer, while "5551234" gives a phone.
     */
    private int getTypeResource(String address) {
        String id;
        if (address.contains("@")) {
            int symbolIndex = address.indexOf("@");
            id = address.substring(0, symbolIndex);
        } else {
            id = address;
        }

        return (id.endsWith("vb")) ? R.drawable.ic_computer_black : R.drawable.ic_phone_android;
    }
}
