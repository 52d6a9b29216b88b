/*
 * Hands the typing field down to its keys, so a layout only needs to call setAddressWidget once on
 * the pad.
 */
package org.linphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The dial pad of the dialers: rows of keys; the typing field is handed on to every key inside it
 * that types into one.
 */
public class Numpad extends LinearLayout implements AddressAware {
    public Numpad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAddressWidget(AddressText address) {
        setAddressWidget(this, address);
    }

    /**
     * Walks the children depth first. An AddressAware child gets the field itself and is not
     * searched further, while other view groups are searched.
     */
    private static void setAddressWidget(ViewGroup group, AddressText address) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AddressAware) ((AddressAware) child).setAddressWidget(address);
            else if (child instanceof ViewGroup) setAddressWidget((ViewGroup) child, address);
        }
    }
}
