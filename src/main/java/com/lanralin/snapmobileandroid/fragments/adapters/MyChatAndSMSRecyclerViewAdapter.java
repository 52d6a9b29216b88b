/*
 * Adapter for the conversation list: each ConversationsList row gets an avatar, initials or a
 * participant count in a circle, and its other fields come through data binding. onBindViewHolder
 * first clears the avatar and then picks one of four looks. A row with no contact gets the default
 * image, and a contact without a Gravatar URL gets initials on a gray circle. Otherwise a Gravatar
 * load is tried that falls back to initials on failure, and a conversation with participants
 * instead shows a count of the other participants. Taps go to the fragment's interaction listener
 * along with the bound conversation and row view.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.ItemChatandsmsBinding;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationsList;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ConversationsList}
 */
public class MyChatAndSMSRecyclerViewAdapter extends ListAdapter<ConversationsList, MyChatAndSMSRecyclerViewAdapter.ViewHolder> {
    /**
     * Two rows are the same conversation only when the new id is non-null and equal to the old
     * one, so conversations without an id are always treated as removed and re-added.
     */
    public static final DiffUtil.ItemCallback<ConversationsList> DIFF_CALLBACK = new DiffUtil.ItemCallback<ConversationsList>() {
        @Override
        public boolean areItemsTheSame(@NonNull ConversationsList oldItem, @NonNull ConversationsList newItem) {
            return newItem.id != null && newItem.id.equals(oldItem.id);
        }

        @Override
        public boolean areContentsTheSame(@NonNull ConversationsList oldItem, @NonNull ConversationsList newItem) {
            return oldItem.equals(newItem);
        }
    };

    public final ChatAndSMSFragment.OnChatAndSMSFragmentInteraction listener;

    public MyChatAndSMSRecyclerViewAdapter(ArrayList<ConversationsList> items, ChatAndSMSFragment.OnChatAndSMSFragmentInteraction listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
        // The starting items are handed to ListAdapter, which from then on owns the current list
        // and diffs each later submitList against it.
        submitList(items);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                         int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated through DataBindingUtil so the holder keeps the generated binding for
        // bindConversation.
        ItemChatandsmsBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.item_chatandsms, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        final ConversationsList conversation = getItem(position);
        holder.conversation = conversation;
        final TextView initialsTV =  holder.initialsView;
        final Contact contact = conversation.contact;
        final CircleImageView participantImage = holder.avatarView;



        Log.debug("Get participants is null", (holder.conversation.participants == null) + "");
        Context context = participantImage.getContext();
        // Cancels any Glide load still aimed at this recycled avatar, so an image meant for the
        // previously bound conversation cannot land on this row.
        Glide.with(context).clear(participantImage);
        // A null participant list is treated like an empty one here; the null check further down
        // only guards the else branch.
        if(holder.conversation.participants == null || holder.conversation.participants.isEmpty()) {
            Log.i("ChatAndSMS Details", conversation.getDisplayName(context) + " " + conversation.id);
            if (contact == null) {
                Log.debug("Gravatar", "Unavailable");
                // With no contact the default avatar is used, and initials from fallbackContact,
                // if there is one, are drawn over it.
                participantImage.setImageResource(R.drawable.gravitar_default);
                String initials = "";

                if (conversation.fallbackContact != null) {
                    initials = conversation.fallbackContact.getInitials(context);
                } else if (conversation.contact != null) {
                    initials = conversation.contact.getInitials(context);
                }

                // An empty initials string hides the text view, so no initials from a recycled row
                // stay visible.
                if (!"".equals(initials)) {
                    initialsTV.setText(initials);
                    initialsTV.setVisibility(View.VISIBLE);
                } else {
                    participantImage.setImageResource(R.drawable.gravitar_default);
                    initialsTV.setText("");
                    initialsTV.setVisibility(View.INVISIBLE);
                }
            }
            else if (contact.getGravitarURL().equals("")) {
                // An empty Gravatar URL means no remote image, so initials are shown over a gray
                // circle instead.
                String contactInitials = contact.getInitials(context);
                initialsTV.setText(contactInitials);
                participantImage.setImageResource(R.drawable.gray_circle);
                initialsTV.setVisibility(View.VISIBLE);
                initialsTV.bringToFront();
            } else {
                final String contactInitials = contact.getInitials(context);
                if (GlideUtility.isGravatarEnabled(context)) {
                    Log.debug("Gravitar", "true: " + contact.getGravitarURL());
                    GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(context);
                    request.url = contact.getGravitarURL();
                    // The gray colour shows while loading. The listener below acts only on
                    // failure, swapping in initials over the same gray, and both callbacks return
                    // false so Glide still updates the target itself.
                    request.placeholderId = R.color.grayInfoColor;
                    request.imageView = participantImage;
                    request.requestListener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            initialsTV.setText(contactInitials);
                            participantImage.setImageResource(R.color.grayInfoColor);
                            initialsTV.setVisibility(View.VISIBLE);
                            initialsTV.bringToFront();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    };
                    GlideUtility.load(request);
                } else {
                    participantImage.setImageResource(R.drawable.gravitar_default);
                }
                // Initials are hidden as soon as the load starts; onLoadFailed, which runs later,
                // is what makes them visible again.
                initialsTV.setVisibility(View.INVISIBLE);
            }
        }
        else{
            String participantsCount =  "";
            // Count unique participants, skipping the user's own extension and the SMS numbers
            ArrayList<String> participants = holder.conversation.participants;
            ArrayList<String> uniqueParticipants = null;
            if (participants != null && !participants.isEmpty()) {
                Log.debug("Remove duplicates", participants.toString());
                uniqueParticipants = new ArrayList<>();
                participantLoop:
                for (String participant : participants) {
                    // Quotes are stripped first, so "a@host" and a@host count as one participant.
                    String cleanParticipant = participant.replaceAll("\"", "");
                    // A participant is counted once, after quotes are removed; the entry whose
                    // user part is the user's extension is skipped as the user's own.
                    if (!uniqueParticipants.contains(cleanParticipant) && !cleanParticipant.split("@")[0].equals(User.getExtension())) {
                        ArrayList<SMSNumber> smsNumbers = SMSNumber.smsNumbers;
                        if (smsNumbers != null && !smsNumbers.isEmpty()) {
                            for (SMSNumber smsNumber : SMSNumber.smsNumbers) {
                                // A participant is skipped when it equals, or is contained in, any
                                // SMS number, for example 5551234 inside +15551234. continue
                                // participantLoop moves on to the next participant, not the next
                                // number.
                                if (smsNumber.getNumber().contains(cleanParticipant) || smsNumber.getNumber().equals(cleanParticipant)) {
                                    continue participantLoop;
                                }
                            }
                        }
                        uniqueParticipants.add(cleanParticipant);
                    }
                }
            }
            // With participants "a@h", a@h and 101@h, an extension of 101 and no matching SMS
            // number, only a@h remains and the circle shows 1.
            participantsCount =  uniqueParticipants != null ? uniqueParticipants.size() + "" : "";
            initialsTV.setText(participantsCount);
            participantImage.setImageResource(R.drawable.gray_circle);
            initialsTV.setVisibility(View.VISIBLE);
            initialsTV.bringToFront();
        }



        // The listener reads holder.conversation at click time, so it reports whatever
        // conversation the holder is bound to when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onChatAndSMSFragmentInteraction(holder.conversation,holder.itemView);
                }
            }
        });
        // context must be set before bindConversation, which passes it to the layout binding.
        holder.context = context;
        holder.bindConversation(conversation);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same root view as the inherited itemView, kept in its own field.
         */
        public final View itemView;
        public final ItemChatandsmsBinding binding;
        public final TextView initialsView;
        public final CircleImageView avatarView;
        public ConversationsList conversation;
        public Context context;

        public ViewHolder(ItemChatandsmsBinding binding) {
            super(binding.getRoot());
            itemView = binding.getRoot();
            this.binding = binding;
            initialsView = itemView.findViewById(R.id.contact_item_image_initials);
            avatarView = itemView.findViewById(R.id.contact_item_circle_image);
        }

        public void bindConversation(ConversationsList conversationsList) {
            binding.setConversation(conversationsList);
            binding.setContext(context);
            // Applies the new variables immediately instead of on the next frame, so a recycled
            // row does not briefly show the previous conversation.
            binding.executePendingBindings();
        }
    }
}
