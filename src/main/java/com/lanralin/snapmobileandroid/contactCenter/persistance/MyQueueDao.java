package com.lanralin.snapmobileandroid.contactCenter.persistance;

/**
 * Room DAO for my_queue_table; it declares no queries.
 */
public interface MyQueueDao {
}
