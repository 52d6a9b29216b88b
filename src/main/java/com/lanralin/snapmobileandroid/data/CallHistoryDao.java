package com.lanralin.snapmobileandroid.data;

/**
 * Declares no queries, so the Room implementation of this type only holds an insert adapter and
 * exposes no methods.
 */
public interface CallHistoryDao {
}
