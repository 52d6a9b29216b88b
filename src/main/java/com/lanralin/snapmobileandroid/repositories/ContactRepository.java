/*
 * Room-backed contact store: the DAO, an observable list, and two pass-through write methods.
 */
package com.lanralin.snapmobileandroid.repositories;

import android.app.Application;

import androidx.room.RoomLambdaTrackingLiveData;

import com.lanralin.snapmobileandroid.data.ContactDao;
import com.lanralin.snapmobileandroid.data.ContactRoomDatabase;
import com.lanralin.snapmobileandroid.models.PhoneContact;

import java.util.List;

/**
 * The device's phone contacts as stored in contact_table. The write methods block, so callers run
 * them on a background executor; contactLiveData follows the table, sorted by first name.
 */
public class ContactRepository {
    public final String className = "ContactRepository";
    public final ContactDao contactDao;
    public final RoomLambdaTrackingLiveData<List<PhoneContact>> contactLiveData;

    public ContactRepository(Application application) {
        contactDao = ContactRoomDatabase.getInstance(application).getContactDao();
        // The cast needs getAll to return Room's tracking LiveData, or the constructor throws
        // ClassCastException.
        contactLiveData = (RoomLambdaTrackingLiveData<List<PhoneContact>>) contactDao.getAll();
    }

    public void addContact(PhoneContact contact) {
        // Blocks until the row is written. Room rejects calls on the main thread unless the
        // database allows them.
        contactDao.insert(contact);
    }

    public void deleteAllPhoneContacts() {
        // Empties contact_table; observers of contactLiveData then receive an empty list.
        contactDao.deleteAll();
    }
}
