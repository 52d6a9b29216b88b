/*
 * Declares the single-table Room database for MMSItem, at version 1 with schema export off, and
 * hands out one shared instance.
 */
package com.lanralin.snapmobileandroid.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lanralin.snapmobileandroid.models.MMSItem;

@Database(entities = {MMSItem.class}, version = 1, exportSchema = false)
public abstract class MmsItemDatabase extends RoomDatabase {
    public static volatile MmsItemDatabase instance;

    public abstract MmsItemDao mmsItemDao();

    /**
     * Double-checked lazy singleton on the application context, like the other databases.
     */
    public static MmsItemDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (MmsItemDatabase.class) {
                if (instance == null) {
                    // Passing the application context keeps the singleton from holding an
                    // Activity; the database file is named mms_item_database.
                    instance = Room.databaseBuilder(context.getApplicationContext(), MmsItemDatabase.class, "mms_item_database").build();
                }
            }
        }
        return instance;
    }
}
