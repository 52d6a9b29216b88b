/*
 * Abstract Button base for AddressAware keys. Its constructor passes a null Context.
 */
package org.linphone.views;

import android.annotation.SuppressLint;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public abstract class Digit extends Button implements AddressAware {
    protected Digit() {
        super(null);
    }
}
