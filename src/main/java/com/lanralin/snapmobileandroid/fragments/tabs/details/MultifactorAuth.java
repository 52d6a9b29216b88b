/*
 * Collects a multifactor authentication code and exchanges it for tokens. onCreateView reads the
 * login context from the arguments, and the submit button or the keyboard Go action calls
 * submitCode. submitCode hides the keyboard, swaps the login layout for the splash layout and
 * POSTs the code with the client credentials and access token to the host's oauth2 token path. A
 * successful response goes to handleLoginResponse, which saves the username in plain preferences
 * and the tokens in encrypted preferences. It then either refreshes tokens and goes back, or
 * builds a new User to carry on with login. A failed request restores the login layout and shows
 * an invalid-code message.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.security.crypto.EncryptedSharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import app.util2.LogHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MultifactorAuth extends Fragment {

    /**
     * Chooses the mfa_vendor value sent with the code.
     */
    public boolean isGoogle = false;
    /**
     * True when the screen renews an existing session: closing goes back, and success triggers a
     * token refresh instead of a new login.
     */
    public boolean isRefresh = false;
    public String clientId;
    public String clientSecret;
    public String accessToken;
    /**
     * When set, it is stored as the username instead of the response's uid.
     */
    public String userLogin;
    public EditText codeInput;
    public RelativeLayout loginLayout;
    public RelativeLayout splashLayout;
    /**
     * Created in onCreate only if not already assigned, so a caller can supply its own preferences
     * first.
     */
    public SharedPreferences preferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (preferences == null) {
            preferences = getContext().getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multifactor_auth, container, false);

        // Arguments are read without a null check, so the fragment must be given a bundle; missing
        // booleans read as false and missing strings as null.
        isGoogle = getArguments().getBoolean("isGoogle");
        isRefresh = getArguments().getBoolean("isRefresh");
        clientId = getArguments().getString("clientID");
        clientSecret = getArguments().getString("clientSecret");
        accessToken = getArguments().getString("accessToken");
        userLogin = getArguments().getString("user_login");

        TextView btnClose = view.findViewById(R.id.mfa_back);
        Button btnSubmit = view.findViewById(R.id.mfa_submit);
        codeInput = (EditText) view.findViewById(R.id.mfa_code);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Only the Go action submits; other actions return false so the keyboard's default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitCode(MultifactorAuth.this);
                    return true;
                }
                return false;
            }
        });
        loginLayout = (RelativeLayout) view.findViewById(R.id.login_layout);
        splashLayout = (RelativeLayout) view.findViewById(R.id.splash_layout);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh simply goes back; a first login shows a fresh LoginFragment marked as
                // already attempted, which needs the host activity to be a LoginActivity.
                if (isRefresh)
                    getActivity().onBackPressed();
                else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("loginAlreadyAttempted", true);
                    Fragment login = new LoginFragment();
                    login.setArguments(bundle);
                    ((LoginActivity) getActivity()).showFragment(login);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode(MultifactorAuth.this);
            }
        });

        return view;
    }

    /**
     * Static and given the fragment, so the button and the editor action share one path.
     */
    public static void submitCode(MultifactorAuth multifactorAuth) {
        // Errors while hiding the keyboard are printed and submission still goes ahead.
        try {
            InputMethodManager imm = (InputMethodManager) multifactorAuth.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(multifactorAuth.codeInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty field only shows a message and sends nothing; whitespace is not trimmed, so
        // spaces alone are sent as a code.
        if (multifactorAuth.codeInput.getText().toString().equals(""))
            multifactorAuth.showSnackbar(multifactorAuth.getString(R.string.enter_auth_code));
        else {
            // The code is captured here, so getParams sends the value typed at submit time.
            String token = multifactorAuth.codeInput.getText().toString();
            if (multifactorAuth.loginLayout != null)
                multifactorAuth.loginLayout.setVisibility(View.GONE);
            if (multifactorAuth.splashLayout != null)
                multifactorAuth.splashLayout.setVisibility(View.VISIBLE);

            if (multifactorAuth.getContext() != null) {
                // Instantiate the RequestQueue.
                RequestQueue requestQueue = Volley.newRequestQueue(multifactorAuth.getContext());
                // The path is appended directly to the API host name, so that name must already
                // end with a slash.
                final String URL = User.user.getApiHostName() + "oauth2/token/";

                StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // If parsing or handling throws, the error is printed and the
                                    // splash layout stays shown.
                                    multifactorAuth.handleLoginResponse(new JSONObject(response));
                                } catch (Exception ex) {ex.printStackTrace(); }
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request undoes the layout swap so the user can enter the code
                        // again.
                        if (multifactorAuth.loginLayout != null)
                            multifactorAuth.loginLayout.setVisibility(View.VISIBLE);
                        if (multifactorAuth.splashLayout != null)
                            multifactorAuth.splashLayout.setVisibility(View.GONE);

                        // Fragment.getString needs the fragment to be attached, so the message is
                        // shown only when it is.
                        if (multifactorAuth.isAdded())
                            multifactorAuth.showSnackbar(multifactorAuth.getString(R.string.invalid_code));
                        // With response headers the error is logged with them; without headers
                        // only a non-null message is logged; with no network response nothing is
                        // logged.
                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.headers != null) {
                                    LogHelper.logWithHeaders(error, new StringBuilder(), " ", error.networkResponse.headers, "Volley Error MFA");
                                } else {
                                    if (error.getMessage() != null) {
                                        Log.error("Volley error mfa", error.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        // The bearer header uses the static ApiManager token, while the body
                        // carries this fragment's token from its arguments.
                        params.put("Authorization", "Bearer " + ApiManager.accessToken);
                        params.put("User-Agent", "Mozilla/5.0 ( compatible ) ");
                        params.put("Accept", "*/*");
                        return params;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        // Volley sends these as a form-encoded POST body.
                        Map<String, String> params = new HashMap<>();
                        params.put("client_id", multifactorAuth.clientId);
                        params.put("client_secret", multifactorAuth.clientSecret);
                        params.put("grant_type", "mfa");
                        params.put("passcode", token);
                        params.put("mfa_vendor", multifactorAuth.isGoogle ? "google" : "office");
                        params.put("mfa_type", "authenticator");
                        params.put("ns_id_type", "subscriber");
                        params.put("access_token", multifactorAuth.accessToken);
                        return params;
                    }
                };

                requestQueue.add(postRequest);
            }
        }
    }

    public final void handleLoginResponse(JSONObject json) {
        Log.debug("MultifactorAuth", "MFA return json received");
        try {
            EncryptedSharedPreferences encryptedPreferences = SharedPreferencesUtility.getEncryptedPreferences(getContext());
            String username;
            if (userLogin == null)
                username = json.getString("uid");
            else
                username = userLogin;

            // A missing token makes getString throw; the exception is caught and the stores after
            // it are skipped, but the branch below still runs.
            String access_token = json.getString("access_token");
            String refresh_token = json.getString("refresh_token");
            preferences.edit().putString("username", username).apply();
            encryptedPreferences.edit().putString("accesstoken", access_token).apply();
            encryptedPreferences.edit().putString("refreshtoken", refresh_token).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A refresh notifies the token-refresh handler, then goes back only while an activity is
        // attached.
        if (isRefresh) {
            VolleyUtility.onTokenRefresh(MultifactorAuth.this.getContext());
            if (getActivity() != null)
                getActivity().onBackPressed();
        } else {
            // The login path reads and stores the same values again before creating the user.
            try {
                EncryptedSharedPreferences encryptedPreferences = SharedPreferencesUtility.getEncryptedPreferences(getContext());

                String username;
                if (userLogin == null)
                    username = json.getString("uid");
                else
                    username = userLogin;

                String access_token = json.getString("access_token");
                String refresh_token = json.getString("refresh_token");
                preferences.edit().putString("username", username).apply();
                encryptedPreferences.edit().putString("accesstoken", access_token).apply();
                encryptedPreferences.edit().putString("refreshtoken", refresh_token).apply();

                String serverHost;
                // Host priority: LoginFragment's server host when non-empty, then the host name
                // stored in encrypted preferences, then the empty default.
                if (LoginFragment.serverHost != null && !LoginFragment.serverHost.equals(""))
                    serverHost = LoginFragment.serverHost;
                else {
                    serverHost = SharedPreferencesUtility.getString(encryptedPreferences, getString(R.string.user_preferences_hostname), "");
                }
                // User keeps the last used password in the encrypted preferences; a value an
                // earlier version left in the plain preferences is still read.
                new User(username,
                        encryptedPreferences.getString("last_used_password", preferences.getString("last_used_password", null)),
                        serverHost, access_token, refresh_token, (LoginActivity) getActivity(), true, false);

                // Reached only if every step above succeeded; any exception leaves the flag
                // unchanged.
                LoginFragment.pendingFormShow = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void showSnackbar(String message) {
        try {
            // Errors such as a missing activity are caught and printed, so a failed message never
            // stops the caller.
            final Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView(), message, Snackbar.LENGTH_SHORT);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
