package com.lanralin.snapmobileandroid.video.persistence;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.video.models.ScheduleMeetingParams;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.models.VideoMeetingID;

import java.util.Calendar;

/**
 * Holds the meeting being edited and its schedule parameters between screens; scheduleMeeting and
 * updateMeeting send whatever is in these fields.
 */
public class VideoMeetingsViewModel extends AndroidViewModel {

    public final VideoMeetingRepository repository;

    public VideoMeeting meeting;
    public ScheduleMeetingParams scheduleParams;
    public Calendar calendar;

    public VideoMeetingsViewModel(Application application) {
        super(application);
        // Creates the shared repository only when none exists yet, so every view model uses the
        // same instance.
        if (VideoMeetingRepository.instance == null) {
            VideoMeetingRepository.instance = new VideoMeetingRepository(application);
        }
        repository = VideoMeetingRepository.instance;
        // Each new view model begins with empty schedule parameters, while meeting stays null
        // until it is set.
        scheduleParams = new ScheduleMeetingParams();
    }

    public final void scheduleMeeting(VideoMeetingID id) {
        repository.scheduleVideoMeeting(meeting, id, scheduleParams);
    }

    public final void updateMeeting() {
        repository.updateVideoMeeting(meeting, scheduleParams);
    }
}
