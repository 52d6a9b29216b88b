/*
 * Implements VideoDao on top of the Room database passed to the constructor. The constructor
 * builds two adapters once: one binds all 42 columns of a VideoMeeting into an INSERT OR REPLACE
 * statement, and the other binds only the meeting id into a DELETE. update and delete each run
 * their adapter on a connection obtained through DBUtil.performBlocking, while getVideoMeetings
 * returns a LiveData that the database's invalidation tracker refreshes whenever
 * video_meeting_table changes.
 */
package com.lanralin.snapmobileandroid.video.persistence;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import com.lanralin.snapmobileandroid.video.models.VideoMeeting;

import app.db2.LocalDataReader;

import java.util.List;

public final class VideoDao_Impl implements VideoDao {
    /**
     * The database the constructor received; every write and every invalidation-tracked read goes
     * through it.
     */
    public final RoomDatabase __db;

    public final EntityInsertAdapter<VideoMeeting> __insertAdapter;

    public final EntityDeleteOrUpdateAdapter<VideoMeeting> __deleteAdapter;

    public VideoDao_Impl(VideoDatabase __db) {
        this.__db = __db;
        this.__insertAdapter = new EntityInsertAdapter<VideoMeeting>() {
            @Override
            public final String createQuery() {
                // This column order fixes the bind positions below: start is ?1 and lockAllowed is
                // ?42, so adding or moving a column means renumbering every later bind. A row that
                // conflicts on a unique or primary key is replaced instead of rejected, which lets
                // update act as both insert and overwrite.
                return "INSERT OR REPLACE INTO `video_meeting_table` (`start`,`startInstance`,`capacity`,`duration`,`attendeeCount`,`hideViewersList`,`allowPublicWithId`,`enableChat`,`passwordRequired`,`isRoom`,`lock`,`enableChatHistory`,`recordEnabled`,`icsSequence`,`waitForHost`,`enableQa`,`hostsCanEdit`,`id`,`domain`,`timeZone`,`layout`,`status`,`chatSessionId`,`instanceId`,`icsUuid`,`instanceIdStart`,`description`,`videoShare`,`updateTimestamp`,`name`,`user`,`rrule`,`presenter`,`presentationTransferredBy`,`audioShare`,`registrationId`,`startLocal`,`dialInNumbers`,`type`,`hostname`,`password`,`lockAllowed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SQLiteStatement statement, VideoMeeting entity) {
                // Longs and ints are bound directly, with the ints widened to long.
                statement.bindLong(1, entity.startTime);
                statement.bindLong(2, entity.startInstanceTime);
                statement.bindLong(3, entity.capacity);
                statement.bindLong(4, (long) entity.duration);
                statement.bindLong(5, (long) entity.attendeeCount);
                // Booleans are stored as 1 or 0, the same encoding fromJson reads from the JSON.
                statement.bindLong(6, entity.hideViewersList ? 1L : 0L);
                statement.bindLong(7, entity.allowPublicWithId ? 1L : 0L);
                statement.bindLong(8, entity.enableChat ? 1L : 0L);
                statement.bindLong(9, entity.passwordRequired ? 1L : 0L);
                statement.bindLong(10, entity.isRoom ? 1L : 0L);
                statement.bindLong(11, entity.lock ? 1L : 0L);
                statement.bindLong(12, entity.enableChatHistory ? 1L : 0L);
                statement.bindLong(13, entity.recordEnabled ? 1L : 0L);
                statement.bindLong(14, entity.icsSequence ? 1L : 0L);
                statement.bindLong(15, entity.waitForHost ? 1L : 0L);
                statement.bindLong(16, entity.enableQa ? 1L : 0L);
                statement.bindLong(17, entity.hostsCanEdit ? 1L : 0L);
                // Each string column follows this pattern: a null field binds SQL NULL, and
                // anything else binds its text.
                if (entity.meetingId == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindText(18, entity.meetingId);
                }
                if (entity.domain == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindText(19, entity.domain);
                }
                // getTimeZone replaces null with the device's default zone ID, so that ID reaches
                // the table for a meeting without a zone.
                if (entity.getTimeZone() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindText(20, entity.getTimeZone());
                }
                if (entity.layout == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindText(21, entity.layout);
                }
                if (entity.status == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindText(22, entity.status);
                }
                if (entity.chatSessionId == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindText(23, entity.chatSessionId);
                }
                if (entity.instanceId == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindText(24, entity.instanceId);
                }
                if (entity.icsUuid == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindText(25, entity.icsUuid);
                }
                if (entity.instanceIdStart == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindText(26, entity.instanceIdStart);
                }
                // getDescription here and getName below turn null into "", so these columns
                // receive "" for a meeting without them.
                if (entity.getDescription() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindText(27, entity.getDescription());
                }
                // A null videoShare is stored as "everyone", and audioShare below gets the same
                // default.
                statement.bindText(28, entity.videoShare != null ? entity.videoShare : "everyone");
                if (entity.updateTimestamp == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindText(29, entity.updateTimestamp);
                }
                if (entity.getName() == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindText(30, entity.getName());
                }
                if (entity.user == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindText(31, entity.user);
                }
                if (entity.rrule == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindText(32, entity.rrule);
                }
                if (entity.presenter == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindText(33, entity.presenter);
                }
                if (entity.presentationTransferredBy == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindText(34, entity.presentationTransferredBy);
                }
                statement.bindText(35, entity.audioShare != null ? entity.audioShare : "everyone");
                if (entity.registrationId == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindText(36, entity.registrationId);
                }
                if (entity.startLocal == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindText(37, entity.startLocal);
                }
                if (entity.dialInNumbers == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindText(38, entity.dialInNumbers);
                }
                // getType supplies "conference" for a null type, so that is what gets stored.
                if (entity.getType() == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindText(39, entity.getType());
                }
                if (entity.hostname == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindText(40, entity.hostname);
                }
                if (entity.password == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindText(41, entity.password);
                }
                if (entity.lockAllowed == null) {
                    statement.bindNull(42);
                } else {
                    statement.bindText(42, entity.lockAllowed);
                }
            }
        };
        this.__deleteAdapter = new EntityDeleteOrUpdateAdapter<VideoMeeting>() {
            @Override
            public final String createQuery() {
                // Rows are matched on id alone, so the delete removes any row with that meeting id
                // whatever its start times. This is coarser than VideoMeeting.equals, which also
                // compares both start times.
                return "DELETE FROM `video_meeting_table` WHERE `id` = ?";
            }

            @Override
            public final void bind(SQLiteStatement statement, VideoMeeting entity) {
                // A null id binds NULL, and in SQL `id = NULL` is never true, so such a call
                // deletes nothing.
                if (entity.meetingId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, entity.meetingId);
                }
            }
        };
    }

    @Override
    public LiveData<List<VideoMeeting>> getVideoMeetings() {
        // The LiveData watches video_meeting_table: after update or delete commits, the tracker
        // invalidates it and the reader runs again to produce a fresh list. The false argument
        // means that read is not wrapped in a transaction.
        return (LiveData) __db.getInvalidationTracker().createLiveData(new String[] {"video_meeting_table"}, false, new LocalDataReader(1));
    }

    @Override
    public void update(final VideoMeeting meeting) {
        // The false and true flags make the lambda run on a writable connection inside a
        // transaction, and the call blocks the calling thread until it finishes; the lambda
        // returns null because no result is needed.
        DBUtil.performBlocking(__db, false, true, _connection -> {
            __insertAdapter.insert(_connection, meeting);
            return null;
        });
    }

    @Override
    public void delete(final VideoMeeting meeting) {
        // Uses the same blocking write transaction as update, with the delete adapter binding only
        // the id.
        DBUtil.performBlocking(__db, false, true, _connection -> {
            __deleteAdapter.handle(_connection, meeting);
            return null;
        });
    }
}
