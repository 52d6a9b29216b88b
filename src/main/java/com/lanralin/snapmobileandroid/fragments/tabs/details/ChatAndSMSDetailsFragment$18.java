/*
 * Refreshes the subtitle text of message rows currently bound in the RecyclerView, then re-posts
 * the fragment's refreshRunnable on its handler one minute later. Each row's text comes from the
 * fragment's getMessageSubtitle, passing true for received rows and false for sent rows. Rows
 * whose media URI the ImageStack still lists as pending or loading are left alone.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.adapters.ChatDetailsRVAdapter;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ImageStack;

class ChatAndSMSDetailsFragment$18 implements Runnable {
    public final ChatAndSMSDetailsFragment fragment;

    public ChatAndSMSDetailsFragment$18(ChatAndSMSDetailsFragment chatAndSMSDetailsFragment) {
        this.fragment = chatAndSMSDetailsFragment;
    }

    @Override
    public final void run() {
        ChatDetailsRVAdapter messageAdapter = this.fragment.messageAdapter;
        if (messageAdapter != null) {
            // Walks adapter positions from last to first; the messages list size is read only
            // once, when the loop starts.
            for (int i = messageAdapter.messages.size() - 1; i >= 0; --i) {
                // This returns null for positions with no bound holder, such as rows off screen,
                // so only laid-out rows are touched.
                RecyclerView.ViewHolder viewHolder = ChatAndSMSDetailsFragment.messageRecyclerView.findViewHolderForAdapterPosition(i);
                ConversationMessage conversationMessage = this.fragment.messageAdapter.getMessageAt(i);
                if (viewHolder == null || conversationMessage == null) continue;
                // messages whose media is tracked by the image stack keep their current subtitle
                ImageStack imageStack = ImageStack.getInstance();
                Uri mediaUri = conversationMessage.mediaUri;
                boolean pending;
                // Each lookup holds the ImageStack instance's lock only for the duration of the
                // contains call.
                synchronized (imageStack) {
                    pending = imageStack.pendingUris.contains(mediaUri);
                }
                if (pending) continue;
                ImageStack imageStack2 = ImageStack.getInstance();
                Uri mediaUri2 = conversationMessage.mediaUri;
                boolean loading;
                synchronized (imageStack2) {
                    loading = imageStack2.loadingUris.contains(mediaUri2);
                }
                if (loading) continue;
                // View types map to holders by the casts below: 0 is sent text, 1 received text, 2
                // sent media and 3 received media. Any other type is left unchanged.
                switch (viewHolder.getItemViewType()) {
                    case 3: {
                        ((TextView)((ChatDetailsRVAdapter.MediaReceived) viewHolder).itemView.findViewById(R.id.send_picture_status)).setText(this.fragment.getMessageSubtitle(conversationMessage, true));
                        break;
                    }
                    case 2: {
                        TextView textView = (TextView)((ChatDetailsRVAdapter.MediaSent) viewHolder).itemView.findViewById(R.id.send_picture_status);
                        // Sent media turns red when ImageStack reports the URI pending and grey
                        // otherwise, so a reused holder never keeps the previous row's colour.
                        if (ImageStack.getInstance().isPending(conversationMessage.mediaUri)) {
                            textView.setTextColor(ContextCompat.getColor(this.fragment.getContext(), R.color.red));
                        } else {
                            textView.setTextColor(ContextCompat.getColor(this.fragment.getContext(), R.color.grey_color));
                        }
                        textView.setText(this.fragment.getMessageSubtitle(conversationMessage, false));
                        break;
                    }
                    case 1: {
                        ((TextView)((ChatDetailsRVAdapter.ViewHolderReceived) viewHolder).itemView.findViewById(R.id.text_message_time)).setText(this.fragment.getMessageSubtitle(conversationMessage, true));
                        break;
                    }
                    case 0: {
                        ((TextView)((ChatDetailsRVAdapter.ViewHolderSent) viewHolder).itemView.findViewById(R.id.text_message_time)).setText(this.fragment.getMessageSubtitle(conversationMessage, false));
                    }
                }
            }
        }
        // This runs even when the adapter is null, so a missing adapter does not stop the repeat.
        // 60000 ms is one minute.
        this.fragment.handler.postDelayed(this.fragment.refreshRunnable, 60000L);
    }
}
