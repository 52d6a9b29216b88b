/*
 * Guest login screen that takes the meeting ID from its host DeepLinkingActivity on creation,
 * inflates the name, email and join views, and wires the close icon, the join button and one
 * watcher per field that flags empty input as required. The view fields are public so the separate
 * watcher and listener classes can read them; onCreateView fills them and must run before
 * onViewCreated attaches listeners.
 */
package com.lanralin.snapmobileandroid.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.lanralin.snapmobileandroid.R;

import app.util2.LogHelper;
import app.ui.handlers.FragmentClickListener;

public class GuestLoginFragment extends Fragment {
    public EditText nameEditText;
    public TextInputLayout nameInputLayout;
    public EditText emailEditText;
    public TextInputLayout emailInputLayout;
    public Button guestJoinMeetingButton;

    /**
     * Stays null when the deep link gave no ID, since onCreate assigns it only for a non-empty
     * result.
     */
    public String meetingId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any host other than DeepLinkingActivity fails this cast with ClassCastException, and the
        // intent is parsed twice.
        if (!((DeepLinkingActivity) requireActivity()).getMeetingId().equals("")) {
            meetingId = ((DeepLinkingActivity) requireActivity()).getMeetingId();
            LogHelper.logBuilder(new StringBuilder("onCreate: meetingID: "), meetingId, "GuestLoginFragment");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_guest_login, container, false);
        nameEditText = v.findViewById(R.id.name_edit_text);
        nameInputLayout = v.findViewById(R.id.name_input_layout);
        emailEditText = v.findViewById(R.id.email_edit_text);
        emailInputLayout = v.findViewById(R.id.email_input_layout);
        guestJoinMeetingButton = v.findViewById(R.id.guest_join_meeting_button);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_close_24);
        // The listener keeps this fragment to pick the host-specific way of closing.
        toolbar.setNavigationOnClickListener(new GuestLoginCloseClickListener(this));
        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Passes this fragment and the code 7 to FragmentClickListener, which decides what the
        // join button does.
        guestJoinMeetingButton.setOnClickListener(new FragmentClickListener(this, 7));
        nameEditText.addTextChangedListener(new GuestNameTextWatcher(this));
        emailEditText.addTextChangedListener(new GuestEmailTextWatcher(this));
    }
}
