package app.video.db;

import androidx.sqlite.SQLiteConnection;

import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.persistence.VideoDao_Impl;

import kotlin.jvm.functions.Function1;

/**
 * Room work run against one connection: action 0 deletes the meeting, any other value writes it
 * (insert or replace) through the DAO adapters.
 */
public final class VideoMeetingDbAction implements Function1 {
    public final int action;
    public final VideoDao_Impl dao;
    public final VideoMeeting deleteOrUpdate;
    public VideoMeetingDbAction(VideoDao_Impl dao, VideoMeeting meeting, int action) { this.action = action; this.dao = dao; deleteOrUpdate = meeting; }
    @Override
    public final Object invoke(Object o) {
        SQLiteConnection connection = (SQLiteConnection) o;
        switch (action) {
            case 0:
                dao.__deleteAdapter.handle(connection, deleteOrUpdate);
                break;
            default:
                dao.__insertAdapter.insert(connection, deleteOrUpdate);
                break;
        }
        // Returns null because the caller only needs the side effect.
        return null;
    }
}
