package com.lanralin.snapmobileandroid.fragments.adapters;

import android.content.DialogInterface;

class VoicemailAdapter$4$4 implements DialogInterface.OnClickListener {
    public VoicemailAdapter$4$4() {
    }

    // The positive button gets its own listener once the dialog is shown
    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
