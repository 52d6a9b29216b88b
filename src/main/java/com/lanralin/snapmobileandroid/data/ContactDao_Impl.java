package com.lanralin.snapmobileandroid.data;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import com.lanralin.snapmobileandroid.models.PhoneContact;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDao_Impl implements ContactDao {
  public final RoomDatabase database;

  public final EntityInsertAdapter<PhoneContact> insertionAdapter;

  // Only the contact insert adapter is built here, once per DAO instance.
  public ContactDao_Impl(final ContactRoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new ContactDao_Impl$1();
  }
}
