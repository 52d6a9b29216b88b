/*
 * Filters the new-private-chat adapter as the search text changes. Only onTextChanged acts,
 * passing the whole current text to the adapter's Filter, and it does nothing while that adapter
 * is null.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanralin.snapmobileandroid.video.adapters.NewPrivateChatConversationAdapter;

// When searching for a user in private chat view
class VideoMeetingChatFragment$25 implements TextWatcher {
    public final VideoMeetingChatFragment fragment;
    public VideoMeetingChatFragment$25(VideoMeetingChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }

    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
        NewPrivateChatConversationAdapter adapter = fragment.newPrivateChatAdapter;
        if (adapter != null) {
            // Android's Filter works off the main thread and drops earlier pending requests.
            adapter.getFilter().filter(text);
        }

    }
}
