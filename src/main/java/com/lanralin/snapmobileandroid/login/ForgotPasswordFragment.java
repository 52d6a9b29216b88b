/*
 * Inflates the forgotten-password form and keeps its host and username inputs in public fields, so
 * the activity can read them when the form is sent.
 */
package com.lanralin.snapmobileandroid.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;

/**
 * Asks for the host ID and the username whose password reset is mailed; its send button calls
 * {@link LoginActivity#onForgotPasswordSendClicked}.
 */
public class ForgotPasswordFragment extends Fragment {
    public EditText hostInput, usernameInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assistant_forgot_password, container, false);
        hostInput = view.findViewById(R.id.assistant_host_id);
        usernameInput = view.findViewById(R.id.assistant_username);
        // Both fields are prefilled from the "host" and "login" arguments only when arguments were
        // set, and a missing key gives empty text.
        if (getArguments() != null) {
            hostInput.setText(getArguments().getString("host"));
            usernameInput.setText(getArguments().getString("login"));
        }
        return view;
    }
}
