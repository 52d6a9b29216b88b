/*
 * Observes pairs of an ApiState and a payload. It reacts by posting a DetailsUiRunnable to the UI
 * thread and, for most states, starting a meeting through the fragment's static meeting helper.
 * The state is chosen by enum ordinal, so behavior follows the declaration order of the ApiState
 * constants, and reordering them changes which branch runs.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.iotumVideo.manager.ApiState;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;

import kotlin.Pair;

class ChatAndSMSDetailsFragment$1 implements Observer {
    public final ChatAndSMSDetailsFragment fragment;

    public ChatAndSMSDetailsFragment$1(ChatAndSMSDetailsFragment chatAndSMSDetailsFragment) {
        this.fragment = chatAndSMSDetailsFragment;
    }

    @Override
    public final void onChanged(Object object) {
        Pair pair = (Pair) object;
        if (pair != null) {
            // Ordinal 0 only posts the runnable with flag true. Ordinal 1 decodes the pair's
            // second value as MeetingModel JSON, while ordinals 2 and 3 start with a null model.
            // Any other ordinal, or a null pair, does nothing.
            int id = ((ApiState) pair.getFirst()).ordinal();
            if (id != 0) {
                if (id != 1) {
                    if (id != 2) {
                        if (id == 3) {
                            this.fragment.requireActivity().runOnUiThread(new DetailsUiRunnable(this.fragment, false, 1));
                            ChatAndSMSDetailsFragment.startIotumMeeting(this.fragment, null);
                        }
                    } else {
                        this.fragment.requireActivity().runOnUiThread(new DetailsUiRunnable(this.fragment, false, 1));
                        ChatAndSMSDetailsFragment.startIotumMeeting(this.fragment, null);
                    }
                } else {
                    this.fragment.requireActivity().runOnUiThread(new DetailsUiRunnable(this.fragment, false, 1));
                    // The second value must be a String here, and the anonymous TypeToken subclass
                    // supplies the target type.
                    MeetingModel meetingModel = (MeetingModel) new Gson().fromJson((String) pair.getSecond(), new ChatAndSMSDetailsFragment$1$1().getType());
                    ChatAndSMSDetailsFragment.startIotumMeeting(this.fragment, meetingModel);
                }
            } else {
                this.fragment.requireActivity().runOnUiThread(new DetailsUiRunnable(this.fragment, true, 1));
            }
        }
    }
}
