/*
 * Runs the sign-in screen and its follow-up steps. All sub-screens (login form, forgotten-login
 * and forgotten-password forms, MFA, SSO enrollment, echo-canceller calibration) are swapped into
 * one container through showFragment, and currentFragment tracks which one drives back navigation.
 * A password login reads the credentials from preferences and hands them to User. finishLogin then
 * persists the session to plain and encrypted preferences and builds and starts a SIP account on
 * the Linphone core. proceedAfterLogin ends the flow either in calibration or in
 * launchMainActivity. onResume attaches the core listener and network callback and sets
 * activeInstance, and onPause undoes all three in the same order.
 */
package com.lanralin.snapmobileandroid.login;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.security.crypto.EncryptedSharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.SSOChooseSubscriber;
import com.lanralin.snapmobileandroid.fragments.tabs.SSOEnrollFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.MultifactorAuth;
import com.lanralin.snapmobileandroid.helpers.AnalyticsHelper;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.services.NetworkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Account;
import org.linphone.core.AccountCreator;
import org.linphone.core.AccountCreatorListener;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.ConfiguringState;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;
import org.linphone.fragments.StatusFragment;
import org.linphone.settings.LinphonePreferences;
import org.linphone.utils.ThemableActivity;

/**
 * Screen host for the whole login flow; it also acts as the AccountCreator listener, and of those
 * callbacks only onIsAccountExist has a body.
 */
@SuppressWarnings("NewApi")
public class LoginActivity extends ThemableActivity implements View.OnClickListener, AccountCreatorListener {
    /**
     * Set at the end of onResume and cleared in onPause, so it is non-null only while this
     * activity is resumed.
     */
    public static LoginActivity activeInstance = null;

    /**
     * True only between onResume and onPause of a LoginActivity.
     */
    public static boolean isActive() {
        return activeInstance != null;
    }

    /**
     * Fetched lazily in onResume or onPause, whichever needs it first.
     */
    public ConnectivityManager connectivityManager;
    /**
     * Created with this activity in onResume and set to null in onPause, so each resume registers
     * a fresh callback; onNetworkStateChanged reads its wasLost flag.
     */
    public NetworkCallback networkCallback;

    /**
     * currentFragment is set by the callers of showFragment, not by showFragment itself;
     * defaultFragment is fixed to LOGIN in onCreate and is what onBackPressed compares against.
     */
    public LoginFragmentsEnum currentFragment, defaultFragment;
    public ImageView backButton;
    public LoginFragment loginFragment;
    public ForgotLoginFragment forgotLoginFragment;
    public ForgotPasswordFragment forgotPasswordFragment;
    public StatusFragment statusFragment;
    public boolean echoCanceller;

    /**
     * Built by the two send handlers and dismissed in showForgotResult.
     */
    public ProgressDialog progressDialog;
    /**
     * Last login error dialog; kept so onDestroy can dismiss it.
     */
    public AlertDialog errorDialog;
    /**
     * Result dialog of a recovery request; showApiUnavailableDialog dismisses it before showing
     * its own dialog.
     */
    public AlertDialog forgotResultDialog;

    /**
     * Filled by onLoginClicked from preferences and LoginFragment.serverHost just before they are
     * passed to User.
     */
    public String username;
    public String password;
    public String serverName;

    public LinphonePreferences linphonePreferences;
    /**
     * Only created when a core exists during onCreate, so it can stay null for the life of the
     * activity.
     */
    public AccountCreator accountCreator;
    /**
     * Built in onCreate, added to the core in onResume and removed in onPause.
     */
    public CoreListenerStub coreListener;

    public SSOChooseSubscriber ssoChooseSubscriber;

    /**
     * explicitLogout comes from the launching intent; accountCreationFailed is set by
     * onIsAccountExist and, once true, makes back presses do nothing.
     */
    public boolean explicitLogout = false;
    public boolean accountCreationFailed = false;

    /**
     * Both come from intent extras ("failed_access_token_refresh" and "403_login") and stay false
     * when the intent has no extras.
     */
    public boolean failedAccessTokenRefresh = false;
    public boolean forbiddenLogin = false;

    /**
     * Private preferences file named by user_preferences_file_key; opened in onCreate and needed
     * by onLoginClicked and handleMfaResponse.
     */
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.getInstance().logScreenView("Login", LinphoneActivity.class.getName());

        Log.logDebug("API Hostname", User.getApiHostname());

        // The resource flag decides whether the whole flow is locked to portrait.
        if (getResources().getBoolean(R.bool.orientation_portrait_only)) {
            // Force the portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Without extras the three flags keep their default of false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            final Bundle myIntent = getIntent().getExtras();
            failedAccessTokenRefresh = myIntent.getBoolean("failed_access_token_refresh", false);
            forbiddenLogin = myIntent.getBoolean("403_login", false);
            explicitLogout = myIntent.getBoolean("explicit_logout", false);
        }

        preferences = getSharedPreferences(
                getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);

        // The layout has to be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.assistant);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        LinearLayout topbar = findViewById(R.id.topbar);
        if (getResources().getBoolean(R.bool.assistant_hide_top_bar)) {
            topbar.setVisibility(View.GONE);
        }

        // The login form is always the first screen, and because defaultFragment is LOGIN, back
        // from it sends the task to the background instead of finishing.
        loginFragment = new LoginFragment();
        showFragment(loginFragment);
        currentFragment = defaultFragment = LoginFragmentsEnum.LOGIN;

        // Restores the flag written in onSaveInstanceState; on a fresh start it is false.
        if (savedInstanceState == null || !savedInstanceState.containsKey("echoCanceller")) {
            echoCanceller = false;
        } else {
            echoCanceller = savedInstanceState.getBoolean("echoCanceller");
        }

        linphonePreferences = LinphonePreferences.getInstance();
        if (statusFragment != null) statusFragment.g.setEnabled(false);

        // Only when a core exists is an AccountCreator built, from the "xmlrpc_url" entry of the
        // "assistant" config section. It reads User.user.transportType, so User.user must already
        // be set at that point.
        if (LinphoneManager.getCore() != null) {
            accountCreator = LinphoneManager.getInstance().core.createAccountCreator(LinphonePreferences.getInstance().getConfig().getString(
                    "assistant", "xmlrpc_url", null
            ));
            accountCreator.setTransport(User.user.transportType);
            accountCreator.addListener(this);
        }

        // On Successful remote configuring the main activity is launched; on Failed a snackbar is
        // shown. Other configuring states and every registration change are ignored.
        coreListener =
                new CoreListenerStub() {
                    @Override
                    public void onConfiguringStatus(Core core, ConfiguringState status, String message) {
                        if (status == ConfiguringState.Successful) {
                            launchMainActivity();
                        } else if (status == ConfiguringState.Failed) {
                            showSnackbar(getString(R.string.remote_provisioning_failure));
                        }
                    }

                    @Override
                    public void onRegistrationStateChanged(
                            Core lc, ProxyConfig cfg, RegistrationState cstate, String smessage) {

                    }
                };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog window from outliving the activity.
        if (errorDialog != null) errorDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Once account creation has failed, back is swallowed entirely.
        if (accountCreationFailed) return;

        boolean isRemoteProvisioning =
                LinphonePreferences.getInstance().isRemoteProvisioning();

        // Screens shown without updating currentFragment (MFA, SSO enrollment) act like whatever
        // screen was recorded before. For example, back from MFA after a login is treated as LOGIN
        // and moves the task to the back. Fragments not listed here, such as calibration, ignore
        // back.
        if (currentFragment == defaultFragment) {
            super.moveTaskToBack(true);
        } else if (currentFragment == LoginFragmentsEnum.FORGOT_LOGIN || currentFragment == LoginFragmentsEnum.FORGOT_PASSWORD) {
            showFragment(loginFragment);
            currentFragment = LoginFragmentsEnum.LOGIN;
        } else if (currentFragment == LoginFragmentsEnum.WELCOME) {
            // With remote provisioning the main activity is started before finishing, so leaving
            // the welcome screen still lands in the app.
            if (isRemoteProvisioning) {
                startActivity(new Intent().setClass(this, LinphoneActivity.class));
            }
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the top-bar back button is handled; other ids fall through with no effect.
        int id = view.getId();
        boolean isRemoteProvisioning =
                LinphonePreferences.getInstance().isRemoteProvisioning();

        if (id == R.id.back) {
            // The keyboard is hidden first so it doesn't stay over the next screen.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = getCurrentFocus();

            if (imm != null && focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }

            // Leaving the welcome screen marks first launch as done in the Linphone config, then
            // either backgrounds the task or finishes, depending on the
            // assistant_cancel_move_to_back resource.
            if (currentFragment == LoginFragmentsEnum.WELCOME) {
                LinphonePreferences.getInstance().getConfig().setBool("app", "first_launch", false);
                if (getResources().getBoolean(R.bool.assistant_cancel_move_to_back)) {
                    moveTaskToBack(true);
                } else {
                    if (isRemoteProvisioning) {
                        startActivity(new Intent().setClass(this, LinphoneActivity.class));
                    }
                    finish();
                }
            } else {
                // Every other screen shares the hardware back logic.
                onBackPressed();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        // onCreate reads back only echoCanceller; the screen is always reset to LOGIN on
        // recreation.
        bundle.putSerializable("CurrentFragment", currentFragment);
        bundle.putBoolean("echoCanceller", echoCanceller);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // While the QR reader is showing, a rotation re-applies portrait.
        if (currentFragment == LoginFragmentsEnum.QRCODE_READER) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both request codes only produce log lines; no state changes on either result.
        if (requestCode == 34) {
            if (resultCode != Activity.RESULT_OK) {
                // Handle cancellation
                Log.logWarning("AssistantActivity", "Credential Read: NOT OK");
            }
        } else if (requestCode == 35) {
            if (resultCode == Activity.RESULT_OK) {
                // Handle successful result
                Log.logDebug("AssistantActivity", "SAVE: OK");
            } else {
                // Handle cancellation
                Log.logWarning("AssistantActivity", "SAVE: Canceled by user");
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Called with the new connectivity state. When disconnected, it closes the host-id dialog and
     * shows a snackbar with a settings action. When connected, it reopens the host-id dialog only
     * if the server config was never loaded and the link had been lost before. The snackbar is
     * dismissed in every connected case.
     */
    public void onNetworkStateChanged(boolean connected) {
        if (loginFragment != null) {
            if (!connected) {
                if (loginFragment.hostIdDialog != null && loginFragment.hostIdDialog.isShowing())
                    loginFragment.hostIdDialog.dismiss();
                // getString on a fragment with no context throws, so the message is skipped when
                // the fragment is detached.
                if (loginFragment.getContext() != null) {
                    loginFragment.showSnackbar(loginFragment.getString(R.string.no_internet_connection_error_message), loginFragment.getString(R.string.button_network_settings), new LoginFragment.WirelessSettingsClickListener(loginFragment));
                } else {
                    // Couldn't get the parent fragment's context to show the no connection message.
                }
            } else {
                // networkCallback is read through the fragment's activity; it is set only between
                // onResume and onPause.
                if (!loginFragment.serverConfigLoaded && (loginFragment.hostIdDialog == null || !loginFragment.hostIdDialog.isShowing()) && loginFragment.getActivity() != null && ((LoginActivity) loginFragment.getActivity()).networkCallback.wasLost) {
                    loginFragment.showHostIdDialog();
                    if (loginFragment.snackbar != null) loginFragment.snackbar.dismiss();
                } else {
                    if (loginFragment.snackbar != null) loginFragment.snackbar.dismiss();
                }
            }
        }
    }

    /**
     * Password login. It reads the stored credentials, validates them in the order username,
     * password, server, and then constructs a User while the splash image covers the form.
     */
    public void onLoginClicked(View view) {
        // The MLP dialog takes priority; the login stops here until it is handled.
        if (loginFragment.shouldShowMlpDialog()) {
            loginFragment.showMlpDialog();
            return;
        }
        serverName = LoginFragment.serverHost;
        // The password comes from the encrypted store, which also receives the current host. Any
        // failure here is only printed, and password keeps whatever value the field already held.
        try {
            EncryptedSharedPreferences encPreferences1 = SharedPreferencesUtility.getEncryptedPrefs(this);
            password = SharedPreferencesUtility.getEncryptedString(encPreferences1,
                    getString(R.string.user_preferences_password),
                    null);
            SharedPreferences.Editor encryptedEditor = encPreferences1.edit();
            encryptedEditor.putString(getString(R.string.user_preferences_hostname), serverName);
            encryptedEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The username is read from the activity's own preferences file, not the encrypted store.
        username = SharedPreferencesUtility.getEncryptedString(preferences,
                getString(R.string.user_preferences_username),
                null);

        preferences.edit().putString("login_type", "password").apply();

        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        Log.logInfo("AssistantActivity", "login");

        // The server name is saved under "servername" in the plain file as well, even when
        // validation below fails.
        preferences.edit().putString("servername", serverName).apply();

        // The first null or empty value wins. For example, username "a" with a null password shows
        // error_password and never checks the server. Each failure branch restores the form and
        // hides the splash.
        if (username != null && username.length() != 0) {
            if (password != null && password.length() != 0) {
                if (serverName != null && serverName.length() != 0) {
                    if (loginFragment != null) {
                        loginFragment.showLoginForm();
                    }
                    try {
                        Log.logInfo("AssistantActivity", "Clearing user's phone data. (Call History, Voicemails, Contacts, Answering Rules)");

                        // The splash replaces the form before the User is built; the catch block
                        // swaps them back.
                        findViewById(R.id.loginLayout).setVisibility(View.GONE);
                        findViewById(R.id.splash_image).setVisibility(View.VISIBLE);

                        Log.logInfo("AssistantActivity", "Creating new user");
                        // The created object isn't stored by this method; only an exception thrown
                        // during construction is handled here.
                        new User(username, password, serverName, null, null, this, false, true);
                    } catch (Exception e) {
                        findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.splash_image).setVisibility(View.GONE);
                        Log.logWarning("AssistantActivity", "Login exception in LoginActivity: ");
                        Log.logWarning("AssistantActivity", e.getMessage());
                    }
                } else {
                    showSnackbar(getString(R.string.error_servername));
                    findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.splash_image).setVisibility(View.GONE);
                }
            } else {
                showSnackbar(getString(R.string.error_password));
                findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.splash_image).setVisibility(View.GONE);
            }
        } else {
            showSnackbar(getString(R.string.error_login));
            findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.splash_image).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is added only if a core already exists, matching the null check in onPause.
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.addListener(coreListener);
        }

        LinphoneService.getInstance();

        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // onPause sets the callback to null, so a new one is created on every resume.
        if (networkCallback == null)
            networkCallback = new NetworkCallback(this);

        // Default-network changes are reported to the callback, which talks back to this activity.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);

        // Set last, so isActive turns true only after the listeners are in place.
        activeInstance = this;
    }

    @Override
    public void onPause() {
        // Mirrors onResume: the core listener is removed, the network callback unregistered and
        // dropped, and activeInstance cleared before the superclass call.
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.removeListener(coreListener);
        }

        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
        networkCallback = null;

        activeInstance = null;
        super.onPause();
    }

    @Override
    public void onIsAccountActivated(AccountCreator creator, AccountCreator.Status status, String resp) {
    }

    @Override
    public void onLinkAccount(AccountCreator creator, AccountCreator.Status status, String resp) {
    }

    @Override
    public void onActivateAccount(AccountCreator creator, AccountCreator.Status status, String resp) {
    }

    @Override
    public void onLoginLinphoneAccount(AccountCreator creator, AccountCreator.Status status, String resp) {
    }

    @Override
    public void onRecoverAccount(AccountCreator creator, AccountCreator.Status status, String resp) {
    }

    @Override
    public void onIsAccountExist(AccountCreator creator, AccountCreator.Status status, String resp) {
        // Only AccountExistWithAlias continues the login. Any other status sets
        // accountCreationFailed, which then blocks back navigation.
        if (status.equals(AccountCreator.Status.AccountExistWithAlias)) {
            proceedAfterLogin();
        } else {
            accountCreationFailed = true;
        }

        // The listener is attached again after each answer.
        if (accountCreator != null) {
            accountCreator.addListener(LoginActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs each permission with its result, assuming grantResults is as long as permissions.
        for (int i = 0; i < permissions.length; i++) {
            Log.logMessage("[Permission] " + permissions[i] + " is " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        }
        switch (requestCode) {
            // 201 is the code used by checkAudioPermission. A denial skips calibration and opens
            // the main activity. A grant calls checkAudioPermission again, which now finds the
            // permission and shows the calibration screen.
            case 201: {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    launchMainActivity();
                } else {
                    checkAudioPermission();
                }
                return;
            }
        }
    }

    /**
     * Ends the login flow: first launch is marked done, User state machines are cleared, and the
     * main activity is opened with isNewProxyConfig. finish removes this screen, so back can't
     * return to it.
     */
    public void launchMainActivity() {
        linphonePreferences.getConfig().setBool("app", "first_launch", false);
        User.clearStateMachines();
        startActivity(
                new Intent()
                        .setClass(this, LinphoneActivity.class)
                        .putExtra("isNewProxyConfig", true)
        );
        finish();
    }

    /**
     * With the microphone permission, the calibration screen is shown with the back button visible
     * but disabled, so calibration can't be left by that button. Without it, the permission is
     * requested with code 201 and onRequestPermissionsResult continues the flow.
     */
    public void checkAudioPermission() {
        int result = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
        Log.logMessage("[Permission] Record audio permission is " + (result == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        if (result == PackageManager.PERMISSION_GRANTED) {
            EchoCancellerCalibrationFragment fragment = new EchoCancellerCalibrationFragment();
            fragment.isShownFromLogin = true;
            showFragment(fragment);
            currentFragment = LoginFragmentsEnum.ECHO_CANCELLER_CALIBRATION;

            backButton.setVisibility(View.VISIBLE);
            backButton.setEnabled(false);
        } else {
            // The permission is checked a second time before asking, and is requested only if it
            // is still missing.
            result = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName());
            Log.logMessage("[Permission] " + Manifest.permission.RECORD_AUDIO + " is " + (result == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));

            if (result != PackageManager.PERMISSION_GRANTED) {
                Log.logMessage("[Permission] Asking for " + Manifest.permission.RECORD_AUDIO);
                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.RECORD_AUDIO}, 201);
            }
        }
    }

    /**
     * Opens the forgotten-login form, pre-filled with the host typed on the login form, or an
     * empty string when none.
     */
    public void onForgotLoginClicked(View view) {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        String host = loginFragment.saveHostname() != null ? loginFragment.saveHostname() : "";

        Bundle args = new Bundle();
        args.putString("host", host);

        forgotLoginFragment = new ForgotLoginFragment();
        forgotLoginFragment.setArguments(args);

        showFragment(forgotLoginFragment);
        currentFragment = LoginFragmentsEnum.FORGOT_LOGIN;
    }

    /**
     * Passes false to the recovery callbacks, the value that selects the forgotten-login branch of
     * showForgotResult.
     */
    public void onForgotLoginSendClicked(View view) {
        progressDialog =
                new ProgressDialog(this, R.style.ProgressDialogStyleLogin);
        progressDialog.setTitle(getResources().getString(R.string.loading));
        progressDialog.setMessage(getResources().getString(R.string.wait_while_request_sent));
        // The progress dialog can't be cancelled by the user; showForgotResult dismisses it.
        progressDialog.setCancelable(false);

        LoginManager.requestPasswordRecovery(LoginActivity.this, new LoginManager.OnPasswordRecoverySuccess(this, false), new LoginManager.OnPasswordRecoveryError(this, false), new LoginManager.OnPasswordRecoveryNetworkError());
    }

    /**
     * isConfirm true selects the forgotten-password branch, which reads forgotPasswordFragment;
     * false reads forgotLoginFragment. In both branches a valid host shows one of two dialogs and
     * still submits the email request. An invalid host only shows a snackbar.
     */
    public void showForgotResult(boolean isValidHostname, boolean isConfirm) {
        if (isConfirm) {
            if (progressDialog != null)
                progressDialog.dismiss();

            if (isValidHostname) {
                // If LoginManager reports that the request wasn't sent, the API-unavailable dialog
                // replaces the success dialog.
                if (!LoginManager.isRequestSent()) {
                    showApiUnavailableDialog();
                } else {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(
                                    this);
                    builder.setTitle(R.string.forgot_password);
                    String message = getString(R.string.forgot_password_sent);
                    builder.setMessage(message);
                    // OK returns to the login form and resets currentFragment to match.
                    builder.setPositiveButton(R.string.okay, (dialog, which) -> {
                        showFragment(loginFragment);
                        currentFragment = LoginFragmentsEnum.LOGIN;
                    });
                    forgotResultDialog = builder.show();
                    // getButton returns a button only after show, so the tint is applied
                    // afterwards.
                    forgotResultDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.login_secondary));
                }

                // The form body is built and sent on the shared executor. A missing fragment or
                // field falls back to an empty string rather than aborting.
                LinphoneActivity.executor.submit(() -> {
                    String host;
                    try {
                        host = forgotPasswordFragment.hostInput.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        host = "";
                    }
                    String el;
                    try {
                        el = forgotPasswordFragment.usernameInput.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        el = "";
                    }

                    // The username and host are URL encoded before they are added to the form
                    // body.
                    String body = "sender=" + getResources().getString(R.string.password_recovery_email) + "&subject=Your%20Password%20Security&template=password_reset_email.php&username=" + Uri.encode(el) + "&client_id=" + Uri.encode(host);

                    // The returned value isn't used; the user has already seen the dialog by this
                    // point.
                    ApiManager.getApiObject("email", "create", body, true, VolleyUtility.userAgent(LoginActivity.this));
                });
            } else {
                showSnackbar(getString(R.string.enter_valid_host));
            }
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();

            if (isValidHostname) {
                if (!LoginManager.isRequestSent()) {
                    showApiUnavailableDialog();
                } else {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(this);
                    builder.setTitle(R.string.request_sent);
                    String message = getString(R.string.forgot_login_sent);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.okay, (dialog, which) -> {
                        showFragment(loginFragment);
                        currentFragment = LoginFragmentsEnum.LOGIN;
                    });
                    forgotResultDialog = builder.show();
                    forgotResultDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.login_secondary));
                }

                // Same pattern as the password branch, with the forgotten-login fields; each
                // unreadable field becomes an empty string.
                LinphoneActivity.executor.submit(() -> {
                    String host;
                    try {
                        host = forgotLoginFragment.hostInput.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        host = "";
                    }
                    String email;
                    try {
                        email = forgotLoginFragment.emailInput.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        email = "";
                    }
                    String el;
                    try {
                        el = forgotLoginFragment.usernameInput.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        el = "";
                    }

                    // The recipient is always sent. For example, email "x@y" encodes to "x%40y".
                    String body = "sender=" + getResources().getString(R.string.password_recovery_email) + "&subject=Your%20Login%20Recovery&template=forgotten_username_email.php&recipient=" + Uri.encode(email);

                    // The user field is added only when a username was typed; client_id always
                    // comes last.
                    if (!"".equals(el))
                        body += "&user=" + Uri.encode(el);

                    body += "&client_id=" + Uri.encode(host);
                    ApiManager.getApiObject("email", "create", body, true, VolleyUtility.userAgent(LoginActivity.this));
                });
            } else
                showSnackbar(getString(R.string.enter_valid_host));
        }
    }

    /**
     * Opens the forgotten-password form, pre-filled with both the host and the username from the
     * login form; each defaults to an empty string.
     */
    public void onForgotPasswordClicked(View view) {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        String host = loginFragment.saveHostname() != null ? loginFragment.saveHostname() : "";
        String login = loginFragment.saveUsername() != null ? loginFragment.saveUsername() : "";

        Bundle args = new Bundle();
        args.putString("host", host);
        args.putString("login", login);

        forgotPasswordFragment = new ForgotPasswordFragment();
        forgotPasswordFragment.setArguments(args);

        showFragment(forgotPasswordFragment);
        currentFragment = LoginFragmentsEnum.FORGOT_PASSWORD;
    }

    /**
     * Passes true, the value that selects the forgotten-password branch of showForgotResult.
     */
    public void onForgotPasswordSendClicked(View view) {
        progressDialog =
                new ProgressDialog(this, R.style.ProgressDialogStyleLogin);
        progressDialog.setTitle(getResources().getString(R.string.loading));
        progressDialog.setMessage(getResources().getString(R.string.wait_while_request_sent));
        progressDialog.setCancelable(false);

        LoginManager.requestPasswordRecovery(LoginActivity.this, new LoginManager.OnPasswordRecoverySuccess(this, true), new LoginManager.OnPasswordRecoveryError(this, true), new LoginManager.OnPasswordRecoveryNetworkError());
    }

    public void showApiUnavailableDialog() {
        // Any result dialog already showing is closed, so only one dialog stays on screen.
        if (forgotResultDialog != null && forgotResultDialog.isShowing())
            forgotResultDialog.dismiss();

        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.password_update_api_unavailable_title));
        builder.setMessage(getResources().getString(R.string.password_update_api_unavailable_message));
        // The OK action does nothing beyond the default dismissal.
        builder.setPositiveButton(R.string.okay, (dialog, which) -> {
        });
        builder.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.login_secondary));
    }

    /**
     * Swaps the given fragment into fragment_container without adding a back-stack entry, so back
     * is always handled by onBackPressed. Callers must update currentFragment themselves.
     */
    public void showFragment(Fragment fragment) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();

        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        // commit is asynchronous; the swap happens on a later main-thread pass.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fragment_container, fragment, null);

        transaction.commit();
    }

    /**
     * Exchanges the SSO id token for an API token by POSTing to the API host's "oauth2/token/"
     * path. The grant type is "google" for Google sign-in and "office" otherwise. A successful
     * body is parsed as JSON and passed to loginFragment.finishSsoLogin; a parse error is only
     * printed.
     */
    public void requestSsoToken(String username) {
        String url = User.getApiHostname() + "oauth2/token/";
        String grantType = loginFragment.isGoogleSignIn() ? "google" : "office";

        VolleyUtility.OnVolleySuccess onSuccess = new VolleyUtility.OnVolleySuccess() {
            @Override
            public void processVolleyResponse(String response, int code, Object tag) {
                try {
                    loginFragment.finishSsoLogin(new JSONObject(response), LoginActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        VolleyUtility.OnVolleyFailure onFailure = new VolleyUtility.OnVolleyFailure() {
            @Override
            public void processVolleyFailure(VolleyError error, int code, Object tag) {
                // Failures are only logged. With headers, the status and headers are logged. The
                // message is logged only when a response exists without headers. Without a network
                // response nothing is logged.
                if (error != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Map<String, String> headers = networkResponse.headers;
                        if (headers != null) {
                            Log.logWarning("Volley Error getSsoSubscribersTask",
                                    new StringBuilder().append(networkResponse.statusCode).append(" ").append(headers).toString());
                            return;
                        }
                        if (error.getMessage() != null) {
                            Log.logWarning("Volley error getSsoSubscribersTask", error.getMessage());
                        }
                    }
                }
            }
        };
        // Raw network responses need no handling here, so this callback is empty.
        VolleyUtility.OnVolleyNetworkResponse onNetworkResponse = new VolleyUtility.OnVolleyNetworkResponse() {
            @Override
            public void processVolleyNetworkResponse(NetworkResponse response, int code, Object tag) {
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", grantType);
        params.put("client_id", LoginFragment.clientId);
        params.put("client_secret", LoginFragment.clientSecret);
        // The id token comes from the login fragment; the client id and secret are the static
        // values held by LoginFragment.
        params.put("idtoken", loginFragment.getAccessToken());
        params.put("username", username);
        VolleyUtility.postRequest(this, url, params, onSuccess, onFailure, onNetworkResponse);
    }

    /**
     * Shows a login failure. It clears the pending-form flag, the password in the plain file and
     * the hostname in the encrypted store; putting null removes the key. It then builds the
     * message, shows the dialog unless the activity is finishing, and puts the form back.
     */
    public void showLoginError(boolean statusShown, boolean showError) {
        LoginFragment.pendingFormShow = false;

        SharedPreferences prefs = getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor normalEditor = prefs.edit();
        normalEditor.putString(getString(R.string.user_preferences_password), null);
        normalEditor.apply();

        try {
            EncryptedSharedPreferences encPreferences1 = SharedPreferencesUtility.getEncryptedPrefs(this);
            SharedPreferences.Editor encryptedEditor = encPreferences1.edit();
            encryptedEditor.putString(getString(R.string.user_preferences_hostname), null);
            encryptedEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Default title login_error. The detailed line is present only when showError is true.
        String error = getString(R.string.login_error);
        String detailed = "";
        if (showError) {
            detailed = getString(R.string.user_username_password_exception);
        }

        // If the UI config disables Android, the title becomes access_denied. The message comes
        // from the config, or from the fallback resource when the config text is absent or blank.
        if (!User.checkBoolUIConfig("MOBILE_ANDROID_ENABLED", true, this)) {
            if (User.checkUIConfig("MOBILE_ANDROID_DISABLED_ERROR_MESSAGE", null, this) != null) {
                detailed = User.checkUIConfig("MOBILE_ANDROID_DISABLED_ERROR_MESSAGE", null, this);
            }
            if (detailed == null || detailed.trim().isEmpty()) {
                detailed = getResources().getString(R.string.android_disabled_error_message);
            }
            error = getResources().getString(R.string.access_denied);
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle(error);
        CharSequence buffer = detailed;
        // With showError the message becomes the connectivity text, a blank line, then the
        // detailed text at 75% size. For example, "A" plus "\n\n" plus "B" puts "B" at index 3,
        // spanning 3 to 4.
        if (showError) {
            buffer = getString(R.string.connectivity_error_message) + "\n\n" + detailed;
            int index = buffer.toString().indexOf(detailed);
            buffer = new SpannableString(buffer);
            ((SpannableString) buffer).setSpan(
                    new RelativeSizeSpan(.75f), index, index + detailed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setMessage(buffer);
        builder.setPositiveButton(R.string.send_logs, (dialog, which) -> {
            Log.sendLogs(LoginActivity.this, "Logs sent from login process");
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.dismiss, (dialog, which) -> {
            dialog.cancel();
        });
        builder.setCancelable(true);
        // Showing a dialog on a finishing activity would fail, so the dialog is skipped; the form
        // is still restored below.
        if (!isFinishing()) {
            errorDialog = builder.show();
            errorDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.login_secondary));
            errorDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.login_secondary));
        }

        // When statusShown is true the layout is left as it is.
        if (!statusShown && findViewById(R.id.loginLayout) != null && findViewById(R.id.splash_image) != null) {
            findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.splash_image).setVisibility(View.GONE);
        }

        if (loginFragment != null) {
            loginFragment.hideSplashScreen();
        }
    }

    /**
     * Completes a successful login. On a first launch where the push API check reports a problem,
     * it first shows a warning and returns. Closing that warning calls finishLogin(false), which
     * skips the warning and carries on, so this part runs once.
     */
    public void finishLogin(boolean isFirstLaunch) {
        LoginFragment.pendingFormShow = false;

        Log.logDebug("finishLoginBoolean", isFirstLaunch + "");
        if (User.errorAndroid10PushAPI() && isFirstLaunch) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setTitle(R.string.api_too_low);
            builder.setMessage(R.string.api_too_low_incoming_push);
            builder.setPositiveButton(R.string.okay, (dialog, which) -> {
                dialog.dismiss();
            });

            builder.setOnDismissListener((dialog) -> finishLogin(false));

            builder.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.login_secondary));
            return;
        }

        Log.logDebug("AssistantActivity", "New refresh token: " + (ApiManager.refreshToken != null ? "received" : "none"));

        Log.logInfo("AssistantActivity", "User called finishLogin");
        SharedPreferences prefs = getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor normalEditor = prefs.edit();
        // Session values for the next start go into the plain file.
        normalEditor.putString(getString(R.string.user_preferences_api_hostname), User.user.getApiHostName());
        normalEditor.putString(getString(R.string.user_preferences_hostname), User.getServername());
        normalEditor.putString(getString(R.string.user_preferences_domain), User.getDomain());
        normalEditor.putString(getString(R.string.user_preferences_username), User.getUsername());
        // The password is removed from the plain preferences file; the encrypted store written
        // below receives it. The client credentials stay there for the token refreshes.
        normalEditor.remove(getString(R.string.user_preferences_password));
        normalEditor.putString(getString(R.string.user_preferences_client_id), User.getClientId());
        // The refresh time is stored in seconds, one hour ahead. For example, now = 1,000,000 s
        // gives 1,003,600.
        normalEditor.putLong(getString(R.string.user_preferences_refresh_time), System.currentTimeMillis() / 1000 + 3600);
        normalEditor.putBoolean("loggedin", true);
        normalEditor.putBoolean(getString(R.string.user_preferences_chat_enabled), User.chatEnabled(this));

        // logged_in is written both to this file and, below, to the default preferences file.
        normalEditor.putBoolean("logged_in", true);
        normalEditor.apply();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        normalEditor = prefs.edit();
        normalEditor.putBoolean("logged_in", true);
        normalEditor.apply();

        // Host, password, client secret and both tokens go into the encrypted store, each through
        // its own editor. A failure stops the remaining writes in this block, but login continues.
        try {
            EncryptedSharedPreferences encPreferences1 = SharedPreferencesUtility.getEncryptedPrefs(this);
            SharedPreferences.Editor encryptedEditor = encPreferences1.edit();
            encryptedEditor.putString(getString(R.string.user_preferences_hostname), LoginFragment.serverHost);
            encryptedEditor.apply();
            encryptedEditor = encPreferences1.edit();
            encryptedEditor.putString(getString(R.string.user_preferences_password), User.getPassword());
            encryptedEditor.putString(getString(R.string.user_preferences_client_secret), User.getClientSecret());
            encryptedEditor.apply();
            encryptedEditor = encPreferences1.edit();
            encryptedEditor.putString("refreshtoken", ApiManager.refreshToken);
            encryptedEditor.apply();
            encryptedEditor = encPreferences1.edit();
            encryptedEditor.putString("accesstoken", ApiManager.accessToken);
            encryptedEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // SIP credentials and routing are taken from User.user, which must be populated by this
        // point.
        String linphoneUsername = User.user.aorUsername;
        String linphoneUserId = User.getUid();
        String pass = User.user.authenticationKey;
        String displayName = User.user.displayName;
        String domain = User.user.aorDomainName;
        TransportType transport = User.user.transportType;

        Core core = LinphoneManager.getCore();

        // Without a core nothing else happens: no account is created and proceedAfterLogin is
        // never reached, though the preferences above are already written.
        if (core == null) {
            return;
        }

        core.setNetworkReachable(true);

        // Disable STUN keepalives
        LinphonePreferences linphonePrefs = LinphonePreferences.getInstance();
        Log.logTrace("***disableStun***");
        linphonePrefs.getConfig().setInt("rtp", "stun_keepalives", 0);

        // Auth info pairs the SIP username and user id with the authentication key for the domain.
        AuthInfo authInfo =
                Factory.instance()
                        .createAuthInfo(
                                linphoneUsername, linphoneUserId, pass, null, null, domain, null);
        AccountParams params = core.createAccountParams();
        // The identity is "sip:" + SIP username + "@" + domain; it is set only if the address
        // parses.
        String identity = "sip:" + linphoneUsername + "@" + domain;
        Address identityAddr = Factory.instance().createAddress(identity);

        if (identityAddr != null) {
            identityAddr.setDisplayName(displayName);
            params.setIdentityAddress(identityAddr);
        }

        // The route includes the SRV port only when one is set, and the transport name is
        // lowercased. For example, host "h", port "5061" and Tls give
        // "<sip:h:5061;transport=tls>".
        String route;
        if (User.user.srvPort != null && !User.user.srvPort.equals("")) {
            route = "<sip:" + User.user.srv + ":" + User.user.srvPort + ";transport=" + transport.name().toLowerCase() + ">";
        } else {
            route = "<sip:" + User.user.srv + ";transport=" + transport.name().toLowerCase() + ">";
        }

        Address routeAddr = Factory.instance().createAddress(route);
        if (routeAddr != null) {
            routeAddr.setTransport(User.user.transportType);
        }
        params.setServerAddress(routeAddr);

        // DNS search stays on except when a port is given without the SRV config; an explicit port
        // then bypasses DNS lookups.
        core.setDnsSearchEnabled(true);

        if (User.user.srvPort != null && !User.user.srvPort.equals("")) {
            if (!User.user.usingSRVConfig) {
                core.setDnsSearchEnabled(false);
            }
        }

        // Registration is enabled while push notifications are off for this account.
        params.setPushNotificationAllowed(false);
        params.setRegisterEnabled(true);

        // Auth info and account are added before the account is made default and the core is
        // started, so the first registration has its credentials.
        Account mAccount = core.createAccount(params);
        core.addAuthInfo(authInfo);
        core.addAccount(mAccount);
        core.setDefaultAccount(mAccount);
        core.start();
        try {
            // The same SIP values are stored encrypted, one editor per key. The transport is
            // stored as Gson JSON, or null when absent.
            EncryptedSharedPreferences encryptedSharedPreferences = SharedPreferencesUtility.getEncryptedPrefs(this);
            SharedPreferences.Editor encryptedEditor = encryptedSharedPreferences.edit();
            encryptedEditor.putString("linphone_username", linphoneUsername);
            encryptedEditor.apply();
            encryptedEditor = encryptedSharedPreferences.edit();
            encryptedEditor.putString("linphone_user_id", linphoneUserId);
            encryptedEditor.apply();
            encryptedEditor = encryptedSharedPreferences.edit();
            encryptedEditor.putString("linphone_password", pass);
            encryptedEditor.apply();
            encryptedEditor = encryptedSharedPreferences.edit();
            encryptedEditor.putString("linphone_domain", domain);
            encryptedEditor.apply();
            encryptedEditor = encryptedSharedPreferences.edit();
            encryptedEditor.putString("linphone_display_name", displayName);
            encryptedEditor.apply();
            encryptedEditor = encryptedSharedPreferences.edit();
            encryptedEditor.putString("linphone_prefix", "");
            encryptedEditor.apply();
            encryptedEditor = encryptedSharedPreferences.edit();
            encryptedEditor.putString("linphone_transport", transport == null ? null : new Gson().toJson(transport));
            encryptedEditor.apply();
            encryptedEditor = encryptedSharedPreferences.edit();
            encryptedEditor.putString("linphone_port", User.user.srvPort);
            encryptedEditor.apply();
            encryptedEditor = encryptedSharedPreferences.edit();
            encryptedEditor.putString("linphone_srv", User.user.srv);
            encryptedEditor.apply();
            encryptedEditor = encryptedSharedPreferences.edit();
            encryptedEditor.putBoolean("linphone_using_config", User.user.usingSRVConfig);
            encryptedEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With the biometric switch on, a password login is saved for biometric quick login first.
        LoginFragment.enrollBiometricLogin(this, this::proceedAfterLogin);
    }

    public void showSnackbar(String message) {
        try {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.login_root_layout), message, Snackbar.LENGTH_SHORT);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the MFA JSON and opens the MultifactorAuth screen with its values. Without
     * "mfa_vendor" it shows a login error and returns. isGoogle is true only when the vendor is
     * exactly "google".
     */
    public void handleMfaResponse(JSONObject subscriber) {
        // Only the key names are logged; the response carries an access token
        Log.logDebug("MFA return", String.valueOf(subscriber.names()));
        boolean isGoogle = false;
        Bundle bundle = new Bundle();
        try {
            if (!subscriber.has("mfa_vendor")) {
                showLoginError(false, false);
                return;
            }
            bundle.putString("clientID", subscriber.getString("client_id"));
            bundle.putString("clientSecret", User.user.clientSecret);
            isGoogle = subscriber.getString("mfa_vendor").equals("google");
            bundle.putBoolean("isGoogle", isGoogle);
            bundle.putString("accessToken", subscriber.getString("access_token"));
            bundle.putString("Returned Subscriber", subscriber.toString());
            bundle.putBoolean("isRefresh", false);
            bundle.putString("user_login", subscriber.getString("login"));
            preferences.edit().putString("mfa_vendor", subscriber.getString("mfa_vendor")).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // currentFragment isn't updated, so back from here acts as it did on the previous screen.
        Fragment fragment = new MultifactorAuth();
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * Opens SSO enrollment; isXML is passed under the "subscriber" key along with the token and
     * vendor flag.
     */
    public void openSsoEnroll(boolean isXML, String accessToken, boolean isGoogle) {
        Fragment fragment = new SSOEnrollFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("subscriber", isXML);
        bundle.putString("token", accessToken);
        bundle.putBoolean("isGoogle", isGoogle);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * Saves the user through GsonUtility first. Calibration runs only when the core requires it
     * and remote provisioning is on; otherwise the main activity opens directly. It reads the core
     * from LinphoneManager's instance, so that core must exist.
     */
    public void proceedAfterLogin() {
        boolean needsEchCalibration = LinphoneManager.getInstance().core.isEchoCancellerCalibrationRequired();

        GsonUtility.saveUser(LoginActivity.this);
        if (needsEchCalibration && linphonePreferences.isRemoteProvisioning()) {
            checkAudioPermission();
        } else {
            launchMainActivity();
        }
    }

    /**
     * The remaining AccountCreator callbacks have no work in this flow.
     */
    @Override
    public void onUpdateAccount(AccountCreator creator, AccountCreator.Status status, String response) {
    }

    @Override
    public void onCreateAccount(AccountCreator creator, AccountCreator.Status status, String resp) {
    }

    @Override
    public void onIsAliasUsed(AccountCreator creator, AccountCreator.Status status, String resp) {
    }

    @Override
    public void onIsAccountLinked(AccountCreator creator, AccountCreator.Status status, String resp) {
    }

    @Override
    public void onAccountCreationRequestToken(AccountCreator creator, AccountCreator.Status status, String resp) {
    }

    @Override
    public void onAccountCreationTokenUsingRequestToken(AccountCreator creator, AccountCreator.Status status, String resp) {
    }

    @Override
    public void onActivateAlias(AccountCreator accountCreator, AccountCreator.Status status, String s) {

    }

    @Override
    public void onSendToken(AccountCreator accountCreator, AccountCreator.Status status, String s) {

    }
}
