/*
 * Click listener that closes the dialog it was built with: mode 0 dismisses it, and any other mode
 * cancels it, which also runs the dialog's cancel listener.
 */
package app.linphone.callbacks;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {

    public final int mode;
    public final Dialog dialog;

    public DialogClickListener(Dialog dialog, int i) {
        this.mode = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {

        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.cancel();
                return;
        }
    }
}
