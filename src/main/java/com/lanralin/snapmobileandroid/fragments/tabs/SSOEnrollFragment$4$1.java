/*
 * Runs on the UI thread after the enroll POST succeeds, and swaps the SSO id token for API tokens.
 * It builds an OAuth2 form from the vendor as grant type, the stored client id and secret, the
 * fragment's id token and the saved username. It posts the form through Volley to the token
 * endpoint. The fragment itself is passed as the success, failure and network-response callback,
 * so the reply is handled in its process methods.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.HashMap;

class SSOEnrollFragment$4$1 implements Runnable {
    public final SSOEnrollFragment$4 enrollTask;

    public SSOEnrollFragment$4$1(SSOEnrollFragment$4 enrollTask) {
        this.enrollTask = enrollTask;
    }

    @Override
    public void run() {
        final HashMap<String, String> params = new HashMap<>();
        // The vendor doubles as the grant type, giving "google" or "office".
        String vendor = this.enrollTask.fragment.isGoogle ? "google" : "office";
        String token = this.enrollTask.fragment.token;

        // Preferences are loaded lazily from the plain user preferences file in private mode (0 is
        // MODE_PRIVATE) and cached on the fragment, which shares the field with
        // processVolleyResponse.
        if (this.enrollTask.fragment.sharedPreferences == null) {
            this.enrollTask.fragment.sharedPreferences = this.enrollTask.fragment.getActivity().getSharedPreferences(this.enrollTask.fragment.getString(R.string.user_preferences_file_key), 0);
        }

        // A missing client id or secret falls back to an empty string and is still sent.
        String clientId = SharedPreferencesUtility.getString(this.enrollTask.fragment.sharedPreferences, this.enrollTask.fragment.getString(R.string.user_preferences_client_id), "");
        String clientSecret = SharedPreferencesUtility.getString(this.enrollTask.fragment.sharedPreferences, this.enrollTask.fragment.getString(R.string.user_preferences_client_secret), "");

        String apiHostname = "";
        // The in-memory hostname wins when non-blank; otherwise the stored "api_hostname" value is
        // used, which is null when that key is absent.
        if (User.getApiHostname() != null && !User.getApiHostname().equals("")) {
            apiHostname = User.getApiHostname();
        } else {
            apiHostname = SharedPreferencesUtility.getString(this.enrollTask.fragment.sharedPreferences, "api_hostname", null);
        }

        params.put("grant_type", vendor);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("idtoken", token);
        params.put("username", this.enrollTask.fragment.username);

        // Only the parameter names are logged; the values hold secrets
        Log.printTagged("Volley token refresh params", params.keySet().toString());

        // The path is appended with no separator, so the hostname has to carry its own trailing
        // slash.
        VolleyUtility.postRequest(
                this.enrollTask.fragment.getContext(),
                apiHostname + "oauth2/token/",
                params,
                this.enrollTask.fragment,
                this.enrollTask.fragment,
                this.enrollTask.fragment
        );
    }
}
