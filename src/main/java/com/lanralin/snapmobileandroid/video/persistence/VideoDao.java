package com.lanralin.snapmobileandroid.video.persistence;

/**
 * Declares no queries; the Room implementation only holds the insert and delete adapters.
 */
public interface VideoDao {
}
