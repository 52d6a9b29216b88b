package com.lanralin.snapmobileandroid.data

import androidx.room.Dao

/**
 * Room data access interface that declares no queries yet.
 */
@Dao
interface ContactDao {

}
