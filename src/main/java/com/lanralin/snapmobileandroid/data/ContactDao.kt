/*
 * Declares the Room queries for phone contact rows: insert overwrites on a key clash, getAll
 * streams the rows sorted by first name, deleteAll empties the table and updateContactById
 * rewrites every editable column of one row by id.
 */
package com.lanralin.snapmobileandroid.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanralin.snapmobileandroid.models.PhoneContact

/**
 * Room access to contact_table, the stored copy of the device's phone contacts.
 */
@Dao
interface ContactDao {
    /**
     * REPLACE removes a row whose primary key already exists and writes the new one, so inserting
     * the same contact twice overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contact: PhoneContact)

    /**
     * The LiveData emits again whenever the table changes; rows with equal first names come back
     * in no fixed order.
     */
    @Query("SELECT * FROM contact_table ORDER BY first_name ASC")
    fun getAll(): LiveData<List<PhoneContact>>

    @Query("DELETE FROM contact_table")
    fun deleteAll()

    /**
     * Every listed column is overwritten, nulls included, so callers must pass current values for
     * fields they keep; an id that matches no row changes nothing.
     */
    @Query("UPDATE contact_table SET first_name=:firstName,last_name=:lastName,work_number=:workNumber,home_number=:homeNumber,cell_number=:cellNumber,company_name=:companyName,company_title=:companyTitle,work_address=:workAddress,home_address=:homeAddress,website=:website,email=:emails, custom_numbers=:customNumbers WHERE id=:id")
    fun updateContactById(firstName: String?, lastName: String?, workNumber: String?, homeNumber: String?, cellNumber: String?, companyName: String?, companyTitle: String?, workAddress: String?, homeAddress: String?, website: String?, emails: java.util.ArrayList<String>?, customNumbers: String?, id: Int)
}
