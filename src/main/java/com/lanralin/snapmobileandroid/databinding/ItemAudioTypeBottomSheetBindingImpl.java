package com.lanralin.snapmobileandroid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanralin.snapmobileandroid.R;

/**
 * Row binding with nothing to bind; c() only clears the flags.
 */
public class ItemAudioTypeBottomSheetBindingImpl extends com.lanralin.snapmobileandroid.databinding.ItemAudioTypeBottomSheetBinding  {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 and 2 are id lookups, and slot 0 is the root layout.
        sViewsWithIds.put(R.id.img_icon, 1);
        sViewsWithIds.put(R.id.txt_name, 2);
    }

    public ItemAudioTypeBottomSheetBindingImpl(View view, ConstraintLayout layout, ImageView imgIcon, TextView txtName) {
        super(view, layout, imgIcon, txtName);
    }

    @Override
    public final boolean f() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void c() {
        synchronized(this) {
            // No views depend on data here, so clearing the flags is the only work that rebinding
            // has to do.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
}
