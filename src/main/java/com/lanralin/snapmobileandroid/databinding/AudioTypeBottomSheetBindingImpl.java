/*
 * Concrete binding for the audio-type sheet. Its layout has no variables or expressions, so the
 * rebind cycle only sets and clears a single dirty bit.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

public class AudioTypeBottomSheetBindingImpl extends AudioTypeBottomSheetBinding {

    public long dirtyFlags;

    public AudioTypeBottomSheetBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Asks mapBindings for one slot; slot 0 is the root LinearLayout.
        this(root, (LinearLayout) mapBindings(bindingComponent, root, 1, null, null)[0]);
        // Clears the tag that mapBindings used to find the view.
        layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public AudioTypeBottomSheetBindingImpl(
            View root,
            LinearLayout layout) {
        super(root, layout);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There is nothing to bind, so executing just clears the flag, and hasPendingBindings
            // then reports false.
            this.dirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id because the layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
