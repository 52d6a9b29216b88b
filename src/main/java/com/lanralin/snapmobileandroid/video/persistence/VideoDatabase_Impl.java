/*
 * Ties the video database together: it supplies the open delegate that creates and validates
 * `video_meeting_table`, and an invalidation tracker watching that one table. It registers no
 * auto-migrations and no type converters. It builds its single DAO lazily and shares it across
 * threads.
 */
package com.lanralin.snapmobileandroid.video.persistence;

import androidx.annotation.NonNull;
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
public final class VideoDatabase_Impl extends VideoDatabase {
  public static final int schemaVersion;

  static {
    schemaVersion = 0;
  }

  // Marked `volatile` so that a DAO fully built inside the lock is seen by threads that read the
  // field in `videoDao()` without taking the lock.
  public volatile VideoDao_Impl videoDao;

  @Override
  @NonNull
  public final InvalidationTracker createInvalidationTracker() {
    final Map<String, String> shadowTablesMap = new HashMap<>(0);
    final Map<String, Set<String>> viewTables = new HashMap<>(0);
    // The two empty maps mean there are no shadow tables or views, so only direct changes to
    // `video_meeting_table` are tracked.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "video_meeting_table");
  }

  @Override
  @NonNull
  public final RoomOpenDelegateMarker createOpenDelegate() {
    return new VideoDatabaseOpenDelegate(this);
  }

  @Override
  @NonNull
  public final List getAutoMigrations(@NonNull final Map autoMigrationSpecs) {
    return new ArrayList<>();
  }

  @Override
  @NonNull
  public final Set getRequiredAutoMigrationSpecs() {
    final Set<Class<?>> _autoMigrationSpecsSet = new HashSet<Class<?>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public final Map getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _daoMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO is listed with an empty converter list, meaning it requires no type converters.
    _daoMap.put(VideoDao.class, Collections.EMPTY_LIST);
    return _daoMap;
  }

  @Override
  public final VideoDao videoDao() {
    // Fast path without locking. The null check is repeated inside the lock, so two threads
    // arriving together still create only one DAO.
    if (videoDao != null) {
      return videoDao;
    } else {
      synchronized(this) {
        if(videoDao == null) {
          videoDao = new VideoDao_Impl(this);
        }
        return videoDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // `false` signals that no foreign-key constraints need handling while rows are deleted, which
    // matches the empty foreign-key set checked on open.
    performClear(false, "video_meeting_table");
  }

  // Lets the open delegate, a separate class, reach the protected tracker set-up.
  void initInvalidationTracker(final SQLiteConnection connection) {
    internalInitInvalidationTracker(connection);
  }
}
