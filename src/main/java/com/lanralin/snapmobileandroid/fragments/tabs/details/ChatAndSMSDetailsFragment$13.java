/*
 * Click listener for a bottom-sheet option that closes the captured sheet and then asks the
 * fragment to launch the camera.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

class ChatAndSMSDetailsFragment$13 implements View.OnClickListener {
    public final ChatAndSMSDetailsFragment fragment;
    public final BottomSheetDialog dialog;

    public ChatAndSMSDetailsFragment$13(ChatAndSMSDetailsFragment chatAndSMSDetailsFragment, BottomSheetDialog bottomSheetDialog) {
        this.fragment = chatAndSMSDetailsFragment;
        this.dialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View view) {
        // The sheet is dismissed before the camera call, so it is already closed even if launching
        // throws.
        this.dialog.dismiss();
        this.fragment.launchCamera();
    }
}
