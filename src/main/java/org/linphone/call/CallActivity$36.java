/*
 * Holds one adapter row holder and one server contact, so that binding that contact into that row
 * can run later as a Runnable.
 */
package org.linphone.call;

import com.lanralin.snapmobileandroid.databinding.ItemContactBinding;
import com.lanralin.snapmobileandroid.fragments.adapters.CallAutocompleteAdapter;
import com.lanralin.snapmobileandroid.models.ServerContact;

/**
 * Binds a contact to a list row. executePendingBindings() applies the pending binding changes
 * right away.
 */
class CallActivity$36 implements Runnable {
    public final CallAutocompleteAdapter.Holder holder;
    public final ServerContact contact;

    public CallActivity$36(CallAutocompleteAdapter.Holder holder, ServerContact contact) {
        this.holder = holder;
        this.contact = contact;
    }

    @Override
    public final void run() {
        // The contact is set on the ItemContactBinding held by the holder, so the row shows this
        // contact once run() returns.
        ItemContactBinding itemContactBinding = this.holder.binding;
        itemContactBinding.setContact(this.contact);
        itemContactBinding.executePendingBindings();
    }
}
