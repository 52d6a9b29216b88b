package com.lanralin.snapmobileandroid.data;

import androidx.room.Dao;

/**
 * Declares no queries; the generated implementation only prepares an insert adapter.
 */
@Dao
public interface MmsItemDao {
}
