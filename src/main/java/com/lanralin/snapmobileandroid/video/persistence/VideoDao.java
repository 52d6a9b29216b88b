package com.lanralin.snapmobileandroid.video.persistence;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lanralin.snapmobileandroid.video.models.VideoMeeting;

import java.util.List;

/**
 * Room DAO for video_meeting_table; a meeting is saved by insert-or-replace and deleted by id.
 */
@Dao
public interface VideoDao {
    @Query("SELECT * FROM video_meeting_table")
    LiveData<List<VideoMeeting>> getVideoMeetings();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void update(VideoMeeting meeting);

    @Delete
    void delete(VideoMeeting meeting);
}
