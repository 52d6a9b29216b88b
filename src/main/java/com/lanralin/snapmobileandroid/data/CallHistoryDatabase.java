/*
 * Holds one process-wide Room database for call history, stored in a file named
 * call_history_database. getInstance builds it lazily from the application context. A change of
 * schema version wipes the table instead of migrating it.
 */
package com.lanralin.snapmobileandroid.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lanralin.snapmobileandroid.models.CallHistory;

/**
 * Room database for the call_history_table objects.
 */
@Database(entities = {CallHistory.class}, version = 7, exportSchema = false)
public abstract class CallHistoryDatabase extends RoomDatabase{

    public abstract CallHistoryDao getCallHistoryDao();

    // volatile makes the double-checked locking in getInstance safe, so other threads see a fully
    // built instance.
    public static volatile CallHistoryDatabase instance;

    public static CallHistoryDatabase getInstance(final Context context) {
        if(instance == null) {
            synchronized (CallHistoryDatabase.class) {
                if(instance == null) {
                    // The application context is used so the singleton does not keep an Activity
                    // alive. Destructive fallback drops and recreates the table, losing stored
                    // call history, whenever version 7 changes and no migration is given.
                    instance = Room.databaseBuilder(context.getApplicationContext(), CallHistoryDatabase.class, "call_history_database")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }

}
