/*
 * Carries out the CallHistoryDao operations against a CallHistoryDatabase. Inserts and deletes run
 * blocking on a write connection inside a transaction. Reads are returned as LiveData that Room's
 * invalidation tracker refreshes.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import com.lanralin.snapmobileandroid.models.CallHistory;

import app.db2.LocalDataReader;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CallHistoryDao_Impl implements CallHistoryDao {
  public final RoomDatabase database;

  public final EntityInsertAdapter<CallHistory> insertionAdapter;

  public CallHistoryDao_Impl(final CallHistoryDatabase database) {
    this.database = database;
    this.insertionAdapter = new CallHistoryDao_Impl$1();
  }

  @Override
  public void insertAsync(final List<CallHistory> callHistory) {
    // Runs on a write connection (read-only false) inside a transaction (true), so a list is
    // inserted completely or not at all. The call blocks the calling thread.
    DBUtil.performBlocking(database, false, true, _connection -> {
      insertionAdapter.insert(_connection, callHistory);
      return null;
    });
  }

  @Override
  public LiveData<List<CallHistory>> getAll() {
    // The LiveData runs its query again each time call_history_table is invalidated, for example
    // after insertAsync or deleteAll.
    return (LiveData) database.getInvalidationTracker().createLiveData(new String[] {"call_history_table"}, false, new LocalDataReader(4));
  }

  @Override
  public int deleteAll() {
    // The boxed result of performBlocking is cast to Integer and returned as the count deleted.
    return (Integer) DBUtil.performBlocking(database, false, true, new LocalDataReader(5));
  }
}
