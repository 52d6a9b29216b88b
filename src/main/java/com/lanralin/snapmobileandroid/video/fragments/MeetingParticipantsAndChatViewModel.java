/*
 * Gives the participants and chat screen access to the shared video meeting repository and
 * requests private chat conversations through it. The repository is one static instance created on
 * first use. loadPrivateChats sends its request through VolleyUtility, with the repository's
 * helper receiving the outcome.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.video.models.PrivateChatRequest;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingRepository;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsHelper;

import java.util.HashMap;

public class MeetingParticipantsAndChatViewModel extends AndroidViewModel {
    public final VideoMeetingRepository repository;

    public MeetingParticipantsAndChatViewModel(@NonNull Application application) {
        super(application);
        // Creates the repository only when none exists yet, so later view models reuse the same
        // instance and its helper.
        if(VideoMeetingRepository.instance == null) {
            VideoMeetingRepository.instance = new VideoMeetingRepository(application);
        }
        this.repository = VideoMeetingRepository.instance;
    }

    /**
     * Builds a read request for the message session identified by sessionName and attendeeId,
     * scoped to the current user's domain and extension.
     */
    public void loadPrivateChats(int objectId, String sessionName, String attendeeId, boolean privateChatToHost){
        VideoMeetingsHelper helper = repository.helper;
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "messagesession");
        params.put("action", "read");
        params.put("format", "json");
        params.put("domain", User.getDomain());
        params.put("user", User.getExtension());
        params.put("session_name", sessionName);
        params.put("attendee_id", attendeeId);
        Log.d("VideoMeetingsHelper", "Private chat conversations params: " + params);
        // The helper fills all three callback slots. privateChatToHost and objectId are sent along
        // with the request inside a PrivateChatRequest.
        VolleyUtility.sendRequest(helper.context, User.user.getApiHostName(), params, helper, helper, helper, 8, new PrivateChatRequest(privateChatToHost, objectId));
    }
}
