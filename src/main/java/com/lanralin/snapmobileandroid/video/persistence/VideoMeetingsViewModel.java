/*
 * Keeps the meeting being created or edited and its ScheduleMeetingParams in a view model, and
 * forwards schedule and update calls to a VideoMeetingRepository that is created on first use and
 * reused by later view models. The attendees picked in the UI are held both in scheduleParams and
 * in selectedAttendees.
 */
package com.lanralin.snapmobileandroid.video.persistence;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lanralin.snapmobileandroid.video.models.Attendee;
import com.lanralin.snapmobileandroid.video.models.ScheduleMeetingParams;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.models.VideoMeetingID;

import java.util.ArrayList;
import java.util.Calendar;

public class VideoMeetingsViewModel extends AndroidViewModel {

    public final VideoMeetingRepository repository;

    public VideoMeeting meeting;
    public ScheduleMeetingParams scheduleParams;
    public Calendar calendar;
    public final MutableLiveData<ArrayList<Attendee>> selectedAttendees = new MutableLiveData<>(new ArrayList<>());

    public VideoMeetingsViewModel(Application application) {
        super(application);
        // The repository lives in a static field, so every view model in the process shares one
        // instance.
        if (VideoMeetingRepository.instance == null) {
            VideoMeetingRepository.instance = new VideoMeetingRepository(application);
        }
        repository = VideoMeetingRepository.instance;
        scheduleParams = new ScheduleMeetingParams();
    }

    /**
     * Uses whatever meeting and scheduleParams hold at call time.
     */
    public final void scheduleMeeting(VideoMeetingID id) {
        repository.scheduleVideoMeeting(meeting, id, scheduleParams);
    }

    public final void updateMeeting() {
        repository.updateVideoMeeting(meeting, scheduleParams);
    }

    public final MutableLiveData<ArrayList<Attendee>> getSelectedAttendees() {
        return selectedAttendees;
    }

    // The people picked on the People tab are the ones the schedule and update requests send.
    public final void setSelectedAttendees(ArrayList<Attendee> attendees) {
        // Both fields hold the same list object, so later edits to it also show in the next
        // request.
        scheduleParams.attendees = attendees;
        selectedAttendees.setValue(attendees);
    }
}
