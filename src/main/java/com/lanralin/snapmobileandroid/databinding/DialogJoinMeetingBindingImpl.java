/*
 * Concrete binding for the join-meeting dialog. It maps the layout's views by id into slots and
 * fields, and because it has no expressions it keeps a single dirty bit to satisfy the rebind
 * cycle.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.lanralin.snapmobileandroid.R;

public class DialogJoinMeetingBindingImpl extends DialogJoinMeetingBinding {

    /**
     * Maps each view id to its slot in the bindings array, with slot 0 as the root. These slot
     * numbers drive the constructor's casts: 5 is cancel, 4 is join and 3 is the access code.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.subtitle, 2);
        sViewsWithIds.put(R.id.edt_access_code, 3);
        sViewsWithIds.put(R.id.btn_join_meeting, 4);
        sViewsWithIds.put(R.id.btn_cancel, 5);
    }
    public long mDirtyFlags = 0xffffffffffffffffL;


    public DialogJoinMeetingBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots are needed: the root plus the five ids above.
        this(root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private DialogJoinMeetingBindingImpl(View root, Object[] bindings) {
        super(root, (Button) bindings[5], (Button) bindings[4], (EditText) bindings[3]);
        TextView subtitleView = (TextView) bindings[2];
        TextView titleView = (TextView) bindings[1];
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Invalidate all
        synchronized(this) {
            // One bit is enough because executeBindings has nothing to bind and only clears it.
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
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole pass, so hasPendingBindings reports false afterwards.
            mDirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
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
