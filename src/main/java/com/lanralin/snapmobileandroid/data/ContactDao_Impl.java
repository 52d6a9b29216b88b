/*
 * Carries out the ContactDao operations against a ContactRoomDatabase. Writes run blocking on a
 * write connection inside a transaction. getAll returns LiveData that refreshes whenever
 * contact_table changes. updateContactById passes all of its arguments, as one ContactUpdateArgs
 * object, to the blocking write.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import com.lanralin.snapmobileandroid.models.PhoneContact;

import app.contacts.sql.ContactUpdateArgs;
import app.db2.LocalDataReader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDao_Impl implements ContactDao {
  public final RoomDatabase database;

  public final EntityInsertAdapter<PhoneContact> insertionAdapter;

  public ContactDao_Impl(final ContactRoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new ContactDao_Impl$1();
  }

  @Override
  public void insert(final PhoneContact contact) {
    // A write connection inside a transaction. The caller's thread is blocked until the row is
    // stored.
    DBUtil.performBlocking(database, false, true, _connection -> {
      insertionAdapter.insert(_connection, contact);
      return null;
    });
  }

  @Override
  public LiveData<List<PhoneContact>> getAll() {
    // Only changes to contact_table refresh this LiveData. Changes to the server contact entity's
    // table do not.
    return (LiveData) database.getInvalidationTracker().createLiveData(new String[] {"contact_table"}, false, new LocalDataReader(6));
  }

  @Override
  public void deleteAll() {
    // Any result from the delete is discarded, because this method returns void.
    DBUtil.performBlocking(database, false, true, new LocalDataReader(7));
  }

  @Override
  public void updateContactById(final String firstName, final String lastName, final String workNumber, final String homeNumber, final String cellNumber, final String companyName, final String companyTitle, final String workAddress, final String homeAddress, final String website, final ArrayList<String> emails, final String customNumbers, final int id) {
    // Every field is written in one blocking write transaction, keyed by id. website is passed as
    // a single String and emails as a list.
    DBUtil.performBlocking(database, false, true, new ContactUpdateArgs(firstName, lastName, workNumber, homeNumber, cellNumber, companyName, companyTitle, workAddress, homeAddress, website, emails, customNumbers, id));
  }
}
