/*
 * Lists participants as Contact rows in a RecyclerView and forwards removals to the owning
 * ViewParticipantsFragment. ListAdapter holds the current list and uses ContactAdapter's diff
 * callback to decide which rows change. onCreateViewHolder inflates a row and caches its views in
 * ParticipantsHolder, and onBindViewHolder fills them. A bound row takes one of three looks: a
 * server contact absent from both ServerContact lists gets a presence ring and a Gravatar or
 * default picture, a named contact gets initials on a gray circle, and a nameless one shows only
 * its formatted number. getAvatarText supplies the initials both for the named look and after a
 * failed Gravatar load.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestListener;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Rows are read with getItem and getItemCount from the list that ListAdapter currently holds.
 */
public class ViewParticipantsRv extends ListAdapter<Contact, ViewParticipantsRv.ParticipantsHolder> {
    /**
     * Receives each remove click together with the row's position and its contact.
     */
    public final ViewParticipantsFragment fragment;
    /**
     * When true, the remove button stays hidden on every row, whatever the list size.
     */
    public final boolean hideRemoveButton;

    public ViewParticipantsRv(ViewParticipantsFragment fragment, boolean hideRemoveButton) {
        // ContactAdapter's callback decides whether two Contact entries are the same row and
        // whether its content changed, so only changed rows are rebound.
        super(ContactAdapter.diffCallback);
        this.fragment = fragment;
        this.hideRemoveButton = hideRemoveButton;
    }

    /**
     * Fields start null and are filled by onCreateViewHolder, so views are looked up once per row
     * instead of on every bind.
     */
    public static class ParticipantsHolder extends RecyclerView.ViewHolder {
        public ImageView availabilityIcon, borderCircle, removeButton;
        public TextView nameText, numberText, phoneNumberText, initialsText;
        public CircleImageView avatarImage;

        public ParticipantsHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @NonNull
    @Override
    public final ParticipantsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_participants_item, parent, false);
        ParticipantsHolder participantsHolder = new ParticipantsHolder(view);
        participantsHolder.removeButton = view.findViewById(R.id.remove_participant);
        participantsHolder.availabilityIcon = view.findViewById(R.id.contact_call_availability);
        participantsHolder.avatarImage = view.findViewById(R.id.contact_item_circle_image);
        participantsHolder.initialsText = view.findViewById(R.id.contact_item_image_initials);
        participantsHolder.nameText = view.findViewById(R.id.contact_item_name);
        participantsHolder.numberText = view.findViewById(R.id.contact_item_number);
        participantsHolder.borderCircle = view.findViewById(R.id.border_circle);
        participantsHolder.phoneNumberText = view.findViewById(R.id.contact_item_phone_number);
        return participantsHolder;
    }


    @SuppressLint("DefaultLocale")
    @Override
    public final void onBindViewHolder(@NonNull ParticipantsHolder holder, @SuppressLint("RecyclerView") int position) {
        // When the item is null, only the remove button's visibility is set below, and the other
        // views keep whatever the row showed before.
        Contact contact = getItem(position);
        int size = getItemCount();
        TextView pnText = holder.phoneNumberText;
        ImageView removeButton = holder.removeButton;
        CircleImageView imageView = holder.avatarImage;
        TextView numberText = holder.numberText;
        TextView initialText = holder.initialsText;
        ImageView imageHolder = holder.borderCircle;
        TextView nameText = holder.nameText;
        int itemCount = getItemCount();
        // A lone participant cannot be removed. Rows are recycled, so the button is set back to
        // visible otherwise.
        if (itemCount <= 1 || hideRemoveButton) removeButton.setVisibility(View.GONE);
        else removeButton.setVisibility(View.VISIBLE);
        if (contact != null) {
            Context c = holder.itemView.getContext();
            Log.debug("View participants contact", contact.getAllData());
            if (contact.getWholeName(c) != null) {
                Log.debug("View participants contact", contact.getWholeName(c));
            }
            // The position is read at click time rather than captured now, because the row may
            // have moved since binding; the bound contact is passed alongside it.
            removeButton.setOnClickListener(v -> fragment.removeParticipant(holder.getBindingAdapterPosition(), contact));
            // A name that is null or empty falls back to the formatted first available number.
            if (contact.getWholeName(c) == null || contact.getWholeName(c).equals("")) {
                nameText.setText(FormatPhoneNumber.format(contact.getFirstAvailableNumber()));
            } else {
                nameText.setText(FormatPhoneNumber.format(contact.getWholeName(c)));
            }
            numberText.setVisibility(View.VISIBLE);
            // contains compares with equals, so this branch takes a server contact found in
            // neither ServerContact.sharedContacts nor ServerContact.myContacts.
            if (contact instanceof ServerContact && !((ServerContact.sharedContacts.contains(contact) || ServerContact.myContacts.contains(contact)))) {
                imageHolder.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.VISIBLE);
                pnText.setVisibility(View.GONE);
                // Presence values 0, 1 and 2 each get their own solid ring color; any other value
                // leaves the drawable the recycled row already had.
                switch (((ServerContact) contact).getPresence()) {
                    case 0:
                        imageHolder.setImageDrawable(new ColorDrawable(0xFF00AA00));
                        break;
                    case 1:
                        imageHolder.setImageDrawable(new ColorDrawable(0xFF999999));
                        break;
                    case 2:
                        imageHolder.setImageDrawable(new ColorDrawable(0xFFAA0000));
                        break;
                    default:
                        break;
                }
                numberText.setText(FormatPhoneNumber.format(contact.getFirstAvailableNumber()));
                // The picture loads only when the URL is non-empty and GlideUtility reports
                // Gravatar as enabled; otherwise the default picture is used.
                if (!contact.getGravitarURL().equals("") && GlideUtility.isGravatarEnabled(c)) {
                    GlideUtility.GlideRequest glideRequest = new GlideUtility.GlideRequest(c);
                    glideRequest.url = contact.getGravitarURL();
                    glideRequest.placeholderId = R.color.grayInfoColor;
                    glideRequest.requestListener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            holder.avatarImage.setImageResource(com.lanralin.snapmobileandroid.R.color.grayInfoColor);
                            holder.initialsText.setVisibility(View.VISIBLE);
                            holder.initialsText.setText(getAvatarText(contact, c));
                            holder.initialsText.bringToFront();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            // Returning false here and in onLoadFailed lets Glide carry on with
                            // its usual handling of the target.
                            return false;
                        }
                    };
                    glideRequest.imageView = imageView;
                    GlideUtility.load(glideRequest);
                    // Initials stay hidden while the picture loads; only the failure callback
                    // brings them back.
                    initialText.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setImageResource(R.drawable.gravitar_default);
                    initialText.setVisibility(View.INVISIBLE);
                }
            } else {
                // This check uses trim, so a name of only spaces counts as no name: the row shows
                // just the number line and the default picture.
                if (contact.getWholeName(c) == null || contact.getWholeName(c).trim().equals("")) {
                    nameText.setVisibility(View.GONE);
                    initialText.setVisibility(View.GONE);
                    numberText.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.gravitar_default);
                    pnText.setText((FormatPhoneNumber.format(contact.getFirstAvailableNumber())));
                    pnText.setVisibility(View.VISIBLE);
                } else {
                    // A named contact gets a gray circle with initials, and its number under the
                    // name.
                    pnText.setVisibility(View.GONE);
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(contact.getWholeName(c));
                    imageView.setImageResource(R.color.grayInfoColor);
                    initialText.setVisibility(View.VISIBLE);
                    initialText.setText(getAvatarText(contact, c));
                    numberText.setText(FormatPhoneNumber.format(contact.getFirstAvailableNumber()));
                }
                // The presence ring and availability icon belong only to the server-contact look,
                // so they are hidden here for recycled rows.
                imageHolder.setVisibility(View.GONE);
                holder.availabilityIcon.setVisibility(View.GONE);
            }
            if (hideRemoveButton) removeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the contact's own initials, then the name, then the number, and returns "" when none
     * of them yields enough characters.
     */
    public static String getAvatarText(Contact contact, Context c) {
        if (contact.getInitials(c) != null && !contact.getInitials(c).equals(""))
            return contact.getInitials(c);
        else if (contact.getWholeName(c) != null && !contact.getWholeName(c).equals("")) {
            String initials = "";
            // The space must not be the last character, so that a character follows it. Example:
            // "ada lovelace" gives "AL".
            if (contact.getWholeName(c).contains(" ") && contact.getWholeName(c).indexOf(" ") < contact.getWholeName(c).length() - 1) {
                int between = contact.getWholeName(c).indexOf(" ");
                initials += contact.getWholeName(c).substring(0, 1).toUpperCase();
                initials += contact.getWholeName(c).substring(between + 1, between + 2).toUpperCase();
            } else if (contact.getWholeName(c).length() >= 2)
                initials = contact.getWholeName(c).substring(0, 2);
            // A name without an inner space keeps its first two characters as typed, so "bo" stays
            // "bo", and a one-character name gives "".
            return initials;
        } else if (contact.getFirstAvailableNumber() != null && contact.getFirstAvailableNumber().length() >= 2) {
            // Example: the number "4165550100" gives "41"; a number shorter than two characters
            // falls through to "".
            return contact.getFirstAvailableNumber().substring(0, 2);
        } else {
            return "";
        }
    }
}
