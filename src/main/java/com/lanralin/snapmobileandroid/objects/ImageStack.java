/*
 * Tracks the upload state of picked media by Uri in one shared instance, so the views can tell
 * whether an item is waiting for an answer, busy, or failed. add starts an upload, remove ends the
 * wait for an answer, and clear ends loading and compressing. These calls each touch different
 * sets, so an item can be in several states at once.
 */
package com.lanralin.snapmobileandroid.objects;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Upload state of picked media, by Uri: pending (upload sent, no answer yet), loading, being
 * compressed, or failed (kept with its retry data). Read and changed under the instance lock.
 */
public class ImageStack {
    private static final ImageStack instance = new ImageStack();
    public final HashSet<Uri> pendingUris = new HashSet<>();
    public final HashSet<Uri> loadingUris = new HashSet<>();
    public final HashSet<Uri> compressingUris = new HashSet<>();
    public final ArrayList<LastSentMedia> failedMedia = new ArrayList<>();

    public static ImageStack getInstance() {
        return instance;
    }

    /** An upload of the Uri starts: it is pending and no longer failed. */
    public synchronized void add(Uri uri) {
        if (uri == null) return;
        pendingUris.add(uri);
        // Dropping every failed entry for the Uri means a retried item is no longer shown as
        // failed.
        failedMedia.removeIf(m -> uri.equals(m.mediaUri));
    }

    /** The server answered for the Uri. */
    public synchronized void remove(Uri uri) {
        // Only the pending state changes; the loading, compressing and failed records stay as they
        // are.
        pendingUris.remove(uri);
    }

    /** The Uri is neither loading nor compressing any more. */
    public synchronized void clear(Uri uri) {
        loadingUris.remove(uri);
        compressingUris.remove(uri);
    }

    public synchronized boolean isPending(Uri uri) {
        return uri != null && pendingUris.contains(uri);
    }

    public synchronized boolean isFailed(Uri uri) {
        if (uri == null) return false;
        // The failed list is scanned by Uri alone, across all sessions.
        for (LastSentMedia m : failedMedia) {
            if (uri.equals(m.mediaUri)) return true;
        }
        return false;
    }
}
