package com.lanralin.snapmobileandroid.databinding;

import android.view.View;
import android.widget.LinearLayout;

/**
 * This layout has no bound variables, so a rebind only clears the dirty flags.
 */
public class AudioTypeBottomSheetBindingImpl extends AudioTypeBottomSheetBinding {

    public long dirtyFlags;

    public AudioTypeBottomSheetBindingImpl(
            View root,
            LinearLayout layout) {
        super(root, layout);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The lock matches the one used when flags are set, so the read sees other threads'
            // writes.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There is nothing to push to views, so clearing the flags is the whole rebind.
            this.dirtyFlags = 0;
        }
    }
}
