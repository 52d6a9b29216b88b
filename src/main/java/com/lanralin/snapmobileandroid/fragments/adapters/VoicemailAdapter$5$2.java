/*
 * Cancel of the delete confirmation does nothing more; the dialog closes by its default button
 * handling.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.content.DialogInterface;

class VoicemailAdapter$5$2 implements DialogInterface.OnClickListener {
    public VoicemailAdapter$5$2() {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
