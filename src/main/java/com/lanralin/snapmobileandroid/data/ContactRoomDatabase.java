/*
 * Holds one process-wide Room database, stored in a file named contact_database. It contains both
 * the PhoneContact and ServerContact entities and gives out a DAO for each. getInstance builds it
 * lazily from the application context. A change of schema version wipes the tables instead of
 * migrating them.
 */
package com.lanralin.snapmobileandroid.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.ServerContact;

/**
 * Room database for the contact_table objects.
 */
@Database(entities = {PhoneContact.class, ServerContact.class}, version = 21, exportSchema = false)
public abstract class ContactRoomDatabase extends RoomDatabase{

    public abstract ContactDao getContactDao();

    public abstract ServerContactDao getServerContactDao();

    // volatile makes the double-checked locking in getInstance safe across threads.
    public static volatile ContactRoomDatabase instance;

    public static ContactRoomDatabase getInstance(final Context context) {
        if(instance == null) {
            synchronized (ContactRoomDatabase.class) {
                if(instance == null) {
                    // The application context keeps an Activity from being held. A change of
                    // version 21 without a migration drops and recreates the tables of both
                    // entities, so all stored contacts are lost.
                    instance = Room.databaseBuilder(context.getApplicationContext(), ContactRoomDatabase.class, "contact_database")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }

}
