/*
 * Lets a view receive the dialer's typing field, so its taps can change the number.
 */
package org.linphone.views;

/**
 * A view that types into the dialer's address field.
 */
public interface AddressAware {
    void setAddressWidget(AddressText address);
}
