/*
 * Dismiss listener that calls dismiss() again on the dialog that reported its dismissal.
 */
package org.linphone.call;

import android.content.DialogInterface;

class CallActivity$32 implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }

    public CallActivity$32() {}
}
