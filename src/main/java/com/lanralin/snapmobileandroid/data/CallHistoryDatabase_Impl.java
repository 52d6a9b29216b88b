/*
 * Ties the call history database to its Room internals. It supplies the invalidation tracker, the
 * open delegate, empty migration and converter registries, and one lazily built DAO. It also gives
 * the open delegate package access to the protected tracker set-up.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegateMarker;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CallHistoryDatabase_Impl extends CallHistoryDatabase {
  // volatile, together with the synchronized block in getCallHistoryDao, gives every caller the
  // same single DAO instance.
  public volatile CallHistoryDao_Impl callHistoryDao;

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Only call_history_table is tracked. There are no shadow or view tables, so the two maps stay
    // empty.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "call_history_table");
  }

  @Override
  public RoomOpenDelegateMarker createOpenDelegate() {
    return new CallHistoryDatabase_Impl$1(this);
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    final Set _typeSet = new HashSet();
    return _typeSet;
  }

  @Override
  public Map getRequiredTypeConverters() {
    final Map _typeConvertersMap = new HashMap();
    // The DAO is registered with an empty list, so Room supplies no converter instances to it.
    _typeConvertersMap.put(CallHistoryDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public List getAutoMigrations(final Map autoMigrationSpecs) {
    return new ArrayList();
  }

  @Override
  public CallHistoryDao getCallHistoryDao() {
    if (callHistoryDao != null) {
      return callHistoryDao;
    } else {
      // The second null check inside the lock stops two threads that both saw null from each
      // building a DAO.
      synchronized(this) {
        if(callHistoryDao == null) {
          callHistoryDao = new CallHistoryDao_Impl(this);
        }
        return callHistoryDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // false tells Room there are no foreign keys to handle while it empties call_history_table.
    performClear(false, "call_history_table");
  }

  // Lets the open delegate, a separate class, reach the protected tracker set-up.
  void initInvalidationTracker(final SQLiteConnection connection) {
    internalInitInvalidationTracker(connection);
  }
}
