package com.lanralin.snapmobileandroid.data;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteStatement;

import com.lanralin.snapmobileandroid.models.MMSItem;

/**
 * Binds MMSItem fields to the seven insert placeholders in the order of the SQL returned by b.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MmsItemDao_Impl implements MmsItemDao {
  public final RoomDatabase __db;

  public final EntityInsertAdapter<MMSItem> __insertAdapterOfMMSItem;

  public MmsItemDao_Impl(@NonNull final MmsItemDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfMMSItem = new EntityInsertAdapter<MMSItem>() {
      @Override
      public void a(@NonNull final SQLiteStatement statement,
          @NonNull final MMSItem entity) {
        // The null branch only matters if toString returns null; a null Uri throws here before it
        // is reached.
        final String _tmp = entity.getUri().toString();
        if (_tmp == null) {
          statement.b(1);
        } else {
          statement.l(1, _tmp);
        }
        // Placeholder indexes are 1-based and follow the column list in b, so reordering either
        // side silently shifts values.
        statement.a(2, entity.getDateModified());
        // Booleans are stored as 0 or 1 in the INTEGER column.
        final int _tmp_1 = entity.isVideo() ? 1 : 0;
        statement.a(3, _tmp_1);
        if (entity.getRelativePath() == null) {
          statement.b(4);
        } else {
          statement.l(4, entity.getRelativePath());
        }
        if (entity.getName() == null) {
          statement.b(5);
        } else {
          statement.l(5, entity.getName());
        }
        statement.a(6, entity.getDuration());
        statement.a(7, entity.getSize());
      }

      @Override
      @NonNull
      public String b() {
        // OR REPLACE makes a second insert with the same content_uri overwrite the existing row.
        return "INSERT OR REPLACE INTO `mms_item_table` (`content_uri`,`date_modified`,`is_video`,`relative_path`,`name`,`duration`,`size`) VALUES (?,?,?,?,?,?,?)";
      }
    };
  }
}
