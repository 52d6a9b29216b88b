/*
 * Runs one contact write against the repository's Room database, picked by mode. Mode 0 copies the
 * contact's fields into a ContactUpdateArgs keyed by the contact's id. Any other mode hands the
 * whole contact to a DeferredDaoAction built with its mode 3. Both paths go through
 * DBUtil.performBlocking, which runs the block on the calling thread as a writable transaction.
 */
package app.contacts.tasks;

import android.util.Log;

import androidx.room.util.DBUtil;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.data.ContactDao_Impl;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DeferredDaoAction;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.repositories.ContactRepository;

import app.contacts.sql.ContactUpdateArgs;

public final class ContactUpdateTask implements Runnable {
    /**
     * 0 selects the field-by-field update; every other value selects the deferred DAO action.
     */
    public final int mode;
    public final PhoneContact contact;
    public final ContactRepository repository;

    public ContactUpdateTask(ContactRepository contactRepository, PhoneContact phoneContact, int i) {
        mode = i;
        repository = contactRepository;
        contact = phoneContact;
    }

    @Override public final void run() {
        switch (mode) {
            case 0:
                ContactRepository contactRepository = this.repository;
                Log.d(contactRepository.className, "update: updateContactById : " + "\n" + "contact.getEmail() : " + this.contact.getEmail() + "\n" + new Gson().toJson(this.contact.email));
                // The cast needs contactDao to be a ContactDao_Impl, because its database field is
                // what both branches use; any other implementation throws ClassCastException.
                ContactDao_Impl contactDao_Impl = (ContactDao_Impl) contactRepository.contactDao;
                PhoneContact phoneContact = this.contact;
                DBUtil.performBlocking(contactDao_Impl.database, false, true, new ContactUpdateArgs(phoneContact.getFirstName(), phoneContact.getLastName(), phoneContact.getWorkNumber(), phoneContact.getHomeNumber(), phoneContact.getCellNumber(), phoneContact.getCompanyName(), phoneContact.getCompanyTitle(), phoneContact.getWorkAddress(), phoneContact.getWorkAddress(), phoneContact.getWebsitesAsString(), phoneContact.email, phoneContact.customNumbers, phoneContact.getId()));
                return;
            default:
                ContactDao_Impl contactDao_Impl2 = (ContactDao_Impl) this.repository.contactDao;
                // Throws NullPointerException here if the repository has no DAO, before the
                // database is touched.
                contactDao_Impl2.getClass();
                DBUtil.performBlocking(contactDao_Impl2.database, false, true, new DeferredDaoAction(3, contactDao_Impl2, this.contact));
        }
    }
}
