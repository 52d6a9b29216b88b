package com.lanralin.snapmobileandroid.video.persistence;

import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class VideoDatabase extends RoomDatabase {
    /**
     * Volatile so a database instance assigned on one thread is seen fully by others.
     */
    public static volatile VideoDatabase INSTANCE;
    /**
     * Shared pool of four threads for database work; its threads are never shut down here.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public abstract VideoDao videoDao();
}
