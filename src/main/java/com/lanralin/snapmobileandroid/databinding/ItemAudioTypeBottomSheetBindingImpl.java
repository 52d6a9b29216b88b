/*
 * Maps the audio-type row's three views and keeps a one-bit dirty flag that only reports pending
 * work until the first pass clears it.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.lanralin.snapmobileandroid.R;

/**
 * Row binding with nothing to bind; executeBindings() only clears the flags.
 */
public class ItemAudioTypeBottomSheetBindingImpl extends com.lanralin.snapmobileandroid.databinding.ItemAudioTypeBottomSheetBinding  {

    /**
     * The icon and name are found by id into slots 1 and 2; slot 0, the root layout, is found by
     * its tag.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_icon, 1);
        sViewsWithIds.put(R.id.txt_name, 2);
    }

    public ItemAudioTypeBottomSheetBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 3 sizes the array mapBindings fills, one slot per view.
        this(root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ItemAudioTypeBottomSheetBindingImpl(View root, Object[] bindings) {
        this(root, (ConstraintLayout) bindings[0], (ImageView) bindings[1], (TextView) bindings[2]);
        // Only the root's tag is cleared, since it is the only view located by tag.
        layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Unlike the private constructor, this one does not tag the root or schedule a first pass.
     */
    public ItemAudioTypeBottomSheetBindingImpl(View view, ConstraintLayout layout, ImageView imgIcon, TextView txtName) {
        super(view, layout, imgIcon, txtName);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable ids are accepted, so every call returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
