/*
 * Single-method callback that receives the tapped Contact model unchanged.
 */
package com.lanralin.snapmobileandroid.objects;

import com.lanralin.snapmobileandroid.models.Contact;

/**
 * A contact row was tapped.
 */
public interface OnContactItemClicked {
    void onContactClicked(Contact contact);
}
