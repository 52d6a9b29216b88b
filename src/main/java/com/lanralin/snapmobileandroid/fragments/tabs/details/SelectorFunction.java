/*
 * Function whose mapping is chosen by id. Id 0 maps an SMSNumber to its number, 1 maps a Contact
 * to a stream of its emails, and 2 maps an AttributeKey to its key name. Id 3 maps a Map entry to
 * its key, and any other id maps it to its value.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.SMSNumber;

import io.opentelemetry.api.common.AttributeKey;

import java.util.Map;
import java.util.function.Function;

public final class SelectorFunction implements Function {
    /** Selects which mapping this instance applies. */
    public final int id;
    public SelectorFunction(int i) {
        this.id = i;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.id) {
            case 0:
                return ((SMSNumber) obj).getNumber();
            case 1:
                Contact contact = (Contact) obj;
                int i = ChatAndSMSDetailsFragment.messageCount;
                return contact.getAllEmails().stream();
            case 2:
                return ((AttributeKey) obj).getKey();
            case 3:
                return ((Map.Entry) obj).getKey();
            default:
                return ((Map.Entry) obj).getValue();
        }
    }
}
