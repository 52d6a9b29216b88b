/*
 * Lazily created singleton that gives the about screen one AboutHelper and remembers the last log
 * URI.
 */
package com.lanralin.snapmobileandroid.repositories;

import android.net.Uri;

import com.lanralin.snapmobileandroid.helpers.AboutHelper;

/**
 * Process-wide holder of the about screen's log upload: the shared AboutHelper and the content URI
 * of the last log file written, which the screen shares once the upload result arrives.
 */
public class AboutRepository {
    public static AboutRepository instance;

    public final AboutHelper aboutHelper;
    /**
     * Null until a log file has been written.
     */
    public Uri uri;

    public AboutRepository() {
        // Reuses AboutHelper.instance and creates it only when it is absent, so every repository
        // points at the same helper.
        if (AboutHelper.instance == null) {
            AboutHelper.instance = new AboutHelper();
        }
        aboutHelper = AboutHelper.instance;
    }

    /** The shared repository, created on first use. */
    public static AboutRepository instance() {
        if (instance == null) {
            instance = new AboutRepository();
        }
        return instance;
    }
}
