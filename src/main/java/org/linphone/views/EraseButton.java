/*
 * Backspace and clear for the dialer, acting on the typing field handed in through AddressAware.
 * Until a field is set, both gestures do nothing.
 */
package org.linphone.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The dialer's backspace: a tap removes the last character, a long press clears the number.
 */
@SuppressLint("AppCompatCustomView")
public class EraseButton extends ImageView implements AddressAware, View.OnClickListener, View.OnLongClickListener {
    private AddressText address;

    public EraseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The button is its own listener for both gestures.
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void setAddressWidget(AddressText address) {
        this.address = address;
    }

    @Override
    public void onClick(View v) {
        // With no field, the number counts as empty, so the tap is ignored; an empty number is
        // also left alone.
        String number = address == null ? "" : address.getUnformattedNumber();
        // Works on the unformatted number: "1234" becomes "123".
        if (!number.isEmpty()) address.setNumber(number.substring(0, number.length() - 1));
    }

    @Override
    public boolean onLongClick(View v) {
        if (address != null) address.clear();
        // Returning true consumes the long press, so the tap handler does not also run.
        return true;
    }
}
