/*
 * Declares the database holding the single MyQueue table at schema version 1. getDatabase hands
 * out one shared instance through a static field, and callers reach the DAO through getQueueDao.
 */
package com.lanralin.snapmobileandroid.contactCenter.persistance;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {MyQueue.class}, version = 1, exportSchema = false)
public abstract class MyQueueDatabase extends RoomDatabase {
    // Volatile so that a thread skipping the lock in getDatabase sees a fully built instance.
    public static volatile MyQueueDatabase instance;
    // Four-thread pool shared through the class, created when the class loads.
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public abstract MyQueueDao getQueueDao();

    /**
     * Double-checked lazy singleton on the application context, like the other databases.
     */
    public static MyQueueDatabase getDatabase(final Context context) {
        if (instance == null) {
            synchronized (MyQueueDatabase.class) {
                if (instance == null) {
                    // Passes the application context so the singleton does not hold on to a
                    // shorter-lived context; the database file is named "my_queue_database".
                    instance = Room.databaseBuilder(context.getApplicationContext(), MyQueueDatabase.class, "my_queue_database").build();
                }
            }
        }
        return instance;
    }
}
