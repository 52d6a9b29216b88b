/*
 * Shows the joining details of a video meeting: its name, the meeting id in groups, a link built
 * from the API host, the dial-in numbers and the audio id of the user's own attendee. The meeting
 * is stored in the fragment's arguments and read back in onCreate.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.models.Attendee;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;

public class JoinMeetingInfoFragment extends Fragment {

    /**
     * Set by the constructor, then set again from the arguments in onCreate, which is the value
     * onCreateView uses.
     */
    @NonNull
    public VideoMeeting meeting;

    /** For the fragment manager's re-creation; the meeting comes back from the arguments. */
    public JoinMeetingInfoFragment() {
    }

    public JoinMeetingInfoFragment (@NonNull VideoMeeting meeting) {
        this.meeting = meeting;
        Bundle args = new Bundle();
        // VideoMeeting is stored as a Serializable so the meeting can be read back from the
        // arguments.
        args.putSerializable("meeting", meeting);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException if the no-argument constructor was used
        // and no arguments were set.
        meeting = (VideoMeeting) requireArguments().getSerializable("meeting");
    }

    /**
     * Format the meeting id in groups for display.
     * @param unformattedNumber original unformatted meeting id.
     * @return formatted meeting id.
     */
    @NonNull
    public static String formatMeetingId(@NonNull String unformattedNumber) {
        // "123456789" becomes "123 456 789" and "1234567890" becomes "123 456 7890"; an id shorter
        // than six characters makes substring throw.
        return unformattedNumber.substring(0, 3) + " " + unformattedNumber.substring(3, 6) + " " + unformattedNumber.substring(6);
    }

    @NonNull
    public static String buildMeetingUrl(@NonNull String unformattedNumber) {
        return User.user.getApiHostName().replace("/ns-api/", "/video?id=").replaceAll("https://", "") + unformattedNumber;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_meeting_info, container, false);
        // The audio id comes from the activity's static self attendee rather than from the
        // meeting.
        Attendee attendee = MeetingActivity.selfAttendee;

        ( (TextView) view.findViewById( R.id.meeting_title ) ).setText( meeting.getName() );

        ( (TextView) view.findViewById( R.id.meeting_id ) ).setText( formatMeetingId(meeting.meetingId) );
        ( (TextView) view.findViewById( R.id.meeting_url ) ).setText( buildMeetingUrl(meeting.meetingId));
        ( (TextView) view.findViewById( R.id.dial_in_number ) ).setText( FormatPhoneNumber.format(meeting.dialInNumbers) );
        ( (TextView) view.findViewById( R.id.audio_id ) ).setText( attendee.audioId );

        return view;
    }
}
