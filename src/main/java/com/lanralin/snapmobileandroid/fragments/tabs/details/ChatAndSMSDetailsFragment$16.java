/*
 * Defines an empty subclass of Contact with only a no-argument constructor.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.lanralin.snapmobileandroid.models.Contact;

class ChatAndSMSDetailsFragment$16 extends Contact {
    public ChatAndSMSDetailsFragment$16() {
    }
}
