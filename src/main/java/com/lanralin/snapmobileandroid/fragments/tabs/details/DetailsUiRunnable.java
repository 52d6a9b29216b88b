/*
 * Runnable posted to the UI thread that updates one screen, with kind choosing the screen and
 * visible carrying a flag. Kinds 0 to 2 show or hide the progress bar of the call-history,
 * chat-and-SMS and contact details fragments. Kind 3 finishes a conversation refresh: it clears
 * the shared updating flag, may publish a copy of the shared conversation list, stops both refresh
 * spinners and calls updateViews. Any other kind shows the meeting room's progress bar only while
 * its menu overlay is not shown.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.iotumVideo.fragments.MeetingRoom;
import com.lanralin.snapmobileandroid.objects.ConversationsList;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.viewModels.ChatAndSMSViewModel;

import java.util.ArrayList;

public final class DetailsUiRunnable implements Runnable {
    /**
     * For every kind except 3, true means show the progress bar; for kind 3 it controls whether
     * the list is published.
     */
    private final boolean visible;
    private final Fragment fragment;
    private final int kind;

    public DetailsUiRunnable(Fragment fragment, boolean visible, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                CallHistoryDetailsFragment cfrag = (CallHistoryDetailsFragment) this.fragment;
                // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
                cfrag.progressBar.setVisibility(this.visible ? View.VISIBLE : View.GONE);
                break;
            }
            case 1: {
                ChatAndSMSDetailsFragment fragment = (ChatAndSMSDetailsFragment) this.fragment;
                fragment.progressBar.setVisibility(this.visible ? View.VISIBLE : View.GONE);
                break;
            }
            case 2: {
                ContactDetailsFragment fragment = (ContactDetailsFragment) this.fragment;
                fragment.progressBar.setVisibility(this.visible ? View.VISIBLE : View.GONE);
                break;
            }
            case 3: {
                ChatAndSMSFragment fragment = (ChatAndSMSFragment) this.fragment;
                // The shared flag is cleared before the list is read and published.
                ConversationsList.isUpdating = false;
                Log.debug("ChatAndSMSFragment", "onUpdate");
                ArrayList conversations = ConversationsList.conversations;
                Log.debug("ChatAndSMSFragment", "6 UCSize: " + conversations.size());
                ChatAndSMSViewModel viewModel = fragment.viewModel;
                // the flag here means the list must not be published to the view model
                if (viewModel != null && !this.visible) {
                    // A copy is published so later changes to the shared list do not alter the
                    // value observers received; setValue must be called on the main thread, which
                    // this runnable runs on.
                    ArrayList list = new ArrayList<>(conversations);
                    viewModel.messagesLiveData.setValue(list);
                }
                fragment.isLoading = false;
                SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefreshLayout;
                // Either refresh layout may be absent; each is stopped only if present.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                SwipeRefreshLayout emptySwipeRefreshLayout = fragment.emptySwipeRefreshLayout;
                if (emptySwipeRefreshLayout != null) {
                    emptySwipeRefreshLayout.setRefreshing(false);
                }
                Log.debug("ChatAndSMSFragment", "Retrieved " + conversations.size() + " conversations");
                Log.debug("ChatAndSMSFragment", "7 UCSize: " + conversations.size());
                fragment.updateViews();
                break;
            }
            default: {
                MeetingRoom fragment = (MeetingRoom) this.fragment;
                // Example: visible true while the overlay is shown still hides the bar.
                if (this.visible && !fragment.binding.fabMenuOverlay.isShown()) {
                    fragment.binding.progressBar.setVisibility(View.VISIBLE);
                } else {
                    fragment.binding.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }
}
