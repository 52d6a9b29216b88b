/*
 * Adapts an AppCompatDialog to the KeyEventDispatcher component interface by forwarding key events
 * to the dialog's superDispatchKeyEvent. That call gives events the base Dialog dispatch rather
 * than the dialog's own dispatchKeyEvent override.
 */
package dialog;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.view.KeyEventDispatcher$Component;

public final class DialogKeyDispatcher implements KeyEventDispatcher$Component {
    public final AppCompatDialog dialog;

    public DialogKeyDispatcher(AppCompatDialog appCompatDialog) {
        this.dialog = appCompatDialog;
    }

    @Override // androidx.core.view.KeyEventDispatcher$Component
    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return this.dialog.superDispatchKeyEvent(keyEvent);
    }
}
