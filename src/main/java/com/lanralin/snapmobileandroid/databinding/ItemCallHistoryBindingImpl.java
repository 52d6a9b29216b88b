/*
 * Fills one call-history card from the inherited callHistory field and dials its number when
 * btnInfo is tapped. executeBindings() hands the call's type, time, name, duration and the whole
 * record to CallHistory's static helpers. On full passes it also attaches the shared
 * OnClickListener, which calls back onClicked(); that method reads callHistory and fragment at tap
 * time. No setter or variable id is accepted, so new field values reach the views only through a
 * pass with bit 0x4 set, such as the one invalidateAll() schedules.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.generated.callback.OnClickListener;
import com.lanralin.snapmobileandroid.models.CallHistory;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.linphone.LinphoneActivity;

public class ItemCallHistoryBindingImpl extends com.lanralin.snapmobileandroid.databinding.ItemCallHistoryBinding implements OnClickListener.Listener {

    // views
    public final CardView cardView;
    // listeners
    public final OnClickListener callback;

    public ItemCallHistoryBindingImpl(DataBindingComponent bindingComponent, View root) {
        // All seven views carry binding tags, so no id map is passed.
        this(root, mapBindings(bindingComponent, root, 7, null, null));
    }
    private ItemCallHistoryBindingImpl(View root, Object[] bindings) {
        super(root
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        this.imgCallType.setTag(null);
        this.txtDate.setTag(null);
        this.txtName.setTag(null);
        this.btnInfo.setTag(null);
        this.txtDuration.setTag(null);
        this.txtNumber.setTag(null);
        // The card is slot 0; setInfoButton later receives the card rather than btnInfo.
        this.cardView = (androidx.cardview.widget.CardView) bindings[0];
        this.cardView.setTag(null);
        setRootTag(root);
        // Id 1 is the source id passed back to onClicked; this binding has only one listener.
        callback = new OnClickListener(this, 1);
        synchronized(this) {
                // 0x4 makes the first executeBindings() attach the click listener; later passes
                // leave it in place.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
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
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CallHistory callHistory = this.callHistory;
        // Mask 0x5 includes bit 0x4, so every full pass rebinds the card's contents.
        long callHistoryDirty = dirtyFlags & 0x5L;
        int callHistoryType;
        String callHistoryName;
        String callHistoryGetReadableDuration;
        Contact callHistoryContact;
        String callHistoryGetTime;

        // A null callHistory binds type 0 and null strings, and setNumber and setInfoButton
        // receive null.
        if (callHistoryDirty != 0 && callHistory != null) {
            callHistoryType = callHistory.getType();
            callHistoryName = callHistory.getName();
            callHistoryGetReadableDuration = callHistory.getReadableDuration();
            callHistoryContact = callHistory.contact;
            callHistoryGetTime = callHistory.getTime();
        } else {
            callHistoryName = null;
            callHistoryType = 0;
            callHistoryGetReadableDuration = null;
            callHistoryContact = null;
            callHistoryGetTime = null;
        }
        if (callHistoryDirty != 0) {
            CallHistory.setCallType(this.imgCallType, callHistoryType);
            CallHistory.setDate(this.txtDate, callHistoryGetTime);
            CallHistory.setName(this.txtName, callHistoryContact, callHistoryName);
            CallHistory.setDuration(this.txtDuration, callHistoryGetReadableDuration);
            CallHistory.setNumber(this.txtNumber, callHistory);
            CallHistory.setInfoButton(this.cardView, callHistory);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.btnInfo.setOnClickListener(callback);
        }
    }

    @Override
    public final void onClicked(int sourceId) {
        CallHistory callHistory = this.callHistory;
        Fragment fragment = this.fragment;

        // Taps before both fields are set do nothing. requireActivity() throws
        // IllegalStateException if the fragment is detached, and the cast throws
        // ClassCastException if its activity is not a LinphoneActivity.
        if (fragment != null && callHistory != null) {
            String callHistoryNumber = callHistory.number;
            ((LinphoneActivity) fragment.requireActivity()).callNumber(callHistoryNumber);
            Log.print("CallHistoryFragment", ("Number dialed: ") + (callHistoryNumber));
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id; callHistory and fragment are assigned directly instead.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
