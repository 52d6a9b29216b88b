/*
 * Performs one VideoMeeting write: action 0 deletes it, and any other value writes it through the
 * DAO's insert adapter. Both branches take the DAO from the helper and pass DBUtil.performBlocking
 * a VideoMeetingDbAction with the matching code. The false and true flags request a read-write
 * connection inside a transaction, and the work completes before run returns.
 */
package app.video.db;

import androidx.room.util.DBUtil;

import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.persistence.VideoDao_Impl;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsHelper;

public final class VideoMeetingDbTask implements Runnable {
    public final int action;
    public final VideoMeetingsHelper helper;
    public final VideoMeeting deleteOrUpdate;
    public VideoMeetingDbTask(VideoMeetingsHelper helper, VideoMeeting meeting, int action) { this.action = action; this.helper = helper; deleteOrUpdate = meeting; }
    @Override
    public final void run() {
        switch (action) {
            case 0:
                {
                    VideoDao_Impl videoDao_Impl = (VideoDao_Impl) helper.videoDao;
                    DBUtil.performBlocking(videoDao_Impl.__db, false, true, new VideoMeetingDbAction(videoDao_Impl, deleteOrUpdate, 0));
                    return;
                }
            default:
                {
                    VideoDao_Impl videoDao_Impl = (VideoDao_Impl) helper.videoDao;
                    // Any action other than 0 is mapped to 1 here, so this branch always writes
                    // and never deletes.
                    DBUtil.performBlocking(videoDao_Impl.__db, false, true, new VideoMeetingDbAction(videoDao_Impl, deleteOrUpdate, 1));
                    return;
                }
        }
    }
}
