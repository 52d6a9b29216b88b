/*
 * Declares the Room operations on PBX contact rows: batch insert with replace, delete of one
 * entity by its key, a column-by-column update and a full clear that reports how many rows went.
 */
package com.lanralin.snapmobileandroid.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanralin.snapmobileandroid.models.ServerContact

/**
 * Room access to server_contact_table, the stored copy of the PBX contacts, keyed by id.
 */
@Dao
interface ServerContactDao {
    /**
     * This is a plain blocking call, not a suspend function; DispatchRunnable kind 3 calls it with
     * a repository's list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAllSuspend(contacts: List<ServerContact>)

    @Delete
    fun delete(contact: ServerContact)

    /**
     * id is nullable here, and a null id never equals anything in SQL, so such a call updates no
     * row.
     */
    @Query("UPDATE server_contact_table SET first_name = :firstName, last_name = :lastName, work_number = :workNumber, cell_number = :cellNumber, home_number = :homeNumber, emails = :email, extension = :extension, tags = :tags, starred = :starred WHERE id = :id")
    fun updateContact(firstName: String?, lastName: String?, workNumber: String?, cellNumber: String?, homeNumber: String?, email: java.util.ArrayList<String>?, extension: String?, tags: String?, starred: Boolean, id: String?)

    /**
     * Returns the count of deleted rows, 0 when the table was already empty.
     */
    @Query("DELETE FROM server_contact_table")
    fun deleteAll(): Int
}
