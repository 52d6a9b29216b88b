package com.lanralin.snapmobileandroid.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lanralin.snapmobileandroid.models.CallHistory;

import java.util.List;

/**
 * Room access to call_history_table. A row with the same (time, number) key is replaced.
 */
@Dao
public interface CallHistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAsync(List<CallHistory> callHistory);

    @Query("SELECT * FROM call_history_table ORDER BY time DESC")
    LiveData<List<CallHistory>> getAll();

    @Query("DELETE FROM call_history_table")
    int deleteAll();
}
