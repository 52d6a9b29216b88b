/*
 * Tab fragment that shows conversations in a ListAdapter and switches between a list page and an
 * empty page, each with its own pull-to-refresh. reload asks ConversationsList to fetch again. New
 * data reaches the fragment through the view model's messagesLiveData, whose observer submits a
 * copy to the adapter and then calls updateViews. The static instance and state are shared with
 * other classes and outlive this object; onDestroy clears instance only when no newer fragment has
 * replaced it.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.adapters.MyChatAndSMSRecyclerViewAdapter;
import com.lanralin.snapmobileandroid.fragments.tabs.details.NewChatFragment;
import com.lanralin.snapmobileandroid.objects.ConversationsList;
import com.lanralin.snapmobileandroid.viewModels.ChatAndSMSViewModel;

import java.util.ArrayList;

import app.ui.handlers.FragmentClickListener;
import org.linphone.LinphoneActivity;

/**
 * The Chat tab: the user's conversations (chat, SMS and MMS sessions) read from the server,
 * newest first; pull to refresh, tap a row to open it, the button starts a new chat.
 */
public class ChatAndSMSFragment extends Fragment {
    public static ChatAndSMSFragment instance;
    /**
     * Static, so it survives view and fragment recreation: it stays START until the first reload,
     * moves to LOADING, and becomes DATA once updateViews runs.
     */
    public static TabFragment.State state = TabFragment.State.START;

    public ChatAndSMSViewModel viewModel;
    public boolean isLoading;
    public SwipeRefreshLayout swipeRefreshLayout;
    public SwipeRefreshLayout emptySwipeRefreshLayout;
    public MyChatAndSMSRecyclerViewAdapter adapter;

    /** A conversation row was tapped. */
    public interface OnChatAndSMSFragmentInteraction {
        void onChatAndSMSFragmentInteraction(ConversationsList conversation, View view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onResume, so instance points at the most recently created or
        // resumed fragment.
        instance = this;
        viewModel = new ViewModelProvider(this).get(ChatAndSMSViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatandsms, container, false);
        swipeRefreshLayout = view.findViewById(R.id.chat_swipe_refresh);
        emptySwipeRefreshLayout = view.findViewById(R.id.chat_empty_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this::reload);
        emptySwipeRefreshLayout.setOnRefreshListener(this::reload);
        RecyclerView list = view.findViewById(R.id.chat_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Seeded with a copy of the static list, so cached conversations show before the live data
        // delivers anything.
        adapter = new MyChatAndSMSRecyclerViewAdapter(new ArrayList<>(ConversationsList.conversations), this::openConversation);
        list.setAdapter(adapter);
        view.findViewById(R.id.new_chat_fab).setOnClickListener(new FragmentClickListener(this, 2));
        viewModel.messagesLiveData.observe(getViewLifecycleOwner(), conversations -> {
            // A fresh ArrayList is submitted because ListAdapter ignores a submit of the same list
            // instance it already holds. The copy also keeps the differ's list apart from the one
            // the live data handed over.
            adapter.submitList(new ArrayList<>((ArrayList<ConversationsList>) conversations));
            updateViews();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        // Every resume fetches again, including the first one right after the view is created.
        reload();
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /** Reads the conversations again; DetailsUiRunnable(this, .., 3) publishes them. */
    public void reload() {
        // Only the first load moves state out of START; later reloads leave DATA in place.
        if (state == TabFragment.State.START) state = TabFragment.State.LOADING;
        isLoading = true;
        ConversationsList.reload(getContext());
    }

    /** Shows the list, or the empty page when there is no conversation. */
    public void updateViews() {
        // Returns when the views have not been created yet.
        if (swipeRefreshLayout == null) return;
        state = TabFragment.State.DATA;
        // Emptiness is read from the static ConversationsList.conversations, not from the adapter,
        // so the pages follow the shared list even before the adapter's diff finishes.
        boolean empty = ConversationsList.conversations.isEmpty();
        swipeRefreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptySwipeRefreshLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void startNewChat() {
        new NewChatFragment().show(getParentFragmentManager(), "NewChatFragment");
    }

    /** Opens a tapped conversation. */
    public void openConversation(ConversationsList conversation, View view) {
        // An empty participant list is passed on as null, so openChat only ever receives null or a
        // non-empty list.
        ArrayList<String> participants = conversation.participants == null || conversation.participants.isEmpty() ? null : conversation.participants;
        ((LinphoneActivity) requireActivity()).openChat(conversation.number, participants, conversation.id, conversation.smsani);
    }
}
