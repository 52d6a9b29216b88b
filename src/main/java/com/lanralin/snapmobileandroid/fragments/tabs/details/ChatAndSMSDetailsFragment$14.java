/*
 * Click listener for a bottom-sheet option that closes the captured sheet and then opens the
 * fragment's media picker through a static method.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class ChatAndSMSDetailsFragment$14 implements View.OnClickListener {
    public final ChatAndSMSDetailsFragment fragment;
    public final BottomSheetDialog dialog;

    public ChatAndSMSDetailsFragment$14(ChatAndSMSDetailsFragment chatAndSMSDetailsFragment, BottomSheetDialog bottomSheetDialog) {
        this.fragment = chatAndSMSDetailsFragment;
        this.dialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        // The sheet is dismissed before the picker call, so it is already closed even if opening
        // the picker throws.
        this.dialog.dismiss();
        ChatAndSMSDetailsFragment.openMediaPicker(this.fragment);
    }
}
