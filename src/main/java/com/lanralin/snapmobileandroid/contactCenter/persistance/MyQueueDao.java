package com.lanralin.snapmobileandroid.contactCenter.persistance;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;

import java.util.List;

/**
 * Room DAO for my_queue_table; a queue is written by insert-or-replace on its id.
 */
@Dao
public interface MyQueueDao {
    @Query("SELECT * FROM my_queue_table")
    LiveData<List<MyQueue>> getQueues();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updateAsync(MyQueue queue);
}
