/*
 * Runnable that, for action 0, asks the input method manager to show the soft keyboard for the
 * view, and for any other action re-enables the view.
 */
package app.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

public final class DelayedViewAction implements Runnable {
    private final View view;
    private final int action;

    public DelayedViewAction(View view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                View view1 = view;
                ((InputMethodManager) ContextCompat.getSystemService(view1.getContext(), InputMethodManager.class)).showSoftInput(view1, 1);
                return;
            default:
                view.setEnabled(true);
                return;
        }
    }
}
