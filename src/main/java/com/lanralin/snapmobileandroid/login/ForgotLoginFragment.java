/*
 * Inflates the forgotten-login form and keeps its three inputs in public fields, so the activity
 * can read them when the form is sent.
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
 * Asks for the host ID, the e-mail address and optionally the username to mail the login to; its
 * send button calls {@link LoginActivity#onForgotLoginSendClicked}.
 */
public class ForgotLoginFragment extends Fragment {
    public EditText hostInput, emailInput, usernameInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assistant_forgot_login, container, false);
        hostInput = view.findViewById(R.id.assistant_host_id);
        emailInput = view.findViewById(R.id.assistant_email);
        usernameInput = view.findViewById(R.id.assistant_username);
        // Only the host field is prefilled, from the "host" argument when arguments exist. The
        // email and username inputs keep whatever the layout gives them.
        if (getArguments() != null) hostInput.setText(getArguments().getString("host"));
        return view;
    }
}
