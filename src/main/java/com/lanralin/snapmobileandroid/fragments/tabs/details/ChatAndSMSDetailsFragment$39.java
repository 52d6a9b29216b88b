/*
 * Holds the fragment and the message's list position, both captured when the sheet was built.
 * onClick hides the failed-media sheet and hands the resend to LinphoneActivity.executor, so the
 * upload runs off the UI thread.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

import org.linphone.LinphoneActivity;

/**
 * "Resend" in the failed-media sheet: closes the sheet and uploads the picture at position again
 * ($39$1).
 */
class ChatAndSMSDetailsFragment$39 implements View.OnClickListener {
    public final ChatAndSMSDetailsFragment fragment;
    public final int position;

    public ChatAndSMSDetailsFragment$39(ChatAndSMSDetailsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.failedMediaSheet.dismiss();
        LinphoneActivity.executor.submit(new ChatAndSMSDetailsFragment$39$1(this));
    }
}
