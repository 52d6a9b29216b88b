package com.lanralin.snapmobileandroid.data;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import com.lanralin.snapmobileandroid.models.CallHistory;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CallHistoryDao_Impl implements CallHistoryDao {
  public final RoomDatabase database;

  public final EntityInsertAdapter<CallHistory> insertionAdapter;

  // The adapter is built once here and kept for the life of this DAO, which is created lazily by
  // the database.
  public CallHistoryDao_Impl(final CallHistoryDatabase database) {
    this.database = database;
    this.insertionAdapter = new CallHistoryDao_Impl$1();
  }
}
