/*
 * Click listener that opens the fragment's SMS sender-number dialog; the fragment and a view are
 * captured at construction.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

class ChatAndSMSDetailsFragment$12 implements View.OnClickListener {
    public final ChatAndSMSDetailsFragment fragment;
    public final View view;

    public ChatAndSMSDetailsFragment$12(ChatAndSMSDetailsFragment chatAndSMSDetailsFragment, View view) {
        this.fragment = chatAndSMSDetailsFragment;
        this.view = view;
    }

    /**
     * Whichever view was clicked, it calls the same static dialog method on the captured fragment.
     */
    @Override
    public final void onClick(View view) {
        ChatAndSMSDetailsFragment.showSmsNumberPicker(this.fragment);
    }
}
