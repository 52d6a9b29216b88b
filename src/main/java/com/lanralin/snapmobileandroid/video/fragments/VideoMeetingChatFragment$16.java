/*
 * Loads older chat history when the user scrolls the message list up near its top. onScrolled
 * records the latest vertical delta. On each scroll-state change, onScrollStateChanged checks
 * whether the first visible row is among the top six and whether that delta was upward. It then
 * chooses a has-more flag, a fetch count and a page size by the static currentChatMode (1 hosts, 2
 * private, otherwise room). Finally it either logs why no fetch happens, or shows the progress
 * bar, requests the next page using the current message count as offset, and refreshes.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsHelper;

// Track scroll position on message list view
class VideoMeetingChatFragment$16 extends RecyclerView.OnScrollListener {
    public final VideoMeetingChatFragment fragment;
    // Last vertical scroll delta; negative means the user scrolled upward, toward older messages.
    public int lastDy;

    public VideoMeetingChatFragment$16(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Kept for onScrollStateChanged, which receives no delta of its own.
        lastDy = dy;
        Log.debug("DetailsRV Scroll", "Dx: " + dx + ", Dy: " + dy);
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The layout manager must be a LinearLayoutManager or a subclass, otherwise this cast
        // throws ClassCastException.
        int firstVisible = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        Log.debug("DetailsRV Scroll", "First visible item position: " + firstVisible);
        // Example: first visible position 3 after dy -40 triggers a load, while position 3 after
        // dy 40, or position 6 after any dy, does not. lastDy is not reset here, so it is the
        // delta from the latest onScrolled call.
        if (firstVisible <= 5 && lastDy < 0) {
            VideoMeeting meeting = fragment.meeting;
            boolean canLoadMore;
            // Private mode's flag is fixed false here, so scrolling loads more only for the room
            // and host chats.
            switch (VideoMeetingChatFragment.currentChatMode) {
                case 1:
                    canLoadMore = VideoMeetingsHelper.hasMoreHostChat;
                    break;
                case 2:
                    canLoadMore = false;
                    break;
                default:
                    canLoadMore = VideoMeetingsHelper.hasMoreChat;
                    break;
            }

            // No more pages: the method only logs the mode's last fetch count and page size, loads
            // nothing and leaves the progress bar alone.
            if (!canLoadMore) {
                StringBuilder builder = new StringBuilder();
                builder = builder.append("Last fetch was below limit -- should not attempt another API call, aborting: Last fetch: ");
                int lastFetchCount;
                switch (VideoMeetingChatFragment.currentChatMode) {
                    case 1:
                        lastFetchCount = VideoMeetingsHelper.hostChatMessageCount;
                        break;
                    case 2:
                        lastFetchCount = 0;
                        break;
                    default:
                        lastFetchCount = VideoMeetingsHelper.chatMessageCount;
                        break;
                }

                builder = builder.append(lastFetchCount).append(", Limit: ");
                int limit;
                switch (VideoMeetingChatFragment.currentChatMode) {
                    case 1:
                        limit = VideoMeetingsHelper.hostChatPageSize;
                        break;
                    case 2:
                        limit = VideoMeetingsHelper.privateChatPageSize;
                        break;
                    default:
                        limit = VideoMeetingsHelper.chatPageSize;
                        break;
                }

                Log.debug("fetchMoreMessages", builder.append(limit).toString());
            } else {
                // bringToFront draws the progress bar above the list before it is made visible.
                fragment.progressBar.bringToFront();
                fragment.progressBar.setVisibility(View.VISIBLE);
                Log.debug("VideoMeetingChatFragment", "fetchMoreMessages, Offset: " + VideoMeetingChatFragment.getCurrentMessageCount());
                // An empty chatSessionId skips both the load and the refresh, and the progress bar
                // stays as set above.
                if (!"".equals(meeting.chatSessionId)) {
                    switch (VideoMeetingChatFragment.currentChatMode) {
                        case 1: {
                            // The host session id is "hosts" followed by ApiManager.md5Hash of the
                            // meeting's chat session id, and it is loaded directly from the
                            // repository.
                            String hostsSessionId = "hosts".concat(ApiManager.md5Hash(meeting.chatSessionId));
                            fragment.chatViewModel.repository.loadMessages(VideoMeetingChatFragment.getCurrentMessageCount(), hostsSessionId);
                            break;
                        }
                        case 2:
                            // Private chats go through the view model with the local attendee's id
                            // and a true flag, unlike the repository calls for the room and host
                            // chats.
                            fragment.chatViewModel.loadPrivateChats(VideoMeetingChatFragment.getCurrentMessageCount(),
meeting.chatSessionId, MeetingActivity.selfAttendee.attendeeId, true);
                            break;
                        default:
                            fragment.chatViewModel.repository.loadMessages(VideoMeetingChatFragment.getCurrentMessageCount(), meeting.chatSessionId);
                            break;
                    }

                    // Called as soon as the load call returns.
                    fragment.refreshMessages();
                }

            }
        }
    }
}
