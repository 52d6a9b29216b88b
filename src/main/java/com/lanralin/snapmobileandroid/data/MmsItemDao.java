/*
 * Declares three operations on mms_item_table: an insert that overwrites any row sharing its
 * content_uri key, an observable list ordered by date_modified, and a delete of every row.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lanralin.snapmobileandroid.models.MMSItem;

import java.util.List;

/**
 * Room access to the cached media of mms_item_table, newest first.
 */
@Dao
public interface MmsItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MMSItem item);

    @Query("SELECT * FROM mms_item_table ORDER BY date_modified DESC")
    LiveData<List<MMSItem>> getAll();

    @Query("DELETE FROM mms_item_table")
    void deleteAll();
}
