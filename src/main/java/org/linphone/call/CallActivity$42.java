/*
 * Click listener that cancels the dialog whose button was pressed, whichever button it was.
 */
package org.linphone.call;

import android.content.DialogInterface;

class CallActivity$42 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public CallActivity$42() {}
}
