package com.lanralin.snapmobileandroid.contactCenter.persistance;

import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Room database for queues. instance is meant to hold the shared database, and executor runs work
 * on up to four threads.
 */
public abstract class MyQueueDatabase extends RoomDatabase {
    public static volatile MyQueueDatabase instance;
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public abstract MyQueueDao getQueueDao();
}
