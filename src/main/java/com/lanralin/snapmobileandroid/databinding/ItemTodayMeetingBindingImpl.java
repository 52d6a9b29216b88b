/*
 * Concrete binding for the four-text row. It locates the views by id and passes them to the base
 * class, and it binds nothing because it has no variables. Its dirty bit only records whether a
 * pass is still pending, and executeBindings clears it.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.lanralin.snapmobileandroid.R;

public class ItemTodayMeetingBindingImpl extends ItemTodayMeetingBinding  {

    /**
     * Maps view ids to binding slots 1 to 4 so that mapBindings can find these views by id; slot 0
     * stays for the root layout.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txt_title, 1);
        sViewsWithIds.put(R.id.txt_join, 2);
        sViewsWithIds.put(R.id.txt_until, 3);
        sViewsWithIds.put(R.id.txt_time, 4);
    }

    public ItemTodayMeetingBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots, which must exceed the largest index in sViewsWithIds, 4.
        this(root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private ItemTodayMeetingBindingImpl(View root, Object[] bindings) {
        super(root
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Bit 0x1 keeps hasPendingBindings true until the first pass runs.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // With no variables there is nothing to bind, so a pass only clears the pending bit.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable id is known here, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
