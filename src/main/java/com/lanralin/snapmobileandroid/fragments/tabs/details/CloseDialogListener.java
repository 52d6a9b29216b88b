/*
 * Click listener bound to one Dialog at construction, so a button can close its dialog without
 * holding any other reference to it.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.app.Dialog;
import android.view.View;

public final class CloseDialogListener implements View.OnClickListener {
    /** Distinguishes the call sites; every variant dismisses the dialog. */
    public final int id;
    public final Dialog dialog;
    public CloseDialogListener(Dialog dialog, int i) {
        this.id = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
