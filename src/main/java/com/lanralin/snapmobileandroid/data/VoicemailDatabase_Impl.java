/*
 * Concrete Room database for the voicemail schema. It supplies an invalidation tracker watching
 * voicemail_table, the open delegate that creates and validates that table, and a DAO created once
 * on demand. It declares no auto-migrations and no type converters.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegateMarker;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VoicemailDatabase_Impl extends VoicemailDatabase {
    public volatile VoicemailDao_Impl _voicemailDao;

    @Override
    @NonNull
    public InvalidationTracker createInvalidationTracker() {
        // Only voicemail_table is watched. The two empty maps mean there are no shadow tables and
        // no views.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "voicemail_table");
    }

    @Override
    @NonNull
    public RoomOpenDelegateMarker createOpenDelegate() {
        return new VoicemailDatabase_Impl$1(this);
    }

    @Override
    @NonNull
    public List getAutoMigrations(@NonNull Map autoMigrationSpecsMap) {
        return new ArrayList();
    }

    @Override
    @NonNull
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    @NonNull
    public Map getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Listing the DAO with an empty list records that it needs no type converters.
        _typeConvertersMap.put(VoicemailDao.class, Collections.EMPTY_LIST);
        return _typeConvertersMap;
    }

    @Override
    public VoicemailDao voicemailDao() {
        VoicemailDao_Impl _voicemailDao_Impl;
        // The fast path reads the volatile field without locking. Creation happens under the lock
        // on this object, so concurrent callers share one DAO.
        if (this._voicemailDao != null) {
            return this._voicemailDao;
        }
        synchronized (this) {
            if (this._voicemailDao == null) {
                this._voicemailDao = new VoicemailDao_Impl(this);
            }
            // Copying into a local inside the lock returns exactly the instance checked or created
            // there.
            _voicemailDao_Impl = this._voicemailDao;
        }
        return _voicemailDao_Impl;
    }

    @Override
    public void clearAllTables() {
        // Deletes every row in voicemail_table. The false flag says there are no foreign keys to
        // suspend during the clear.
        performClear(false, "voicemail_table");
    }

    // Lets the open delegate, a separate class, reach the protected tracker set-up.
    void initInvalidationTracker(final SQLiteConnection connection) {
        // Must be called on each open, before the tracker can report table changes.
        internalInitInvalidationTracker(connection);
    }
}
