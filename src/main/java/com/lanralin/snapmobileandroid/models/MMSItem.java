/*
 * Holds one media store photo or video as an immutable value for the chat media picker. Two kinds
 * of identity apply. isSameMmsItem matches only the content Uri, so it finds the same entry after
 * its file changed. equals also demands every other field, so a changed entry compares unequal and
 * can be redrawn. hashCode uses only the Uri, which keeps it consistent with equals.
 */
package com.lanralin.snapmobileandroid.models;

import android.net.Uri;

import java.util.Objects;

/**
 * A photo or video of the device's media store offered in the chat media picker
 * (mms_item_table, keyed by its content Uri). Duration is in milliseconds, size in bytes.
 */
public class MMSItem {
    private final Uri uri;
    private final long dateModified;
    private final String relativePath;
    private final boolean isVideo;
    private final String name;
    private final int duration;
    private final int size;

    public MMSItem(Uri uri, long dateModified, String relativePath, boolean isVideo, String name, int duration, int size) {
        this.uri = uri;
        this.dateModified = dateModified;
        this.relativePath = relativePath;
        this.isVideo = isVideo;
        this.name = name;
        this.duration = duration;
        this.size = size;
    }

    public Uri getUri() { return uri; }
    public long getDateModified() { return dateModified; }
    public String getRelativePath() { return relativePath; }
    public boolean isVideo() { return isVideo; }
    public String getName() { return name; }
    public int getDuration() { return duration; }
    public int getSize() { return size; }

    /** The same media store entry, whatever changed in it. */
    public boolean isSameMmsItem(MMSItem other) {
        // A null other is never the same item, but two items that both have null Uris count as the
        // same, since Objects.equals treats two nulls as equal.
        return other != null && Objects.equals(uri, other.uri);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MMSItem)) return false;
        MMSItem m = (MMSItem) o;
        return isSameMmsItem(m) && dateModified == m.dateModified && isVideo == m.isVideo && duration == m.duration
                && size == m.size && Objects.equals(relativePath, m.relativePath) && Objects.equals(name, m.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uri);
    }
}
