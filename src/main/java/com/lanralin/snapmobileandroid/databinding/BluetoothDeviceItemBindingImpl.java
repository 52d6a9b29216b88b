/*
 * Binds one Bluetooth device into its row. Each pending pass shows the device name and picks an
 * icon from the device's major class, but only while the call screen is active. It also wires the
 * container's click to a callback that passes the connection and device to the listener. Dirty
 * bits decide which steps run, and invalidateAll's 0x8 covers all of them.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.generated.callback.OnClickListener;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.OnBluetoothDeviceClicked;

import org.linphone.call.CallActivity;

public class BluetoothDeviceItemBindingImpl extends BluetoothDeviceItemBinding implements OnClickListener.Listener {

    /**
     * Callback for source id 1; onClicked ignores the id because only the container is wired to
     * it.
     */
    public final OnClickListener mCallback1;
    /**
     * All bits start set, and the constructor then narrows the flags to 0x8.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;


    public BluetoothDeviceItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Maps three slots: 0 is the container root, 1 is the icon and 2 is the name, matching the
        // casts in the next constructor.
        this(root, mapBindings(bindingComponent, root, 3, null, null));
    }

    private BluetoothDeviceItemBindingImpl(View root, Object[] bindings) {
        super(root, (TextView) bindings[2], (RelativeLayout) bindings[0], (ImageView) bindings[1]);
        nameView.setTag(null);
        containerLayout.setTag(null);
        iconView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Invalidate all
        synchronized(this) {
            // Masking 0x8 with 0xa still gives 0x8, so the first pass binds the name, the icon and
            // the click listener.
            mDirtyFlags = 0x8L;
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives mid-pass sets a
            // fresh bit and schedules another pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String devNameDeviceGetName = null;
        // Reading the field once keeps the name and the class from the same device, even if the
        // field is reassigned meanwhile.
        BluetoothDevice device = mDevice;
        Drawable iconViewAndroidGraphicsDrawableDrawableJavaLangObjectMIconViewGetContextGetResourcesGetDrawableIconViewGetContextGetResourcesGetIdentifierDevIconAttrDrawableNullint0IconView = null;
        BluetoothClass devClass = null;
        int devClassDeviceClass = 0;

        // Either bit 0x2 or bit 0x8 enters here. For example, flags 0x8 give 0x8 & 0xa = 0x8,
        // which is nonzero.
        if ((dirtyFlags & 0xaL) != 0) {
            // read device.getBluetoothClass()
            devClass = (device != null) ? device.getBluetoothClass() : null;
            // read device.getName()
            devNameDeviceGetName = (device != null) ? device.getName() : null;

            // With no device or no class the result is 0, which matches none of the icon cases, so
            // the icon keeps its current image.
            devClassDeviceClass = (devClass != null) ? devClass.getMajorDeviceClass() : 0;
        }

        if ((dirtyFlags & 0xaL) != 0) {
            TextViewBindingAdapter.setText(this.nameView, devNameDeviceGetName);
            // Icons are loaded only while the call activity is active, using its instance as the
            // context. Otherwise the icon view is left untouched.
            if (CallActivity.isActive()) {
                CallActivity activity = CallActivity.instance;
                // Pick the icon from the device's major class
                if (devClassDeviceClass == 512) {
                    iconViewAndroidGraphicsDrawableDrawableJavaLangObjectMIconViewGetContextGetResourcesGetDrawableIconViewGetContextGetResourcesGetIdentifierDevIconAttrDrawableNullint0IconView = ContextCompat.getDrawable(activity, R.drawable.ic_phone_bluetooth_speaker_black);
                } else if (devClassDeviceClass == 1280) {
                    iconViewAndroidGraphicsDrawableDrawableJavaLangObjectMIconViewGetContextGetResourcesGetDrawableIconViewGetContextGetResourcesGetIdentifierDevIconAttrDrawableNullint0IconView = ContextCompat.getDrawable(activity, R.drawable.ic_headphones_black);
                } else if (devClassDeviceClass == 1792) {
                    iconViewAndroidGraphicsDrawableDrawableJavaLangObjectMIconViewGetContextGetResourcesGetDrawableIconViewGetContextGetResourcesGetIdentifierDevIconAttrDrawableNullint0IconView = ContextCompat.getDrawable(activity, R.drawable.ic_watch_black);
                }
                // The null check keeps the previous image for unmatched classes instead of
                // clearing it.
                if (iconViewAndroidGraphicsDrawableDrawableJavaLangObjectMIconViewGetContextGetResourcesGetDrawableIconViewGetContextGetResourcesGetIdentifierDevIconAttrDrawableNullint0IconView != null) {
                    this.iconView.setImageDrawable(iconViewAndroidGraphicsDrawableDrawableJavaLangObjectMIconViewGetContextGetResourcesGetDrawableIconViewGetContextGetResourcesGetIdentifierDevIconAttrDrawableNullint0IconView);
                }
            }
        }
        // The listener only needs attaching on a full invalidation, because mCallback1 reads the
        // fields when it is clicked, not when it is bound.
        if ((dirtyFlags & 0x8L) != 0) {
            this.containerLayout.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void onClicked(int sourceId) {
        // localize variables for thread safety
        // connection
        MyConnection connection = mConnection;
        // device
        BluetoothDevice device = mDevice;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener
        OnBluetoothDeviceClicked listener = mListener;

        // A null listener makes the click do nothing. The connection and device are passed as they
        // are, and either may be null.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
            listener.onDeviceClicked(connection, device);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Same value as in the constructor; 0x8 triggers every binding step.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No ids are accepted, so the three fields must be assigned directly.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
