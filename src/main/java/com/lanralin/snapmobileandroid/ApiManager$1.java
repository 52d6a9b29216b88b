/*
 * Updates the open chat views after a successful MMS upload. The listener holds only the media
 * Uri. On a response it checks, in turn, the statically held details fragment, the bubble activity
 * and the video-meeting chat fragment. Each one that is non-null has the item's sending state
 * cleared, and the Uri is removed and cleared from the shared ImageStack. The three blocks are
 * independent, so one response updates every open view, and a null Uri makes each block log and
 * skip its work.
 */
package com.lanralin.snapmobileandroid;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.lanralin.snapmobileandroid.fragments.adapters.ChatDetailsRVAdapter;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ImageStack;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingChatFragment;

// Marks the uploaded media as sent in every open chat view
class ApiManager$1 implements Response.Listener<String> {
    /**
     * Key used to find the sent-media row, to set the adapters' sending state and to drop
     * ImageStack entries.
     */
    public final Uri mediaUri;

    public ApiManager$1(Uri uri) {
        this.mediaUri = uri;
    }

    @Override
    public final void onResponse(String str) {
        // The body is never parsed, only noted in the log, so even a null body counts as success.
        if (str != null) {
            Log.print("ChatAndSMSDetailsFrag: MMS Volley Response is not null");
        }
        Log.print("updateMediaItemSuccess");
        // Null when this screen is not showing, in which case the whole block is skipped.
        ChatAndSMSDetailsFragment chatAndSMSDetailsFragment = ChatAndSMSDetailsFragment.instance;
        if (chatAndSMSDetailsFragment != null) {
            Uri uri = mediaUri;
            if (uri == null) {
                Log.debug("updateMediaItemSuccess", "Uri mms is null -- aborting");
            } else {
                // Null when no bound row shows this Uri. The status text and adapter updates are
                // then skipped, but the ImageStack cleanup below still runs.
                ChatDetailsRVAdapter.MediaSent mediaSentVar = chatAndSMSDetailsFragment.findSentMediaHolder(uri);
                Log.debug("updateMediaItemSuccess", "Uri: " + uri.toString());

                if (mediaSentVar != null) {
                    View view = mediaSentVar.itemView;
                    ((TextView) view.findViewById(R.id.send_picture_status)).setText(ChatAndSMSDetailsFragment.sentStatusText);
                    ((ProgressBar) view.findViewById(R.id.mms_progress_spinner)).setVisibility(View.INVISIBLE);

                    // Only a holder whose image has loaded has its color filter removed; otherwise
                    // the filter stays as it is.
                    if (mediaSentVar.loaded) {
                        ((ImageView) view.findViewById(R.id.chat_picture_view)).setColorFilter(null);
                    }

                    // false marks the item as no longer sending, so the adapter's state matches
                    // the sent status text just set on the row.
                    chatAndSMSDetailsFragment.messageAdapter.updateMediaSendingState(false, uri);
                }

                // Both remove and clear run for the Uri after each view's update, so the entry is
                // dropped whichever views are open.
                ImageStack.getInstance().remove(uri);
                ImageStack.getInstance().clear(uri);
            }
        }
        // The bubble activity has no holder lookup; only its adapter state and the ImageStack are
        // updated.
        ChatAndSmsDetailsBubbleActivity chatAndSmsDetailsBubbleActivity = ChatAndSmsDetailsBubbleActivity.instance;
        if (chatAndSmsDetailsBubbleActivity != null) {
            Uri uri2 = mediaUri;
            if (uri2 == null) {
                Log.debug("updateMediaItemSuccess", "Uri mms is null -- aborting");
            } else {
                Log.debug("updateMediaItemSuccess", "Uri: " + uri2.toString());
                chatAndSmsDetailsBubbleActivity.messageAdapter.updateMediaSendingState(false, uri2);

                ImageStack.getInstance().remove(uri2);
                ImageStack.getInstance().clear(uri2);
            }
        }
        VideoMeetingChatFragment videoMeetingChatFragment = VideoMeetingChatFragment.currentInstance;
        if (videoMeetingChatFragment != null) {
            Uri uri3 = mediaUri;
            if (uri3 == null) {
                Log.debug("updateMediaItemSuccess", "Uri mms is null -- aborting");
            } else {
                Log.debug("updateMediaItemSuccess", "Uri: " + uri3.toString());
                // Only the video chat's adapter is null-checked before the update; the other two
                // views use theirs directly.
                if (videoMeetingChatFragment.getCurrentAdapter() != null) {
                    videoMeetingChatFragment.getCurrentAdapter().updateMediaSendingState(false, uri3);
                }
                ImageStack.getInstance().remove(uri3);
                ImageStack.getInstance().clear(uri3);
            }
        }
    }
}
