/*
 * Entry screen for a meeting link: when a refresh token is stored and the host intent carries a
 * meeting ID, onCreate navigates straight to the join meeting preview, passing the ID under
 * "meeting_id"; otherwise it shows login and join buttons handled by NavigateOnClickListener.
 * getMeetingId parses the intent each time it is called.
 */
package com.lanralin.snapmobileandroid.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import app.listeners.NavigateOnClickListener;

public class JoinMeetingOrLoginFragment extends Fragment {
    public Button joinMeetingButton;
    public Button loginButton;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The login keeps the refresh token in the encrypted preferences; an absent token reads as
        // "", the same as an empty saved one.
        String refreshToken =
                SharedPreferencesUtility.getString(SharedPreferencesUtility.getEncryptedPreferences(requireContext()),
                        "refreshtoken",
                        "");
        // Both must be non-empty; a token with an ID-less URI, or an ID with no saved token,
        // leaves the user on this screen.
        if (!refreshToken.equals("") && !getMeetingId().equals("")) {
            Log.write("JoinMeetingOrLoginFragment", "onCreate: Refresh token found");
            Bundle bundle = new Bundle();
            bundle.putString("meeting_id", getMeetingId());
            // Navigating from onCreate skips this fragment before its view is built.
            NavHostFragment.findNavController(this)
                    .navigate(R.id.fromJoinMeetingOrLoginFragmentToFragmentJoinMeetingPreview, bundle);
        }
    }

    /**
     * Extract the meeting ID from the deeplink
     */
    public final String getMeetingId() {
        // Same parsing as DeepLinkingActivity.getMeetingId, but on whatever activity hosts this
        // fragment, so it needs no cast.
        String meetingId = "";
        if (requireActivity().getIntent().getData() != null) {
            Uri data = requireActivity().getIntent().getData();
            Log.write("JoinMeetingOrLoginFragment", "onCreate: Data from intent: " + data);
            // For "?meeting=7" parts[1] is "7"; extra '=' signs cut the ID at the next one, and no
            // '=' keeps "".
            String[] parts = data.toString().split("=");
            if (parts.length > 1) {
                meetingId = parts[1];
            }
            android.util.Log.d("JoinMeetingOrLoginFragment", "onCreate: meetingID: " + meetingId);
        }
        return meetingId;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_join_meeting_or_login, container, false);
        joinMeetingButton = v.findViewById(R.id.button_join_meeting);
        loginButton = v.findViewById(R.id.button_login);
        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Login and join share one listener class, told apart by the codes 0 and 1.
        loginButton.setOnClickListener(new NavigateOnClickListener(this, 0));
        joinMeetingButton.setOnClickListener(new NavigateOnClickListener(this, 1));
    }
}
