/*
 * Runs on LinphoneActivity.executor after Resend is tapped. It looks up the message at the stored
 * position and finds the LastSentMedia kept for its Uri in ImageStack.failedMedia, holding the
 * stack's lock while it does. It returns quietly if the fragment is detached or either lookup
 * fails. Otherwise it calls ApiManager.uploadMmsImage with the saved sender, recipient, body,
 * session, type and caption, then posts $39$1$1 to the UI thread.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.Context;
import android.net.Uri;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.objects.ImageStack;
import com.lanralin.snapmobileandroid.objects.LastSentMedia;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

/**
 * Uploads a failed picture again with the data kept when it failed, marks it as sending and
 * redraws its row ($39$1$1).
 */
class ChatAndSMSDetailsFragment$39$1 implements Runnable {
    public final ChatAndSMSDetailsFragment$39 parent;

    public ChatAndSMSDetailsFragment$39$1(ChatAndSMSDetailsFragment$39 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        ChatAndSMSDetailsFragment fragment = this.parent.fragment;
        Context context = fragment.getContext();
        if (context == null || fragment.messageAdapter.getMessageAt(this.parent.position) == null) return;
        Uri uri = fragment.messageAdapter.getMessageAt(this.parent.position).mediaUri;
        LastSentMedia media = null;
        ImageStack stack = ImageStack.getInstance();
        synchronized (stack) {
            // The whole list is scanned, so when several entries share one Uri the last one wins.
            for (LastSentMedia m : stack.failedMedia) if (uri != null && uri.equals(m.mediaUri)) media = m;
        }
        if (media == null) return;
        stack.add(uri);
        fragment.messageAdapter.updateMediaSendingState(true, uri);
        ApiManager.uploadMmsImage(media.senderId, media.recipientId, media.messageBody, media.sessionId, context, media.mediaType,
                media.mediaCaption, uri, VolleyUtility.userAgent(context), null, null);
        fragment.requireActivity().runOnUiThread(new ChatAndSMSDetailsFragment$39$1$1(this));
    }
}
