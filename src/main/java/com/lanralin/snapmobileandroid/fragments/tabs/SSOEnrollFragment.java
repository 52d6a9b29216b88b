/*
 * Fragment that links an SSO sign-in (Google or Office, per its arguments) to an existing account.
 * submitEnrollment checks the typed username and password, swaps the form for a splash and
 * spinner, and starts a thread that posts them with the SSO id token. On success that thread
 * queues a Volley token request whose callbacks land here. processVolleyResponse stores the
 * hostname and tokens in encrypted preferences and builds a User. Failed or unreadable replies go
 * through showLoginForm and showError, which bring the form back with a snackbar message.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.security.crypto.EncryptedSharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import org.json.JSONObject;

public class SSOEnrollFragment extends Fragment implements VolleyUtility.OnVolleySuccess, VolleyUtility.OnVolleyFailure, VolleyUtility.OnVolleyNetworkResponse {

    /**
     * Set from the "subscriber" argument; decides where the back link leads.
     */
    public boolean isSubscriber = false;
    /**
     * Chooses the vendor sent to the server: "google" when true, "office" otherwise.
     */
    public boolean isGoogle = false;

    public ProgressBar progressBar;
    public ImageView splashImage;
    public RelativeLayout relativeLayout;

    public EditText usernameField;
    public EditText passwordField;

    /**
     * SSO id token from the "token" argument; passed to the enroll thread and read again by the
     * token request.
     */
    public String token;

    /**
     * Shared with the token-request runnable; each side fills it only when null. Whichever runs
     * first decides whether it holds the plain user preferences file or the encrypted preferences.
     */
    public SharedPreferences sharedPreferences;
    public EncryptedSharedPreferences encryptedPreferences;

    /**
     * Trimmed username saved at submit time so the later token request can send it.
     */
    public String username;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sso_enroll_account, container, false);

        // getArguments() must be non-null, so the fragment has to be created with a Bundle; absent
        // keys leave both flags false and the token null.
        isSubscriber = getArguments().getBoolean("subscriber", false);
        isGoogle = getArguments().getBoolean("isGoogle");
        token = getArguments().getString("token");

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        splashImage = (ImageView) view.findViewById(R.id.splash_image);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);

        usernameField = (EditText) view.findViewById(R.id.sso_username);
        passwordField = (EditText) view.findViewById(R.id.sso_password);

        // The password field's Go key and the enroll button both end in submitEnrollment.
        passwordField.setOnEditorActionListener(new SSOEnrollFragment$1(this));

        TextView ssoBackText = (TextView) view.findViewById(R.id.sso_back);
        ssoBackText.setOnClickListener(new SSOEnrollFragment$2(this));

        Button enrollButton = (Button) view.findViewById(R.id.sso_enroll);
        enrollButton.setOnClickListener(new SSOEnrollFragment$3(this));

        return view;
    }

    /**
     * Static so the listener classes can call it with their fragment. The form is hidden and the
     * spinner shown before the checks. An empty field therefore swaps the view briefly, then
     * showLoginForm restores it and the error is shown.
     */
    public static void submitEnrollment(SSOEnrollFragment fragment) {
        fragment.relativeLayout.setVisibility(View.GONE);
        fragment.splashImage.setVisibility(View.VISIBLE);

        if (fragment.progressBar != null) {
            fragment.progressBar.bringToFront();
            fragment.progressBar.setVisibility(View.VISIBLE);
        }

        // Hiding the keyboard is best effort; a missing activity or service is only printed, and
        // submission continues.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(fragment.passwordField.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fragment.usernameField.getText().toString().equals("")) {
            fragment.showLoginForm();
            fragment.showError(fragment.getString(R.string.please_enter_user));
        } else if (fragment.passwordField.getText().toString().equals("")) {
            fragment.showLoginForm();
            fragment.showError(fragment.getString(R.string.please_enter_pass));
        } else {
            // Values are trimmed only after the emptiness checks above.
            fragment.username = fragment.usernameField.getText().toString().trim();
            String password = fragment.passwordField.getText().toString().trim();

            // Network I/O runs on this new thread, which reaches the UI only through
            // runOnUiThread.
            Thread enrollTask = new SSOEnrollFragment$4(fragment, fragment.username, password, fragment.token);

            enrollTask.start();
        }
    }

    /**
     * Reverses submitEnrollment's view swap; the spinner and splash are null-checked, but
     * relativeLayout must already be inflated.
     */
    public void showLoginForm() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (splashImage != null) {
            splashImage.setVisibility(View.GONE);
        }

        // bringToFront lifts the form above the spinner that submitEnrollment raised.
        relativeLayout.bringToFront();
        relativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows messages through the host LoginActivity's snackbar; if the fragment is detached or
     * hosted elsewhere, the exception is printed and the message dropped.
     */
    public void showError(String error) {
        try {
            LoginActivity loginActivity = (LoginActivity) getActivity();
            loginActivity.showSnackbar(error);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processVolleyNetworkResponse(NetworkResponse response, int token, Object callback) {
        Log.printTagged("Volley response code token refresh", response.statusCode + response.headers.toString());
    }

    @Override
    public void processVolleyResponse(String response, int token, Object callback) {
        String result = response;
        String apiHostname = "";
        if (response != null) {
            Log.print("Volley Response Tokens is not null, calling finishLogin on SSOEnrollment");
            try {
                // The hostname comes from encrypted preferences, and LoginFragment.serverHost is
                // used when that is blank. If the read throws, apiHostname keeps its initial empty
                // string.
                apiHostname = SharedPreferencesUtility.getString(SharedPreferencesUtility.getEncryptedPreferences(getContext()), getString(R.string.user_preferences_hostname), null);

                if(apiHostname == null || apiHostname.equals("")) {
                    if (LoginFragment.serverHost != null && !LoginFragment.serverHost.equals("")) {
                        apiHostname = LoginFragment.serverHost;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The reply must carry "login", "access_token" and "refresh_token"; a missing key
                // or non-JSON body throws and ends in the session-expired message.
                JSONObject jObject = new JSONObject(result);
                String userName = jObject.getString("login");
                String accessToken = jObject.getString("access_token");
                String refreshToken = jObject.getString("refresh_token");

                // Filled only when null, so a plain preferences file already loaded by the token
                // request stays in place.
                if(sharedPreferences == null) {
                    sharedPreferences = SharedPreferencesUtility.getEncryptedPreferences(getContext());
                }

                // Storage errors are caught on their own, so the User below is still built from
                // the parsed tokens.
                try {
                    if (encryptedPreferences == null) {
                        encryptedPreferences = SharedPreferencesUtility.getEncryptedPreferences(getContext());
                    }

                    // Each value gets its own editor and apply(), which writes asynchronously; the
                    // three writes are not one atomic commit.
                    SharedPreferences.Editor apiHostnameEdit = encryptedPreferences.edit();
                    apiHostnameEdit.putString(getString(R.string.user_preferences_hostname), apiHostname);
                    apiHostnameEdit.apply();

                    SharedPreferences.Editor accessTokenEdit = encryptedPreferences.edit();
                    accessTokenEdit.putString("accesstoken", accessToken);
                    accessTokenEdit.apply();

                    SharedPreferences.Editor refreshTokenEdit = encryptedPreferences.edit();
                    refreshTokenEdit.putString("refreshtoken", refreshToken);
                    refreshTokenEdit.apply();
                } catch(Exception e) {
                    e.printStackTrace();
                }

                LoginActivity loginActivity = (LoginActivity) this.getActivity();

                // Built with the parsed login, the chosen hostname, both tokens and the host
                // activity.
                User userRecord = new User(userName, null, apiHostname, accessToken, refreshToken, loginActivity, true, false);
            } catch (Exception e) {
                e.printStackTrace();

                showLoginForm();

                if(getContext() != null) {
                    showError(this.getString(R.string.session_expired));
                }
            }
        }
    }

    @Override
    public void processVolleyFailure(VolleyError error, int token, Object callback) {
        // Every failure restores the form; one with no HTTP response (offline, a timeout) is told
        // as a connection error.
        if ((error != null) && (error.networkResponse != null)) {
            if(error.networkResponse.headers != null) {
                Log.d("Volley Error Tokens", error + " " + error.networkResponse.headers);
            } else if(error.getMessage() != null) {
                Log.d("Volley error tokens", error.getMessage());
            }
        }

        // Restores the form whatever the error, before the message is shown.
        showLoginForm();

        showError(this.getString(error != null && error.networkResponse != null ? R.string.session_expired : R.string.connectivity_error_message));
    }
}
