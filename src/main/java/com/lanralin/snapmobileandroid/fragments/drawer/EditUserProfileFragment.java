/*
 * Bottom sheet that preloads the first name, last name and e-mail from User. It posts the edited
 * values to the user's API host when the toolbar menu is tapped, and on success writes them back
 * into User and closes. The three EditText fields are assigned only in onCreateView, and save is
 * reached only from that view's menu, so they are set whenever it runs.
 */
package com.lanralin.snapmobileandroid.fragments.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import org.linphone.LinphoneActivity;

import java.util.HashMap;

import app.ui.handlers.FragmentClickListener;

/**
 * Drawer sheet to edit the user's name and e-mail on the server (subscriber update); with
 * gravatars enabled it links to the gravatar site, where the picture is set.
 */
public class EditUserProfileFragment extends BottomSheetDialogFragment {
    public EditText firstName, lastName, email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user_profile, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_edit_profile);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_white);
        toolbar.setNavigationOnClickListener(v -> dismiss());
        toolbar.inflateMenu(R.menu.submit_menu);
        // Any item of submit_menu triggers save; the handler does not check which one was tapped.
        toolbar.setOnMenuItemClickListener(item -> {
            save();
            return true;
        });
        firstName = view.findViewById(R.id.profile_first_name);
        lastName = view.findViewById(R.id.profile_last_name);
        email = view.findViewById(R.id.profile_email);
        firstName.setText(User.user.firstName);
        lastName.setText(User.user.lastName);
        email.setText(User.getEmailAddress());
        View gravatar = view.findViewById(R.id.profile_gravatar_link);
        // GONE rather than INVISIBLE, so the link takes no space when gravatars are off.
        gravatar.setVisibility(User.user.gravatarEnabled ? View.VISIBLE : View.GONE);
        gravatar.setOnClickListener(new FragmentClickListener(this, 1));
        return view;
    }

    /** Sends the fields to the server; the user is updated and the sheet closes when it accepts them. */
    public void save() {
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "subscriber");
        params.put("action", "update");
        params.put("user", User.getExtension());
        params.put("domain", User.getDomain());
        // Values are trimmed before sending, and the success callback reads them back from this
        // map, so User receives the trimmed text, not what the fields show.
        params.put("first_name", firstName.getText().toString().trim());
        params.put("last_name", lastName.getText().toString().trim());
        params.put("email", email.getText().toString().trim());
        params.put("format", "json");
        // Three callbacks follow: success, error, and a third that does nothing here.
        VolleyUtility.postRequest(requireContext(), User.user.getApiHostName(), params, (response, code, extra) -> {
            User.user.firstName = params.get("first_name");
            User.user.lastName = params.get("last_name");
            User.setEmailAddress(params.get("email"));
            // getActivity is null once the sheet is detached; instanceof is then false, so the
            // navigation refresh and snackbar are skipped.
            if (getActivity() instanceof LinphoneActivity) {
                ((LinphoneActivity) getActivity()).refreshNavigation();
                ((LinphoneActivity) getActivity()).showSnackbar(-1, getString(R.string.profile_saved));
            }
            dismiss();
        }, (error, code, extra) -> {
            // On failure the sheet stays open with the typed values, so the user can save again.
            if (getActivity() instanceof LinphoneActivity) ((LinphoneActivity) getActivity()).showSnackbar(0, getString(R.string.profile_save_failed));
        }, (response, code, extra) -> { });
    }
}
