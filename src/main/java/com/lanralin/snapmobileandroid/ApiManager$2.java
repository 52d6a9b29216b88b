/*
 * Handles a failed MMS upload. It logs the Volley error, records the upload's details in the
 * shared ImageStack's failedMedia list, and marks the item as failed in each chat view that is
 * open. The listener is built with the same values the request sent, so the failed item can later
 * be described from failedMedia alone. A null error does nothing at all. As on success, the
 * details fragment, bubble activity and video-meeting fragment are handled independently, and each
 * removes and clears the Uri from ImageStack.
 */
package com.lanralin.snapmobileandroid;

import android.net.Uri;
import android.text.SpannableString;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ImageStack;
import com.lanralin.snapmobileandroid.objects.LastSentMedia;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingChatFragment;

// Remembers the failed upload and marks it as failed in every open chat view
class ApiManager$2 implements Response.ErrorListener {
    /**
     * Same key the success listener uses; it is also stored in the LastSentMedia record.
     */
    public final Uri mediaUri;
    public final String sourceNumber;
    public final String destination;
    public final String data;
    /**
     * Receives the value uploadMmsImage sends to the server as session_id.
     */
    public final String sessionId;
    public final String fileExtension;
    public final String mediaType;

    public ApiManager$2(Uri uri, String sourceNumber, String destination, String data, String sessionId, String fileExtension, String mediaType) {
        this.mediaUri = uri;
        this.sourceNumber = sourceNumber;
        this.destination = destination;
        this.data = data;
        this.sessionId = sessionId;
        this.fileExtension = fileExtension;
        this.mediaType = mediaType;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (error != null) {
            NetworkResponse networkResponse = error.networkResponse;
            // Errors without a network response, such as timeouts or no connectivity, are still
            // recorded as failed and updated in the UI.
            if (networkResponse == null) {
                Log.error("MMS Volley error", String.valueOf(error.getMessage()));
            } else if (networkResponse.headers != null) {
                Log.error("MMS Volley Error", error.getMessage() + " " + error.networkResponse.headers.toString());
            } else if (error.getMessage() != null) {
                Log.error("MMS Volley error", error.getMessage());
            }

            Log.debug("updateMediaItemFail", "Uri: " + mediaUri.toString());

            ImageStack stack = ImageStack.getInstance();
            LastSentMedia media = new LastSentMedia();
            media.senderId = sourceNumber;
            media.recipientId = destination;
            media.messageBody = data;
            media.sessionId = sessionId;
            // fileExtension is stored in mediaType and mediaType in mediaCaption, so code reading
            // failedMedia must use the fields as they are filled here.
            media.mediaType = fileExtension;
            media.mediaCaption = mediaType;
            media.mediaUri = mediaUri;
            // Locking the stack keeps the contains check and the add together when two uploads
            // fail at once. Whether a repeat is detected depends on how LastSentMedia defines
            // equals.
            synchronized (stack) {
                if (!stack.failedMedia.contains(media)) {
                    stack.failedMedia.add(media);
                }
            }

            ChatAndSMSDetailsFragment chatAndSMSDetailsFragment = ChatAndSMSDetailsFragment.instance;
            if (chatAndSMSDetailsFragment != null) {
                Uri uri = mediaUri;
                RecyclerView.ViewHolder holder = chatAndSMSDetailsFragment.findSentMediaHolder(uri);

                // Null when the row is not bound. The on-screen status is then left alone, but the
                // Uri is still dropped from ImageStack.
                if (holder != null) {
                    View view = holder.itemView;

                    // The span covers only index 0, the first of the four leading spaces, so it
                    // sits in front of the failed text rather than over it.
                    SpannableString spannableString = new SpannableString("    " + ChatAndSMSDetailsFragment.failedStatusText);
                    spannableString.setSpan(ChatAndSMSDetailsFragment.failedStatusSpan, 0, 1, 0);

                    TextView textView = view.findViewById(R.id.send_picture_status);
                    textView.setText(spannableString);
                    textView.setTextColor(ChatAndSMSDetailsFragment.failedStatusColor);

                    ((ProgressBar) view.findViewById(R.id.mms_progress_spinner)).setVisibility(View.INVISIBLE);
                }

                ImageStack.getInstance().remove(uri);
                ImageStack.getInstance().clear(uri);
            }

            // For the bubble and video views no status text is set directly; only the adapter is
            // told, with true for a failed send, the opposite of the false passed on success.
            ChatAndSmsDetailsBubbleActivity chatAndSmsDetailsBubbleActivity = ChatAndSmsDetailsBubbleActivity.instance;
            if (chatAndSmsDetailsBubbleActivity != null) {
                Uri uri2 = mediaUri;
                Log.debug("ChatAndSmsDetailsBubbleActivity", "updateMediaItemFail");

                ImageStack.getInstance().remove(uri2);
                ImageStack.getInstance().clear(uri2);
                chatAndSmsDetailsBubbleActivity.messageAdapter.updateMediaSendingState(true, uri2);
            }

            VideoMeetingChatFragment videoMeetingChatFragment = VideoMeetingChatFragment.currentInstance;
            if (videoMeetingChatFragment != null) {
                Uri uri3 = mediaUri;
                Log.debug("VideoMeetingChatFragment", "updateMediaItemFail");

                ImageStack.getInstance().remove(uri3);
                ImageStack.getInstance().clear(uri3);
                videoMeetingChatFragment.getCurrentAdapter().updateMediaSendingState(true, uri3);
            }
        }
    }
}
