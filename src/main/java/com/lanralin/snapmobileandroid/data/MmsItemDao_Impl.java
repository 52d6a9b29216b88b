/*
 * Implements MmsItemDao against MmsItemDatabase. insert and deleteAll run blocking in a write
 * transaction, while getAll returns LiveData that rereads mms_item_table whenever the invalidation
 * tracker reports a change to it.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import com.lanralin.snapmobileandroid.models.MMSItem;

import app.db2.LocalDataReader;

import java.util.List;

/**
 * Binds MMSItem fields to the seven insert placeholders in the order of the SQL returned by createQuery.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MmsItemDao_Impl implements MmsItemDao {
  public final RoomDatabase __db;

  public final EntityInsertAdapter<MMSItem> __insertAdapterOfMMSItem;

  public MmsItemDao_Impl(@NonNull final MmsItemDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMMSItem = new EntityInsertAdapter<MMSItem>() {
      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          @NonNull final MMSItem entity) {
        // The Uri is stored as its string form in content_uri, the primary key, so two items with
        // equal Uri strings replace one another on insert.
        final String _tmp = entity.getUri().toString();
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
        // Placeholder indexes are 1-based and follow the column list in createQuery, so reordering either
        // side silently shifts values.
        statement.bindLong(2, entity.getDateModified());
        // The boolean is stored as 1 or 0 in the INTEGER is_video column.
        final int _tmp_1 = entity.isVideo() ? 1 : 0;
        statement.bindLong(3, _tmp_1);
        if (entity.getRelativePath() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getRelativePath());
        }
        if (entity.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getName());
        }
        statement.bindLong(6, entity.getDuration());
        statement.bindLong(7, entity.getSize());
      }

      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `mms_item_table` (`content_uri`,`date_modified`,`is_video`,`relative_path`,`name`,`duration`,`size`) VALUES (?,?,?,?,?,?,?)";
      }
    };
  }

  @Override
  public void insert(final MMSItem item) {
    // The flags are read-only false and in-transaction true, so the insert runs on a writer
    // connection inside a transaction.
    DBUtil.performBlocking(__db, false, true, _connection -> {
      __insertAdapterOfMMSItem.insert(_connection, item);
      return null;
    });
  }

  @Override
  public LiveData<List<MMSItem>> getAll() {
    // The table array ties the LiveData to mms_item_table; the false flag runs each reread outside
    // a transaction.
    return (LiveData) __db.getInvalidationTracker().createLiveData(new String[] {"mms_item_table"}, false, new LocalDataReader(8));
  }

  @Override
  public void deleteAll() {
    // Removes every row in one write transaction; observers of getAll then receive an empty list.
    DBUtil.performBlocking(__db, false, true, new LocalDataReader(9));
  }
}
