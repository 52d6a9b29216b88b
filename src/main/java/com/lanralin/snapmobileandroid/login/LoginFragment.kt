/*
 * Runs the login screen. onResume settles the server host, attemptLogin fetches that host's
 * license, and processServerConfig with applyServerConfig stores the client credentials and API
 * hostnames before fetchUiConfig reveals the SSO buttons and submits any login unlocked by
 * biometrics. Google and Microsoft sign-ins both pass an identity token to exchangeToken, and
 * handleSsoResponse turns the reply into a subscriber chooser, an SSO enrolment or a finished
 * login. State is shared through the companion's serverHost, clientId and clientSecret, two
 * preference stores and the hosting LoginActivity. The host-ID dialog is the fallback when no
 * usable host or config exists.
 */
package com.lanralin.snapmobileandroid.login

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.util.Base64
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.security.crypto.EncryptedSharedPreferences
import com.android.volley.NetworkResponse
import com.android.volley.VolleyError
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.ApiExceptionUtil
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.lanralin.snapmobileandroid.ApiManager
import com.lanralin.snapmobileandroid.R
import com.lanralin.snapmobileandroid.fragments.tabs.SSOChooseSubscriber
import com.lanralin.snapmobileandroid.models.User
import com.lanralin.snapmobileandroid.utilities.BiometricUtility
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility
import com.lanralin.snapmobileandroid.utilities.VolleyUtility
import com.lanralin.snapmobileandroid.utilities.helpers.Log
import com.lanralin.snapmobileandroid.viewModels.LoginFragmentViewModel
import app.util.MiscUtils
import app.util2.LogHelper
import java.util.concurrent.Executors
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import org.json.JSONArray
import org.json.JSONObject
import org.linphone.call.CallActivity

/**
 * Acts as the Volley success, failure and network-response listener for a token request.
 * processVolleyResponse expects a JSON body with uid, access_token and refresh_token. An
 * unparseable body and a failure that carries a network response both end in the session-expired
 * snackbar.
 */
class LoginFragment : Fragment(),
    VolleyUtility.OnVolleySuccess,
    VolleyUtility.OnVolleyFailure,
    VolleyUtility.OnVolleyNetworkResponse {

    // UI Elements
    lateinit var relativeLayout: RelativeLayout
    /**
     * Made visible at the start of the login paths in onResume, resolveHost and both SSO starts.
     */
    lateinit var passwordResetLayout: RelativeLayout
    lateinit var serverNameEdit: EditText
    var usernameEdit: EditText? = null
    var passwordEdit: EditText? = null
    lateinit var scrollView: ScrollView
    /**
     * progressBar, loginLayout and splashImage are toggled together. showLoginForm shows the
     * splash and progress bar and hides loginLayout, and hideSplashScreen does the reverse.
     */
    var progressBar: ProgressBar? = null
    var loginLayout: LinearLayout? = null
    var splashImage: ImageView? = null
    lateinit var googleSsoButton: Button
    lateinit var microsoftSsoButton: Button
    /**
     * Set in onCreateView only when a saved host, username and password are all non-empty.
     * processServerConfig then uses it to submit a password login when no token login applies.
     */
    var hasSavedCredentials = false
    /**
     * Set by finishSsoLogin. While it is true, processServerConfig's no-auto-login branch leaves
     * the splash showing.
     */
    var subscriberSelected = false
    /**
     * Set true only at the end of processServerConfig, and its auto-login branches return before
     * reaching that point. It is reset to false on a null config or an exception. The biometric
     * failure paths show the host-ID dialog while it is false.
     */
    @JvmField var serverConfigLoaded = false

    //SSO login
    lateinit var orLoginText: TextView
    /**
     * leftLineSso, rightLineSso and orLoginText are only ever made visible, by fetchUiConfig, when
     * at least one SSO option is enabled.
     */
    lateinit var leftLineSso: View
    lateinit var rightLineSso: View
    /**
     * Tells the later steps which provider was used: handleSsoResponse passes it to openSsoEnroll,
     * and showSubscriberChooser stores it as the chooser's isGoogle argument.
     */
    var isGoogleSignIn = false
    /**
     * Read from the loginAlreadyAttempted argument and set by both SSO starts. While it is true,
     * processServerConfig submits no automatic token or password login.
     */
    var loginAlreadyAttempted = false
    /**
     * Holds only the indefinite snackbar that showSnackbar creates when given an action; short
     * snackbars are not stored here.
     */
    @JvmField var snackbar: Snackbar? = null
    lateinit var biometricCheckbox: SwitchCompat
    lateinit var biometricEnrollLayout: LinearLayout

    //Dialogs
    @JvmField var hostIdDialog: AlertDialog? = null
    /**
     * Checked by showMlpDialog so that a second call while the dialog is showing does nothing.
     */
    var mlpDialog: AlertDialog? = null

    // Data members
    var viewModel: LoginFragmentViewModel? = null
    /**
     * Filled in MSAL's onCreated callback; the sign-out retry in startOfficeSignIn reads it.
     */
    var msalApp: ISingleAccountPublicClientApplication? = null
    /**
     * Loaded in onResume from the login_type preference, which the SSO buttons set to google or
     * office. processServerConfig checks it for google after a failed token refresh.
     */
    var loginType: String? = null
    /**
     * Holds the last SSO token: the Google ID token or the MSAL access token. It goes to
     * exchangeToken, and openSsoEnroll and the subscriber chooser receive it as well.
     */
    var accessToken: String? = null
    /**
     * JSON decrypted by a successful biometric prompt, holding host_id, username and password.
     * submitSavedLogin fills the form from it once the UI config request finishes.
     */
    var savedLoginInfo: JSONObject? = null
    /**
     * Plain preferences file keyed by user_preferences_file_key. It holds the username, login
     * type, client credentials, API hostname, SSO timestamp and acceptance flag.
     */
    var prefs: SharedPreferences? = null
    /**
     * Encrypted store for the host, password, tokens and biometric IV. Opening it can throw, so
     * several methods retry lazily and it can stay null.
     */
    var encryptedPrefs: EncryptedSharedPreferences? = null


    /**
     * Only logs the status code and headers of the raw response; no login state changes here.
     */
    override fun processVolleyNetworkResponse(
        response: NetworkResponse?,
        responseType: Int,
        where: Any?
    ) {
        Log.verbose(
            "Volley response code token refresh",
            response!!.statusCode.toString() + response.headers.toString()
        )
    }

    /**
     * Completes a login from a token response. uid becomes the username, the host comes from
     * serverHost or the saved host, and the tokens are stored before the User is built. A null
     * value does nothing.
     */
    override fun processVolleyResponse(value: String?, responseType: Int, where: Any?) {
        if (value != null) {
            Log.trace("Volley Response Tokens is not null, calling finishLogin")
            try {
                val mainObject = JSONObject(value)
                val username = mainObject.getString("uid")
                var host = serverHost
                // A null or empty serverHost falls back to the host saved in the encrypted
                // preferences, which may itself be null.
                host = if (host == null || host == "") {
                    SharedPreferencesUtility.getString(
                        encryptedPrefs,
                        getString(R.string.user_preferences_hostname),
                        null
                    )
                } else {
                    serverHost
                }
                // getString throws when access_token or refresh_token is missing. Control then
                // drops to the outer catch, which shows the session-expired snackbar without
                // building a User.
                val accessToken = mainObject.getString("access_token")
                val refreshToken = mainObject.getString("refresh_token")
                try {
                    // Preference errors are caught at this level only, so a failed write still
                    // goes on to build the User.
                    if (encryptedPrefs == null) {
                        encryptedPrefs = SharedPreferencesUtility.getEncryptedSharedPreferences(context)
                    }
                    // Host, access token and refresh token each get their own edit and apply.
                    // apply updates the in-memory values at once and writes to disk in the
                    // background.
                    var editor = encryptedPrefs!!.edit()
                    editor.putString(getString(R.string.user_preferences_hostname), host)
                    editor.apply()
                    editor = encryptedPrefs!!.edit()
                    editor.putString("accesstoken", accessToken)
                    editor.apply()
                    editor = encryptedPrefs!!.edit()
                    editor.putString("refreshtoken", refreshToken)
                    editor.apply()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The trailing true, false pair matches the saved-token login in
                // processServerConfig; the saved-password login there passes false, false.
                val ignore = User(
                    username,
                    null,
                    host,
                    accessToken,
                    refreshToken,
                    activity as LoginActivity?,
                    true,
                    false
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // The splash is hidden before the snackbar so the message appears over the login
                // form.
                hideSplashScreen()
                val snackbarMessage = getString(R.string.session_expired)
                showSnackbar(snackbarMessage, null, null)
            }
        }
    }

    override fun processVolleyFailure(error: VolleyError?, responseType: Int, where: Any?) {
        // A null error is ignored, and so is one without a network response, such as a timeout.
        // Only HTTP error replies reach the session-expired snackbar.
        if (error == null) return
        if (error.networkResponse != null) {
            val errorResponse = error.networkResponse
            // The response headers, not the body, are passed to logVolleyError. When there are no
            // headers, the error message is logged instead.
            val errorBody = errorResponse!!.headers
            if (errorBody != null) {
                LogHelper.logVolleyError(
                    error, StringBuilder(), " ", errorBody,
                    "Volley Error Tokens"
                )
            } else if (error.message != null) {
                Log.d("Volley error tokens", error.message)
            }
            hideSplashScreen()
            val snackbarMessage = getString(R.string.session_expired)
            showSnackbar(snackbarMessage, null, null)
        }
    }

    /**
     * Inflates the form, loads the view model and both preference stores, wires the SSO buttons
     * and field watchers, restores saved credentials and applies the colour scheme. The views must
     * be looked up before showLoginForm runs, because it dereferences loginLayout, splashImage and
     * passwordEdit.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.assistant_login, container, false)
        viewModel = ViewModelProvider(this).get(
            LoginFragmentViewModel::class.java
        )
        // A failure here is only printed. encryptedPrefs then stays null, so no password or host
        // is restored below.
        if (encryptedPrefs == null) {
            try {
                encryptedPrefs = SharedPreferencesUtility.getEncryptedSharedPreferences(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (prefs == null) {
            prefs = requireActivity().getSharedPreferences(
                getString(R.string.user_preferences_file_key),
                Context.MODE_PRIVATE
            )
        }
        // A caller can pass loginAlreadyAttempted to stop processServerConfig from repeating an
        // automatic login.
        if (arguments != null) {
            loginAlreadyAttempted = requireArguments().getBoolean("loginAlreadyAttempted", false)
        }
        scrollView = view.findViewById(R.id.login_scroll_layout)
        biometricEnrollLayout = view.findViewById(R.id.biometric_enroll_layout)
        biometricCheckbox = view.findViewById(R.id.biometric_checkbox)

        googleSsoButton = view.findViewById(R.id.googleSSOButton)
        // Google sign-in runs through Credential Manager. After the acceptance gate it records the
        // login type, requests a Google ID credential, signs in to Firebase with it and sends the
        // ID token to exchangeToken.
        googleSsoButton.setOnClickListener {
            // Until the acceptance dialog has been accepted, a click only opens that dialog.
            if (shouldShowMlpDialog()) {
                showMlpDialog()
                return@setOnClickListener
            }
            passwordResetLayout.visibility = View.VISIBLE
            // Returns before any sign-in state changes if the fragment is detached.
            context ?: return@setOnClickListener
            isGoogleSignIn = true
            loginAlreadyAttempted = true
            prefs!!.edit().putString("login_type", "google").apply()
            val googleIdOption = GetSignInWithGoogleOption(getString(R.string.default_web_client_id), null, null)
            // Create the Credential Manager request
            val request = GetCredentialRequest(listOf(googleIdOption))
            val credentialManager = CredentialManager.create(requireContext())
            // The callback runs on a new single-thread executor, not the main thread, so
            // exchangeToken and the later handleSsoResponse start from that thread.
            // showHostIdDialog posts its own work to the UI thread.
            credentialManager.getCredentialAsync(requireContext(), request, CancellationSignal(), Executors.newSingleThreadExecutor(),
                object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
                    override fun onError(e: GetCredentialException) {}
                    override fun onResult(result: GetCredentialResponse) {
                        val credential: Credential = result.credential
                        val firebaseAuth = FirebaseAuth.getInstance()
                        if (credential is CustomCredential) {
                            // Only a custom credential of the Google ID token type is accepted;
                            // any other credential falls through to the warning below.
                            if (credential.type
                                    .equals("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")
                            ) {
                                val googleIdTokenCredential: GoogleIdTokenCredential =
                                    GoogleIdTokenCredential.createFrom(credential.data)
                                // The ID token is kept in accessToken so that enrolment and the
                                // subscriber chooser receive it after exchangeToken.
                                accessToken = googleIdTokenCredential.idToken
                                firebaseAuth.signInWithCredential(
                                    GoogleAuthProvider.getCredential(accessToken, null)
                                )
                                // accessedSSO records the time of the latest SSO token, in
                                // milliseconds since the epoch.
                                prefs!!.edit().putLong("accessedSSO", System.currentTimeMillis())
                                    .apply()
                                exchangeToken(accessToken, true)
                                // Returning from onResult skips the unrecognised-credential
                                // warning.
                                return
                            }
                        }
                        // Catch any unrecognized credential type here.
                        Log.warn("LoginFragment", "Credential is not of type Google ID!")
                    }
                })
        }
        microsoftSsoButton = view.findViewById(R.id.microsoftSSOButton)
        // secondTry is false here, so one MSAL failure triggers a sign-out and a single retry.
        microsoftSsoButton.setOnClickListener { v: View? ->
            startOfficeSignIn(
                this,
                false
            )
        }
        relativeLayout = view.findViewById(R.id.relative_layout)
        passwordResetLayout = view.findViewById(R.id.password_reset_layout)
        usernameEdit = view.findViewById(R.id.UserNameEditText)
        // Each keystroke saves the trimmed username to the plain preferences. Trimming with it <=
        // ' ' removes leading and trailing spaces and control characters, so "  user1 " is stored
        // as "user1".
        usernameEdit!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (context != null) {
                    if (prefs == null) {
                        prefs = context!!.getSharedPreferences(
                            getString(R.string.user_preferences_file_key),
                            Context.MODE_PRIVATE
                        )
                    }
                    if (prefs != null) {
                        prefs!!.edit().putString(
                            getString(R.string.user_preferences_username),
                            usernameEdit!!.text.toString().trim { it <= ' ' }).apply()
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        passwordEdit = view.findViewById(R.id.PasswordEditText)
        // Each keystroke stores the trimmed password in the encrypted preferences. If that store
        // cannot be opened, the keystroke is not saved.
        passwordEdit!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (context != null) {
                    if (encryptedPrefs == null) {
                        try {
                            encryptedPrefs = SharedPreferencesUtility.getEncryptedSharedPreferences(context)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (encryptedPrefs != null) {
                        val editor = encryptedPrefs!!.edit()
                        editor.putString(
                            getString(R.string.user_preferences_password),
                            passwordEdit!!.text.toString().trim { it <= ' ' })
                        editor.apply()
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        passwordEdit!!.typeface = Typeface.DEFAULT
        // The keyboard's Go action submits the form through LoginActivity.onLoginClicked and
        // consumes the event. Other actions, or a detached fragment, return false so the default
        // handling runs.
        passwordEdit!!.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                if (activity != null) {
                    (activity as LoginActivity?)!!.onLoginClicked(passwordEdit!!)
                    return@setOnEditorActionListener true
                }
            }
            false
        }
        serverNameEdit = view.findViewById(R.id.ServerNameEditText)
        orLoginText = view.findViewById(R.id.or_login)
        leftLineSso = view.findViewById(R.id.left_line_sso)
        rightLineSso = view.findViewById(R.id.right_line_sso)
        loginLayout = view.findViewById(R.id.loginLayout)
        splashImage = view.findViewById(R.id.splash_image)
        progressBar = view.findViewById(R.id.progressBar)
        // Puts the screen into the waiting state (splash and progress bar), which lasts until some
        // login path calls hideSplashScreen.
        showLoginForm()
        // Same file as prefs, opened again locally; the biometric switch listener below writes to
        // it.
        val sharedPreferences = requireActivity().getSharedPreferences(
            getString(R.string.user_preferences_file_key),
            Context.MODE_PRIVATE
        )
        val username = SharedPreferencesUtility.getString(
            sharedPreferences, getString(R.string.user_preferences_username),
            null
        )
        var password: String? = null
        var hostname: String? = null
        if (encryptedPrefs != null) {
            password = SharedPreferencesUtility.getString(
                encryptedPrefs,
                getString(R.string.user_preferences_password), null
            )
            hostname = SharedPreferencesUtility.getString(
                encryptedPrefs,
                getString(R.string.user_preferences_hostname), null
            )
        }
        // All three values must be non-null and non-empty to fill every field and set
        // hasSavedCredentials. With no saved password, only username and host are filled. A saved
        // but empty password fills nothing.
        if (username != null && password != null && hostname != null
            && "" != hostname && "" != username && "" != password
        ) {
            serverNameEdit.setText(hostname)
            usernameEdit!!.setText(username)
            passwordEdit!!.setText(password)
            showLoginForm()
            hasSavedCredentials = true
        } else if (password == null) {
            usernameEdit!!.setText(username)
            serverNameEdit.setText(hostname)
        }
        // Focus goes to the scroll view, so no text field starts out focused.
        scrollView.requestFocus()
        // getIdentifier returns 0 when the app has no colour named login_primary; the background
        // then stays as laid out.
        var resourceId = resources.getIdentifier(
            "login_primary",
            "color", requireActivity().packageName
        )

        if (resourceId != 0) {
            scrollView.setBackgroundResource(resourceId)
        }
        resourceId = resources.getIdentifier(
            "login_secondary",
            "color", requireActivity().packageName
        )
        if (resourceId != 0) {
            // RoundRectShape takes eight radii, an x and y pair for each corner clockwise from
            // top-left; all of them are equal here.
            val shape = ShapeDrawable()
            val radii = resources.getDimension(R.dimen.login_button_radii)
            val tl = radii
            val tr = radii
            val br = radii
            val bl = radii
            shape.shape = RoundRectShape(floatArrayOf(tl, tl, tr, tr, br, br, bl, bl), null, null)
            shape.paint.color = resources.getColor(resourceId)
        }

        // set edit text underline bar
        val loginPrimarycolor = ContextCompat.getColor(requireActivity(), R.color.login_primary)
        var color1: Int
        // Text and underline colours contrast with the login background: black on a light
        // login_primary, otherwise white with translucent white hints.
        if (CallActivity.isLightColor(loginPrimarycolor)) {
            color1 = ContextCompat.getColor(requireActivity(), R.color.black)
        } else {
            color1 = ContextCompat.getColor(requireActivity(), R.color.white)
            val transparentWhiteColor =
                ContextCompat.getColor(requireActivity(), R.color.transparent_white)
            view.findViewById<EditText>(R.id.ServerNameEditText)
                .setHintTextColor(transparentWhiteColor)
            view.findViewById<EditText>(R.id.UserNameEditText)
                .setHintTextColor(transparentWhiteColor)
            view.findViewById<EditText>(R.id.PasswordEditText)
                .setHintTextColor(transparentWhiteColor)
        }
        view.findViewById<TextView>(R.id.forgot_login_text).setTextColor(color1)
        view.findViewById<TextView>(R.id.forgot_password_text).setTextColor(color1)

        view.findViewById<EditText>(R.id.ServerNameEditText).setTextColor(color1)
        // mutate gives this field its own drawable state, so the colour filter does not reach
        // other views that share the same background drawable.
        view.findViewById<View>(R.id.ServerNameEditText).background.mutate()
            .setColorFilter(color1, PorterDuff.Mode.SRC_ATOP)
        view.findViewById<EditText>(R.id.UserNameEditText).setTextColor(color1)
        view.findViewById<View>(R.id.UserNameEditText).background.mutate()
            .setColorFilter(color1, PorterDuff.Mode.SRC_ATOP)
        view.findViewById<EditText>(R.id.PasswordEditText).setTextColor(color1)
        view.findViewById<View>(R.id.PasswordEditText).background.mutate()
            .setColorFilter(color1, PorterDuff.Mode.SRC_ATOP)

        val loginPromptText =
            MiscUtils.concatTwo(resources.getString(R.string.log_in_to), " " + "SNAPmobile")
        view.findViewById<TextView>(R.id.login_prompt_text).text = loginPromptText

        // biometric login enroll
        val context = this.context
        if (context != null) {
            // The enrolment switch is shown when biometrics can be used now or only lack an
            // enrolled biometric. Any other status, or a detached fragment, hides it.
            val biometricStatus = BiometricManager.from(context).canAuthenticate()
            if (biometricStatus == BiometricManager.BIOMETRIC_SUCCESS ||
                biometricStatus == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                biometricEnrollLayout.visibility = View.VISIBLE
            } else {
                biometricEnrollLayout.visibility = View.GONE
            }
        } else {
            biometricEnrollLayout.visibility = View.GONE
        }
        // Turning the switch on blanks encrypted_login_info_key and sets biometric_is_enable, the
        // flag enrollBiometricLogin checks after a password login. Turning it off only clears the
        // flag and leaves any stored login in place.
        biometricCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                sharedPreferences.edit().putString("encrypted_login_info_key", "").apply()
                sharedPreferences.edit().putBoolean("biometric_is_enable", true).apply()
            } else {
                sharedPreferences.edit().putBoolean("biometric_is_enable", false).apply()
            }
        }
        return view
    }

    /**
     * Dismisses the host-ID dialog so it is not left on a paused window. It also parks serverHost
     * in the view model so onResume can fall back to it.
     */
    override fun onPause() {
        super.onPause()
        if (hostIdDialog != null && hostIdDialog!!.isShowing) {
            hostIdDialog!!.dismiss()
        }
        if (viewModel != null) {
            viewModel!!.username = serverHost
        }
        isFragmentResumed = false
    }

    /**
     * Chooses the start-up path. After restoring the host, login type, client credentials and API
     * hostname, it shows the acceptance dialog if needed. Otherwise it shows the biometric prompt
     * or host-ID dialog when no host is known or biometric login is set up, and runs attemptLogin
     * for a known host.
     */
    override fun onResume() {
        super.onResume()
        isFragmentResumed = true
        if (encryptedPrefs == null) {
            try {
                encryptedPrefs = SharedPreferencesUtility.getEncryptedSharedPreferences(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (prefs == null) {
            prefs = requireActivity().getSharedPreferences(
                getString(R.string.user_preferences_file_key),
                Context.MODE_PRIVATE
            )
        }
        var hostID = SharedPreferencesUtility.getString(
            encryptedPrefs,
            getString(R.string.user_preferences_hostname), null
        )
        loginType = SharedPreferencesUtility.getString(prefs, "login_type", null)
        val apiHostName = SharedPreferencesUtility.getString(prefs, "api_hostname", null)
        // Client credentials default to an empty string here, so exchangeToken has values to send
        // even before a config has loaded.
        clientId =
            SharedPreferencesUtility.getString(prefs, getString(R.string.user_preferences_client_id), "")
        clientSecret = SharedPreferencesUtility.getString(
            prefs,
            getString(R.string.user_preferences_client_secret), ""
        )
        // A previously stored API hostname is put back on User.user before any request needs it.
        if (apiHostName != null && apiHostName != "") {
            User.user.apiHostname = apiHostName
        }
        // Host lookup order is the saved encrypted host, then the view model's copy from onPause.
        // serverHost is only overwritten by a non-empty result.
        if (hostID == null) {
            if (viewModel != null && viewModel!!.username != null
                && viewModel!!.username != ""
            ) {
                hostID = viewModel!!.username
            }
        }
        if (hostID != null && hostID != "") {
            serverHost = hostID
        }
        LogHelper.logJoined(" ", hostID, "onResume Host ID")
        // When the companion flag pendingFormShow is set, the waiting state is shown again on
        // resume.
        if (pendingFormShow) {
            showLoginForm()
        }
        // Registers this instance with LoginActivity as its current loginFragment.
        if (activity != null) {
            (activity as LoginActivity).loginFragment = this
        }

        // Until the dialog is accepted, nothing logs in automatically. The splash is hidden so the
        // dialog sits over the form, and accepting continues through resolveHost.
        if (shouldShowMlpDialog()) {
            hideSplashScreen()
            showMlpDialog()
            return
        }
        passwordResetLayout.visibility = View.VISIBLE
        // && binds tighter than ||, so either a missing host, or biometrics being available
        // together with stored encrypted login info, takes this branch. For example, a saved host
        // with stored biometric info still goes to the biometric prompt rather than attemptLogin.
        if (hostID == null || BiometricUtility.isBiometricAvailable(context)
            && BiometricUtility.hasEncryptedLoginInfo(prefs)) {
            hideSplashScreen()
            if (BiometricUtility.isBiometricAvailable(context) &&
                BiometricUtility.hasEncryptedLoginInfo(prefs)) {
                // Posting to a Handler runs the prompt after onResume returns, on the main
                // thread's looper.
                Handler().post { startBiometricLogin(this) }
            } else {
                showHostIdDialog()
            }
        } else {
            // The logged_in flag lives in the default preferences, not in prefs. When it is set,
            // the splash stays up while attemptLogin works.
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val isLoggedIn = SharedPreferencesUtility.getBoolean(
                sharedPreferences,
                "logged_in", false
            )
            if (!isLoggedIn) {
                hideSplashScreen()
            }
            attemptLogin()
        }
    }

    /**
     * Saves the trimmed username to the plain preferences but returns the untrimmed text: " user1"
     * is stored as "user1" and returned as " user1". Any exception, such as a detached fragment,
     * yields an empty string.
     */
    fun saveUsername(): String {
        try {
            val sharedPreferences = activity!!.getSharedPreferences(
                getString(R.string.user_preferences_file_key),
                Context.MODE_PRIVATE
            )
            val editor = sharedPreferences.edit()
            editor.putString(
                getString(R.string.user_preferences_username),
                usernameEdit!!.getText().toString().trim { it <= ' ' }
            ).apply()
            return usernameEdit!!.getText().toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Stores the trimmed host field in the encrypted preferences and returns the raw text. With
     * encryptedPrefs null the dereference throws, the exception is caught, and an empty string is
     * returned.
     */
    fun saveHostname(): String {
        try {
            val editor = encryptedPrefs!!.edit()
            editor.putString(
                getString(R.string.user_preferences_hostname),
                serverNameEdit.getText().toString().trim { it <= ' ' }
            )
            editor.apply()
            return serverNameEdit.getText().toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Reveals the form and hides the splash, both through the activity and through this fragment's
     * own fields, then brings the form to the front. onCreateView must have run first, since
     * loginLayout is dereferenced.
     */
    fun hideSplashScreen() {
        Log.verbose("LoginFragment", "hideSplashScreen")
        if (activity != null) {
            val loginActivity = activity as LoginActivity
            // Looked up through the activity, so the first views with these ids in its whole
            // hierarchy are the ones changed.
            loginActivity.findViewById<View>(R.id.loginLayout).visibility = View.VISIBLE
            loginActivity.findViewById<View>(R.id.splash_image).visibility = View.GONE
        }
        if (progressBar != null) {
            progressBar!!.visibility = View.GONE
        }
        if (splashImage != null) {
            splashImage!!.visibility = View.GONE
        }
        loginLayout!!.bringToFront()
        loginLayout!!.visibility = View.VISIBLE
    }

    /**
     * Ends an SSO login once the subscriber is known. It uses serverHost as the host, takes login,
     * access_token and refresh_token from the server JSON, stores the host and tokens, and builds
     * the User with the given activity. While detached, strings come from
     * LoginActivity.activeInstance.
     */
    fun finishSsoLogin(jsonObject: JSONObject, activity: LoginActivity) {
        Log.verbose("After SSO Subscriber chosen", "LoginFragment")
        // Set first, so processServerConfig keeps the splash up even if the JSON below turns out
        // to be incomplete.
        subscriberSelected = true
        try {
            val applicationContext = if (context != null) context else LoginActivity.activeInstance
            // A missing login or token throws a JSONException, which is caught below. No User is
            // built then, but the waiting state is still shown.
            val loginId = jsonObject.getString("login")
            val hostId = serverHost
            val accessToken = jsonObject.getString("access_token")
            val refreshToken = jsonObject.getString("refresh_token")
            try {
                if (encryptedPrefs == null) {
                    encryptedPrefs = SharedPreferencesUtility.getEncryptedSharedPreferences(context)
                }
                var editor = encryptedPrefs!!.edit()
                editor.putString(
                    applicationContext!!.getString(R.string.user_preferences_hostname),
                    hostId
                )
                editor.apply()
                editor = encryptedPrefs!!.edit()
                editor.putString("accesstoken", accessToken)
                editor.apply()
                editor = encryptedPrefs!!.edit()
                editor.putString("refreshtoken", refreshToken)
                editor.apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val ignore = User(
                loginId, null,
                hostId, accessToken, refreshToken, activity, true, false
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        showLoginForm()
    }

    /**
     * Routes the token exchange reply. Null shows the no-subscriber snackbar, a subscribers key
     * opens the chooser, scope no_subscriber starts enrolment, and anything else is treated as a
     * single-subscriber login.
     */
    fun handleSsoResponse(jsonObject: JSONObject?) {
        if (jsonObject == null) {
            showSnackbar(getString(R.string.no_sso_subscriber_found), null, null)
            return
        }
        val main_return_value = jsonObject
        Log.i("LoginFragment", "Main return value received")
        try {
            // a client_id may have multiple subscribers associated with it
            val subscribers = "subscribers"
            if (main_return_value.has(subscribers)) showSubscriberChooser(
                main_return_value
            ) else {
                // JSONObject's get throws when scope is absent, and the catch below only prints
                // it. A reply with neither subscribers nor scope therefore changes nothing on
                // screen.
                if (main_return_value["scope"] == "no_subscriber") {
                    Log.i("LoginFragment", "Enrolling new subscriber")
                    val loginActivity = activity as LoginActivity?
                    loginActivity!!.openSsoEnroll(false, accessToken, isGoogleSignIn)
                } else {
                    Log.i("Subscriber response", "one subscriber")
                    val loginActivity = activity as LoginActivity?
                    finishSsoLogin(main_return_value, loginActivity!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Trades an SSO token for the server's own tokens. grant_type is google or office, and
     * client_id and client_secret come from the companion. The URL is User.user.apiHostName with
     * oauth2/token/ appended directly, with no separator added.
     */
    fun exchangeToken(accessToken: String?, isGoogle: Boolean) {
        val urlParameters = HashMap<String?, String?>()
        urlParameters["grant_type"] = if (isGoogle) "google" else "office"
        urlParameters["client_id"] = clientId
        urlParameters["client_secret"] = clientSecret
        urlParameters["idtoken"] = accessToken
        val url = User.user.apiHostName + "oauth2/token/"
        VolleyUtility.postRequest(context, url, urlParameters,
            VolleyUtility.OnVolleySuccess { response: String?, responseType: Int, where: Any? ->
                var main_return_value: JSONObject? = null
                try {
                    main_return_value = JSONObject(response)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                handleSsoResponse(main_return_value)
            }, VolleyUtility.OnVolleyFailure { error: VolleyError?, responseType: Int, where: Any? ->
                handleSsoResponse(
                    null
                )
            }, VolleyUtility.OnVolleyNetworkResponse { e: NetworkResponse?, responseType: Int, where: Any? -> })
    }

    /**
     * Returns true until accepted_mlp_dialog has been saved as true; a missing key counts as not
     * accepted.
     */
    fun shouldShowMlpDialog(): Boolean {
        if (prefs == null) {
            prefs = requireActivity().getSharedPreferences(
                getString(R.string.user_preferences_file_key),
                Context.MODE_PRIVATE
            )
        }
        return !SharedPreferencesUtility.getBoolean(
            prefs,
            "accepted_mlp_dialog",
            false
        )
    }

    /**
     * Shows the non-cancelable acceptance dialog. Accept stores the flag and continues with
     * resolveHost(true), which shows the form and starts a login. Decline runs resolveHost(false),
     * which only sets serverHost, and leaves the flag unset so the dialog returns at the next
     * check.
     */
    fun showMlpDialog() {
        if (context == null) return
        // don't dupe dialog
        if (mlpDialog != null && mlpDialog!!.isShowing) return
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.mlp_dialog_title).setMessage(R.string.mlp_dialog_message)
        builder.setPositiveButton(R.string.accept) { dlg: DialogInterface?, which: Int ->
            prefs!!.edit().putBoolean("accepted_mlp_dialog", true).apply()
            resolveHost(this, true)
        }
        builder.setNegativeButton(R.string.decline) { dlg: DialogInterface?, which: Int ->
            dlg?.cancel(); resolveHost(
            this, false
        )
        }
        builder.setCancelable(false)
        mlpDialog = builder.create()
        mlpDialog!!.show()
        // The dialog's buttons exist only after show, so they are tinted after it.
        mlpDialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.login_secondary))
        mlpDialog!!.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.login_secondary))
    }

    /**
     * Puts up the waiting state: progress bar and splash visible, form hidden, soft keyboard
     * closed. It needs the views from onCreateView, since a null loginLayout or splashImage
     * throws.
     */
    fun showLoginForm() {
        if (progressBar != null) {
            progressBar!!.bringToFront()
            progressBar!!.visibility = View.VISIBLE
        }
        loginLayout!!.visibility = View.GONE
        splashImage!!.visibility = View.VISIBLE
        try {
            val inputMethodManager = requireActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            // Any failure while closing the keyboard, including a null passwordEdit, is printed
            // and ignored.
            inputMethodManager.hideSoftInputFromWindow(passwordEdit!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the license for serverHost. Success and non-5xx errors go to processServerConfig; a
     * 5xx reply or no response at all shows the connectivity dialog. Returns at once when no host
     * is set.
     */
    fun attemptLogin() {
        if (serverHost == null || serverHost == "") return
        User.user.serverName = serverHost
        LoginManager.getLicense(
            context,
            VolleyUtility.OnVolleySuccess { response: String?, responseType: Int, where: Any? ->
                var mainObject: JSONObject? = null
                try {
                    mainObject = JSONObject(response)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                processServerConfig(mainObject)
            },
            VolleyUtility.OnVolleyFailure { error: VolleyError?, responseType: Int, where: Any? ->
                if (error != null && error.networkResponse != null) {
                    val errorResponse = error.networkResponse
                    val errorBody = errorResponse!!.headers
                    val statusCode = errorResponse.statusCode
                    // Integer division groups status codes by hundreds. 503 / 100 is 5, a
                    // connectivity error. 404 / 100 is 4, treated as no config, which leads to the
                    // invalid-host snackbar and the host-ID dialog.
                    if (statusCode / 100 == 5) {
                        //We have a connectivity error, show dialog
                        hideSplashScreen()
                        showConnectivityError(this)
                    } else {
                        //proceed as if no settings found
                        processServerConfig(null)
                    }
                    if (errorBody != null) {
                        LogHelper.logVolleyError(
                            error, StringBuilder(), " ", errorBody,
                            "Volley Error getLicenseTask"
                        )
                    } else if (error.message != null) {
                        Log.d("Volley error getLicenseTask", error.message)
                    }
                } else {
                    // No network response at all, as when there is no connection, is also shown as
                    // a connectivity error.
                    hideSplashScreen()
                    showConnectivityError(this)
                }
            },
            VolleyUtility.OnVolleyNetworkResponse { e: NetworkResponse?, responseType: Int, where: Any? -> })
    }

    /**
     * When its view is clicked, opens the system wireless settings screen through the fragment it
     * holds.
     */
    class WirelessSettingsClickListener(var loginFragment: LoginFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            val i = Intent(Settings.ACTION_WIRELESS_SETTINGS)
            loginFragment.startActivity(i)
        }
    }

    /**
     * A null message shows nothing. With both an action title and a listener, the snackbar stays
     * until dismissed and is kept in the snackbar field; otherwise a short snackbar is shown and
     * not kept. relativeLayout from onCreateView is required.
     */
    fun showSnackbar(snackbarMessage: String?, actionTitle: String?, clickListener: View.OnClickListener?) {
        if (snackbarMessage == null) return
        if (actionTitle == null || clickListener == null) {
            Snackbar.make(
                relativeLayout,
                snackbarMessage, Snackbar.LENGTH_SHORT
            ).show()
        } else {
            snackbar = Snackbar.make(
                relativeLayout,
                snackbarMessage,
                Snackbar.LENGTH_INDEFINITE
            )
            snackbar!!.setAction(actionTitle, clickListener)
            snackbar!!.show()
        }
    }

    /**
     * Copies the server block onto User.user and the preferences. Each key is optional, and
     * fetchUiConfig runs last. An exception at any step, including a null encryptedPrefs, skips
     * the remaining steps and fetchUiConfig.
     */
    fun applyServerConfig(mainObject: JSONObject) {
        try {
            if (mainObject.has("client_secret")) {
                User.user.clientSecret = mainObject.getString("client_secret")
                prefs!!.edit()
                    .putString(getString(R.string.user_preferences_client_secret), User.user.clientSecret)
                    .apply()
            }
            if (mainObject.has("client_id")) {
                User.user.clientId = mainObject.getString("client_id")
                prefs!!.edit()
                    .putString(getString(R.string.user_preferences_client_id), User.user.clientId)
                    .apply()
            }
            if (mainObject.has("ns_api_hostname")) {
                ApiManager.baseUrl =
                    "https://" + mainObject.getString("ns_api_hostname").replace(" ", "")
                User.user.unformattedDomain = mainObject.getString("ns_api_hostname")
                User.user.apiHostname = "https://" +
                        mainObject.getString("ns_api_hostname").replace(" ", "") + "/ns-api/"
                prefs!!.edit()
                    .putString("api_hostname", User.user.apiHostname)
                    .apply()
                val editor = encryptedPrefs!!.edit()
                editor.putString("Unformatted domain", mainObject.getString("ns_api_hostname"))
                editor.apply()
            }
            if (mainObject.has("srv_record")) {
                val srv_record = mainObject.getString("srv_record")
                // Splits at the first colon: "sip.host:5061" gives srv "sip.host" and srvPort
                // "5061". Without a colon, srvPort keeps its earlier value.
                if (srv_record.contains(":")) {
                    User.user.srv = srv_record.substring(0, srv_record.indexOf(':'))
                    User.user.srvPort = srv_record.substring(srv_record.indexOf(':') + 1)
                } else {
                    User.user.srv = srv_record
                }
            }
            // The UI config request is asynchronous, so its callbacks run after
            // processServerConfig has finished.
            fetchUiConfig()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the license reply. Null means no usable config, which brings the invalid-host
     * snackbar and the host-ID dialog. Otherwise it stores the client credentials, applies the
     * server block, restores the host and tokens, and picks one automatic login: saved tokens, the
     * Google refresh case, or saved credentials.
     */
    fun processServerConfig(mainObject: JSONObject?) {
        if (mainObject == null) {
            serverConfigLoaded = false
            hideSplashScreen()
            val snackbarMessage = getString(R.string.invalid_host)
            showSnackbar(snackbarMessage, null, null)
            showHostIdDialog()
            return
        }
        try {
            // A missing server object throws and lands in the catch, which leaves
            // serverConfigLoaded false and the splash as it was.
            val serverObject = mainObject["server"] as JSONObject
            // client_id and client_secret are required here, unlike in applyServerConfig, which
            // then writes them to User.user and the preferences again.
            clientId = serverObject.getString("client_id")
            clientSecret = serverObject.getString("client_secret")
            prefs!!.edit().putString(getString(R.string.user_preferences_client_id), clientId).apply()
            prefs!!.edit()
                .putString(getString(R.string.user_preferences_client_secret), clientSecret).apply()
            applyServerConfig(serverObject)

            // builds Google sign-in options; the result is not used
            val gsoBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            gsoBuilder.requestEmail()
            gsoBuilder.requestId()
            gsoBuilder.build()

            val hostname = SharedPreferencesUtility.getString(
                encryptedPrefs,
                getString(R.string.user_preferences_hostname), null
            )
            val savedUsername = SharedPreferencesUtility.getString(
                prefs,
                getString(R.string.user_preferences_username), null
            )
            val savedPassword = SharedPreferencesUtility.getString(
                encryptedPrefs,
                getString(R.string.user_preferences_password), null
            )
            // A saved non-empty host replaces serverHost before any automatic login uses it.
            if (hostname != null && hostname != "") {
                serverHost = hostname
            }
            val accessToken = SharedPreferencesUtility.getString(encryptedPrefs, "accesstoken", null)
            // The refresh token is looked up in the encrypted prefs first, then under the
            // user_preferences_refresh_token key of the plain prefs.
            var refreshToken = SharedPreferencesUtility.getString(encryptedPrefs, "refreshtoken", null)
            if (refreshToken == null) {
                refreshToken = SharedPreferencesUtility.getString(
                    prefs, getString(
                        R.string.user_preferences_refresh_token
                    ), null
                )
            }
            Log.verbose(
                "LoginFragment",
                "Refresh token present: ${refreshToken != null}, access token present: ${accessToken != null}"
            )

            // log in with saved tokens or credentials if available
            if (encryptedPrefs != null && !loginAlreadyAttempted && !(activity as LoginActivity?)!!.forbiddenLogin) {
                // Token login needs a saved username, both tokens and the host, with no failed
                // refresh recorded on the activity.
                if (savedUsername != null && accessToken != null && refreshToken != null &&
                    hostname != null && !loginAlreadyAttempted && !(activity as LoginActivity?)!!.failedAccessTokenRefresh) {
                    Log.verbose("access token login", "true")

                    val ignore = User(
                        savedUsername, savedPassword,
                        hostname, accessToken, refreshToken, activity as LoginActivity?, true, false
                    )
                    showLoginForm()
                    return
                } else if ((activity as LoginActivity?)!!.failedAccessTokenRefresh && loginType != null
                    && loginType == "google"
                ) {
                    // After a failed token refresh for a Google login, only the waiting state is
                    // shown and nothing is submitted here.
                    showLoginForm()
                    Log.verbose("LoginFragment", "refreshGoogleSSOToken")
                    return
                } else if (hasSavedCredentials && !loginAlreadyAttempted) {
                    Log.verbose("quicklogin", "true")

                    // Password login uses what onCreateView restored; the tokens passed along may
                    // be null.
                    val ignore = User(
                        savedUsername, savedPassword,
                        hostname, accessToken, refreshToken, activity as LoginActivity?, false, false
                    )
                    showLoginForm()
                    return
                }
                // if there are no saved credentials and biometric login is not enabled, hide the splash
                if (!BiometricUtility.hasEncryptedLoginInfo(prefs)) {
                    hideSplashScreen()
                }
            } else {
                // With automatic login off, the splash is hidden unless an SSO subscriber has
                // already been chosen.
                if (!subscriberSelected) {
                    hideSplashScreen()
                }
            }
            serverConfigLoaded = true
        } catch (e: Exception) {
            e.printStackTrace()
            serverConfigLoaded = false
        }
    }

    /**
     * Reads every uiconfig entry for all domains and names. On success it saves the raw reply,
     * shows the SSO buttons and divider for enabled options, sets the socket hostname and submits
     * any biometric login. On failure the splash is hidden only when a saved biometric login could
     * not be submitted.
     */
    fun fetchUiConfig() {
        val parameters = LogHelper.newHashMap("object", "uiconfig", "action", "read")
        parameters["domain"] = "*"
        parameters["config_name"] = "*"
        parameters["format"] = "json"
        // Posts to User.user.apiHostName itself, with no path appended.
        VolleyUtility.postRequest(context, User.user.apiHostName, parameters,
            VolleyUtility.OnVolleySuccess { response: String?, responseType: Int, where: Any? ->
                SharedPreferencesUtility.saveUiConfig(context, response)
                var mainArray: JSONArray? = null
                try {
                    mainArray = JSONArray(response)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                var googleSsoEnabled = false
                var officeSsoEnabled = false
                try {
                    // An unparseable reply leaves mainArray null, so the dereference throws into
                    // the catch. Both SSO flags then stay false and no button appears.
                    for (i in 0 until mainArray!!.length()) {
                        val obj = mainArray.getJSONObject(i)
                        // Names are compared ignoring case, and a later matching entry overrides
                        // an earlier one.
                        if (obj.getString("config_name")
                                .equals("MOBILE_ANDROID_GOOGLE_SSO_ENABLED", ignoreCase = true)
                        ) {
                            googleSsoEnabled = User.isPositiveBooleanUiConfigValue(
                                obj.getString(
                                    "config_value"
                                )
                            )
                        }
                        if (obj.getString("config_name")
                                .equals("MOBILE_ANDROID_OFFICE_SSO_ENABLED", ignoreCase = true)
                        ) {
                            officeSsoEnabled = User.isPositiveBooleanUiConfigValue(
                                obj.getString(
                                    "config_value"
                                )
                            )
                        }
                        if (obj.getString("config_name")
                                .equals("PORTAL_SOCKET_HOSTNAME", ignoreCase = true)
                        ) {
                            User.user.socketHostname = "https://" +
                                    obj.getString("config_value").replace(" ", "")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Buttons are only ever turned visible here; a disabled option keeps whatever
                // visibility the layout gave it.
                if (googleSsoEnabled) googleSsoButton.visibility = View.VISIBLE
                if (officeSsoEnabled) microsoftSsoButton.visibility = View.VISIBLE
                if (googleSsoEnabled || officeSsoEnabled) {
                    leftLineSso.visibility = View.VISIBLE
                    rightLineSso.visibility = View.VISIBLE
                    orLoginText.visibility = View.VISIBLE
                }
                submitSavedLogin()
            },
            VolleyUtility.OnVolleyFailure { error: VolleyError?, responseType: Int, where: Any? ->
                if (!submitSavedLogin()) hideSplashScreen()
            },
            VolleyUtility.OnVolleyNetworkResponse { e: NetworkResponse?, responseType: Int, where: Any? -> })
    }

    /** Submits the login saved for biometric unlock, if any; false when it could not be submitted. */
    private fun submitSavedLogin(): Boolean {
        // savedLoginInfo is set only after a successful biometric decryption. Without it nothing
        // is submitted and true is returned.
        if (savedLoginInfo != null) {
            Log.verbose("LoginFragment", "Attempting auto login with biometric creds")
            try {
                usernameEdit!!.setText(savedLoginInfo!!.getString("username"))
                passwordEdit!!.setText(savedLoginInfo!!.getString("password"))
                (activity as LoginActivity?)!!.onLoginClicked(passwordEdit!!)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }

    /**
     * Hands the full reply, the provider flag and the SSO token to a new SSOChooseSubscriber
     * fragment, registers it on LoginActivity and shows it.
     */
    fun showSubscriberChooser(mainObject: JSONObject) {
        Log.i("Subscriber response", "multiple subscribers: $mainObject")
        val bundle = Bundle()
        bundle.putString("Subscribers", mainObject.toString())
        bundle.putBoolean("isGoogle", isGoogleSignIn)
        bundle.putString("token", accessToken)
        val ssoChooseSubscriber = SSOChooseSubscriber()
        ssoChooseSubscriber.arguments = bundle
        val loginActivity = activity as LoginActivity?
        loginActivity!!.ssoChooseSubscriber = ssoChooseSubscriber
        loginActivity.showFragment(ssoChooseSubscriber)
    }

    /**
     * Shows the non-cancelable host-ID dialog on the UI thread, so callers on other threads can
     * use it. The keyboard's Go and the OK button behave alike: they trim the input into
     * serverHost and dismiss. A non-empty entry runs attemptLogin; an empty one runs
     * processServerConfig(null), which shows the invalid-host snackbar and this dialog again.
     */
    fun showHostIdDialog() {
        if (activity == null) return
        requireActivity().runOnUiThread {
            // dismiss existing dialog
            if (hostIdDialog != null && hostIdDialog!!.isShowing) {
                hostIdDialog!!.cancel()
            }

            // set up dialog with host id view
            val inflater = requireActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            // Inflated without a parent, because the builder's setView supplies the container.
            val hostIdDialogView = inflater.inflate(R.layout.host_id_dialog_layout, null)
            val builder = AlertDialog.Builder(requireActivity())

            // handle host id input
            val hostIdEdit = hostIdDialogView.findViewById<EditText>(R.id.host_id_edit_Text)
            hostIdEdit.imeOptions = EditorInfo.IME_ACTION_GO
            hostIdEdit.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    serverHost = hostIdEdit.text.toString().trim { it <= ' ' }
                    if (serverHost == "") {
                        hostIdDialog!!.dismiss()
                        processServerConfig(null)
                    } else {
                        hostIdDialog!!.dismiss()
                        attemptLogin()
                    }
                    return@setOnEditorActionListener true
                }
                false
            }

            // handle ok button
            val okButton = hostIdDialogView.findViewById<Button>(R.id.dialog_ok_button)
            okButton.setOnClickListener {
                serverHost = hostIdEdit.text.toString().trim { it <= ' ' }
                if (serverHost == "") {
                    if (hostIdDialog != null) hostIdDialog!!.dismiss()
                    processServerConfig(null)
                } else {
                    if (hostIdDialog != null) hostIdDialog!!.dismiss()
                    attemptLogin()
                }
            }

            // set up dialog options
            builder.setView(hostIdDialogView).setCancelable(false)
            // The new dialog replaces the field before show, so later cancel or dismiss calls
            // reach the dialog on screen.
            hostIdDialog = builder.create()

            // show dialog
            hostIdDialog!!.show()
        }
    }

    /**
     * Handles a Google sign-in result for request code 0. It rebuilds a GoogleSignInResult from
     * the googleSignInStatus and googleSignInAccount extras and, on success, exchanges the ID
     * token as the Credential Manager path does.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            // read the Google sign-in result carried by the intent
            val result: GoogleSignInResult = if (data == null) {
                GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR)
            } else {
                val status = data.getParcelableExtra<Status>("googleSignInStatus")
                val googleSignInAccount = data.getParcelableExtra<GoogleSignInAccount>("googleSignInAccount")
                if (googleSignInAccount == null) {
                    GoogleSignInResult(null, status ?: Status.RESULT_INTERNAL_ERROR)
                } else {
                    GoogleSignInResult(googleSignInAccount, Status.RESULT_SUCCESS)
                }
            }
            val status = result.status
            val googleSignInAccount = result.signInAccount
            // The result is wrapped in a completed Task so that getResult rethrows a failure
            // status as ApiException, which is logged and ends the flow.
            val task: Task<GoogleSignInAccount> = if (status.isSuccess && googleSignInAccount != null) {
                Tasks.forResult(googleSignInAccount)
            } else {
                Tasks.forException(ApiExceptionUtil.fromStatus(status))
            }
            try {
                accessToken = task.getResult(ApiException::class.java).idToken
                prefs!!.edit().putLong("accessedSSO", System.currentTimeMillis()).apply()
                exchangeToken(accessToken, true)
            } catch (e: ApiException) {
                Log.warn("TAG", "signInResult:failed code=" + e.message)
                e.printStackTrace()
            }
        }
    }

    /**
     * Companion state is shared by all LoginFragment instances. JvmField exposes the marked fields
     * to Java callers as plain static fields.
     */
    companion object {

        //MSAL properties
        val SCOPES = arrayOf("user.read")
        /**
         * When set, onResume shows the waiting state again.
         */
        @JvmField var pendingFormShow = false
        /**
         * True from onResume until onPause of any instance.
         */
        var isFragmentResumed = false

        // Public variables
        @JvmField var clientId: String? = null
        /**
         * clientId and clientSecret come from the license config or the saved preferences, and
         * exchangeToken sends them.
         */
        @JvmField var clientSecret: String? = null
        /**
         * The host ID the login steps share: attemptLogin fetches its license, finishSsoLogin
         * stores it, and a biometric login replaces it with the decrypted host_id.
         */
        @JvmField var serverHost: String? = null

        /**
         * Sets serverHost the same way onResume does. When showForm is true it makes the reset
         * link visible and starts a login for a known host. With no host, it tries biometric login
         * unless the user explicitly logged out, or else asks for the host ID. With showForm
         * false, only serverHost changes.
         */
        fun resolveHost(loginFragment: LoginFragment, showForm: Boolean) {
            if (loginFragment.encryptedPrefs == null) {
                try {
                    loginFragment.encryptedPrefs =
                        SharedPreferencesUtility.getEncryptedSharedPreferences(loginFragment.context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            var hostId = SharedPreferencesUtility.getString(
                loginFragment.encryptedPrefs,
                loginFragment.getString(R.string.user_preferences_hostname), null
            )
            if (hostId == null) {
                if (loginFragment.viewModel != null && loginFragment.viewModel!!.username != null
                    && loginFragment.viewModel!!.username != ""
                ) {
                    hostId = loginFragment.viewModel!!.username
                }
            }
            // An empty saved host leaves serverHost unchanged but is not null. showForm then calls
            // attemptLogin with the previous serverHost, which returns at once if that is also
            // empty.
            if (hostId != null && hostId != "") {
                serverHost = hostId
            }
            if (showForm) {
                loginFragment.passwordResetLayout.visibility = View.VISIBLE
                if (hostId == null) {
                    loginFragment.hideSplashScreen()
                    // attempt biometric login on start
                    if (BiometricUtility.isBiometricAvailable(loginFragment.context) &&
                        BiometricUtility.hasEncryptedLoginInfo(loginFragment.prefs) &&
                        !LoginActivity.activeInstance.explicitLogout) {
                        val finalLoginFragment1 = loginFragment
                        Handler().post { startBiometricLogin(finalLoginFragment1) }
                    } else {
                        loginFragment.showHostIdDialog()
                    }
                } else {
                    loginFragment.attemptLogin()
                }
            }
        }

        /**
         * Starts Microsoft sign-in through MSAL after the acceptance gate. It records login_type
         * office, creates the single-account app from auth_config_single_account and signs in for
         * the user.read scope. On success the access token goes to exchangeToken with grant_type
         * office.
         */
        fun startOfficeSignIn(loginFragment: LoginFragment, secondTry: Boolean) {
            if (loginFragment.activity == null) return
            if (loginFragment.shouldShowMlpDialog()) {
                loginFragment.showMlpDialog()
                return
            }
            loginFragment.passwordResetLayout.visibility = View.VISIBLE
            loginFragment.isGoogleSignIn = false
            loginFragment.loginAlreadyAttempted = true
            loginFragment.prefs!!.edit().putString("login_type", "office").apply()
            // Creation is asynchronous: sign-in begins only in onCreated, and a creation error is
            // logged without any message to the user.
            PublicClientApplication.createSingleAccountPublicClientApplication(loginFragment.activity!!,
                R.raw.auth_config_single_account,
                object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                    override fun onCreated(application: ISingleAccountPublicClientApplication) {
                        loginFragment.msalApp = application

                        // this may be null.
                        if (loginFragment.activity == null) {
                            return
                        }

                        // no login hint is passed
                        loginFragment.msalApp!!.signIn(
                            loginFragment.activity!!,
                            null,
                            SCOPES,
                            object : AuthenticationCallback {
                                override fun onCancel() {
                                    Log.verbose("Authentication callback", "User cancelled login.")
                                }

                                override fun onError(exception: MsalException) {
                                    Log.verbose(
                                        "Authentication callback",
                                        "Authentication failed: $exception"
                                    )
                                    // sign out then attempt auth once more
                                    // before displaying error to user
                                    if (!secondTry) {
                                        // If the app object is missing, no retry happens and no
                                        // message is shown.
                                        val msalApp = loginFragment.msalApp
                                        if (msalApp != null) {
                                            msalApp.signOut(object :
                                                ISingleAccountPublicClientApplication.SignOutCallback {
                                                override fun onError(exception: MsalException) {
                                                    loginFragment.showSnackbar(
                                                        loginFragment.getString(R.string.office_sso_auth_failed),
                                                        null,
                                                        null
                                                    )
                                                }

                                                override fun onSignOut() {
                                                    // The retry passes secondTry true, so a second
                                                    // failure shows the snackbar instead of looping.
                                                    startOfficeSignIn(loginFragment, true)
                                                }
                                            })
                                        }
                                        return
                                    }
                                    loginFragment.showSnackbar(
                                        loginFragment.getString(R.string.office_sso_auth_failed),
                                        null,
                                        null
                                    )
                                }

                                override fun onSuccess(authenticationResult: IAuthenticationResult) {
                                    Log.verbose("Authentication callback", "Successfully authenticated")
                                    loginFragment.accessToken = authenticationResult.accessToken
                                    loginFragment.prefs!!.edit()
                                        .putLong("accessedSSO", System.currentTimeMillis())
                                        .apply()
                                    loginFragment.exchangeToken(authenticationResult.accessToken, false)
                                }
                            })
                    }

                    override fun onError(exception: MsalException) {
                        Log.verbose("MsalException", exception.message)
                    }
                })
        }

        /**
         * Builds an AES/CBC decrypt cipher from the biometric key and the saved IV, then shows a
         * biometric prompt bound to it. On success the cipher decrypts encrypted_login_info_key
         * into savedLoginInfo, serverHost is set from host_id, and attemptLogin starts; its UI
         * config step submits the saved username and password.
         */
        fun startBiometricLogin(loginFragment: LoginFragment) {
            // prompts for biometrics to decrypt the saved login info
            val activity = loginFragment.activity
            if (activity != null) {
                val executor = ContextCompat.getMainExecutor(activity)
                val biometricPrompt = BiometricPrompt(activity, executor,
                    object : BiometricPrompt.AuthenticationCallback() {
                        // Errors and cancellation are only logged; the screen stays as it was.
                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                            Log.verbose(
                                "LoginFragment",
                                "onAuthenticationError, $errString"
                            )
                        }

                        override fun onAuthenticationFailed() {
                            Log.verbose("LoginFragment", "onAuthenticationFailed")
                            // A rejected attempt shows the host-ID dialog while no server config
                            // has been loaded.
                            if (!loginFragment.serverConfigLoaded) {
                                loginFragment.showHostIdDialog()
                            } else {
                                if (!loginFragment.serverConfigLoaded) {
                                    serverHost = "corp"
                                    loginFragment.attemptLogin()
                                }
                            }
                        }

                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            // Dismiss hostIdDialog
                            if (loginFragment.hostIdDialog != null && loginFragment.hostIdDialog!!.isShowing) {
                                loginFragment.hostIdDialog!!.cancel()
                            }
                            Log.verbose(
                                "LoginFragment", "onAuthenticationSucceeded, result auth type: " +
                                        result.authenticationType
                            )
                            // The stored ciphertext is Base64 text in the plain prefs, written
                            // there by enrollBiometricLogin.
                            val encryptedLoginInfo = Base64.decode(
                                SharedPreferencesUtility.getString(
                                    loginFragment.prefs, "encrypted_login_info_key", null
                                ), Base64.DEFAULT
                            )
                            try {
                                // The decrypting cipher is the one handed to the prompt in the
                                // CryptoObject.
                                val decryptedBytes =
                                    result.cryptoObject!!.cipher!!.doFinal(encryptedLoginInfo)
                                val jsonInString = String(decryptedBytes, StandardCharsets.UTF_8)
                                val type = object : TypeToken<JSONObject>() {}.type
                                loginFragment.savedLoginInfo =
                                    Gson().fromJson(jsonInString, type)
                                // host_id from the decrypted JSON becomes the host that
                                // attemptLogin uses.
                                serverHost =
                                    loginFragment.savedLoginInfo!!.getString("host_id")
                                loginFragment.usernameEdit!!.setText(User.getUsername())
                                loginFragment.passwordEdit!!.setText(User.getPassword())
                                loginFragment.showLoginForm()
                                loginFragment.attemptLogin()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // A decryption or parse failure also falls back to the host-ID
                                // dialog while no config is loaded.
                                if (!loginFragment.serverConfigLoaded) {
                                    loginFragment.showHostIdDialog()
                                } else if (!loginFragment.serverConfigLoaded) {
                                    serverHost = "corp"
                                    loginFragment.attemptLogin()
                                }
                            }
                        }
                    })

                val biometricPromptInfo = BiometricUtility.buildPromptInfo(
                    loginFragment.context, LoginActivity.activeInstance.explicitLogout, true
                )
                var exception: Exception? = null
                var shouldBioLogin = true
                var cipher: Cipher? = null
                try {
                    // This is the same transformation enrollBiometricLogin uses for encryption.
                    cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    val key = BiometricUtility.getBiometricKey()
                    if (!BiometricUtility.hasBiometricKey()) {
                        BiometricUtility.createBiometricKey()
                    }
                    // CBC decryption needs the same IV that was used to encrypt, so this must be
                    // the IV enrollBiometricLogin saved with the ciphertext.
                    val iv = SharedPreferencesUtility.getString(
                        loginFragment.encryptedPrefs,
                        "biometric_decrypt_key_iv", ""
                    )
                    val ivBytes = Base64.decode(iv ?: "", Base64.DEFAULT)
                    cipher!!.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(ivBytes))
                } catch (e: Exception) {
                    exception = e
                }
                // When the cipher cannot be set up, no prompt is shown, and the host-ID dialog
                // appears if no config is loaded.
                if (exception != null) {
                    shouldBioLogin = false
                    exception.printStackTrace()
                    if (!loginFragment.serverConfigLoaded) {
                        loginFragment.showHostIdDialog()
                    } else if (!loginFragment.serverConfigLoaded) {
                        serverHost = "corp"
                        loginFragment.attemptLogin()
                    }
                }
                if (cipher != null && shouldBioLogin) {
                    // Binding the cipher through CryptoObject hands it back in
                    // onAuthenticationSucceeded for the decryption.
                    biometricPrompt.authenticate(
                        biometricPromptInfo,
                        BiometricPrompt.CryptoObject(cipher)
                    )
                }
            }
        }

        /**
         * Enrolment after a password login with the biometric switch on and nothing saved yet: a
         * biometric prompt unlocks an AES/CBC encrypt cipher of the biometric key, which encrypts
         * host_id, username and password in the Gson form startBiometricLogin parses; the IV goes
         * to the encrypted prefs. The login goes on after the prompt whatever its answer.
         */
        @JvmStatic
        fun enrollBiometricLogin(activity: LoginActivity, proceed: Runnable) {
            val prefs = activity.getSharedPreferences(
                activity.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE
            )
            val cipher: Cipher
            try {
                // Enrolment is skipped and the login continues at once when the switch flag is
                // off, encrypted login info already exists, the login type is not password,
                // biometrics are unavailable, or the fragment manager has saved its state. That
                // last check matters because BiometricPrompt attaches its own fragment.
                if (!SharedPreferencesUtility.getBoolean(prefs, "biometric_is_enable", false)
                    || BiometricUtility.hasEncryptedLoginInfo(prefs)
                    || "password" != SharedPreferencesUtility.getString(prefs, "login_type", null)
                    || !BiometricUtility.isBiometricAvailable(activity)
                    || activity.supportFragmentManager.isStateSaved) {
                    proceed.run()
                    return
                }
                if (!BiometricUtility.hasBiometricKey()) {
                    BiometricUtility.createBiometricKey()
                }
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                // Initialised without an IV, so the cipher chooses its own. cipher.iv, read after
                // encryption, is what gets saved for startBiometricLogin.
                cipher.init(Cipher.ENCRYPT_MODE, BiometricUtility.getBiometricKey())
            } catch (e: Exception) {
                e.printStackTrace()
                proceed.run()
                return
            }
            // The values are captured now, before the prompt, from serverHost and User.
            val loginInfo = JSONObject()
            loginInfo.put("host_id", serverHost)
            loginInfo.put("username", User.getUsername())
            loginInfo.put("password", User.getPassword())
            BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        try {
                            val encrypted = result.cryptoObject!!.cipher!!.doFinal(
                                Gson().toJson(loginInfo).toByteArray(StandardCharsets.UTF_8)
                            )
                            SharedPreferencesUtility.getEncryptedSharedPreferences(activity).edit()
                                .putString("biometric_decrypt_key_iv", Base64.encodeToString(cipher.iv, Base64.DEFAULT))
                                .apply()
                            prefs.edit().putString(
                                "encrypted_login_info_key", Base64.encodeToString(encrypted, Base64.DEFAULT)
                            ).apply()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        proceed.run()
                    }

                    // A cancel or error also lets the login proceed without enrolment. A rejected
                    // scan leaves the prompt open, since onAuthenticationFailed is not overridden.
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        Log.verbose("LoginFragment", "biometric enrolment: $errString")
                        proceed.run()
                    }
                }).authenticate(
                BiometricUtility.buildPromptInfo(activity, false, true),
                BiometricPrompt.CryptoObject(cipher)
            )
        }

        /**
         * Builds a cancelable dialog whose message is the connectivity text, a blank line and a
         * smaller detail text. Retry reopens the host-ID dialog, Dismiss closes this dialog, and
         * Send Logs calls Log.sendLogs and closes the host-ID dialog.
         */
        fun showConnectivityError(loginFragment: LoginFragment) {
            if (loginFragment.context == null) return
            val connectDialogBuilder = AlertDialog.Builder(loginFragment.requireContext())
            val dialogTitle = loginFragment.getString(R.string.login_error)
            connectDialogBuilder.setTitle(dialogTitle)
            val dialogDetail = loginFragment.getString(R.string.mlp_error_message)
            val dialogMessage =
                loginFragment.getString(R.string.connectivity_error_message) + "\n\n" + dialogDetail
            // The detail starts after the first message and the two newlines. With a 14-character
            // first message it runs from 16 to 16 plus its own length, and that range is drawn at
            // 75% size.
            val startMlPErrorDetail = dialogMessage.indexOf(dialogDetail)
            val endMlPErrorDetail = startMlPErrorDetail + dialogDetail.length
            val dialogMessageWithSmallText = SpannableString(dialogMessage)
            dialogMessageWithSmallText.setSpan(
                RelativeSizeSpan(0.75f),
                startMlPErrorDetail,
                endMlPErrorDetail,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            connectDialogBuilder.setMessage(dialogMessageWithSmallText)
            connectDialogBuilder.setCancelable(true)
            connectDialogBuilder.setNegativeButton(
                loginFragment.getString(R.string.dismiss)
            ) { dialog: DialogInterface?, id: Int ->
                if (dialog != null) {
                    dialog.dismiss()
                }
            }
            connectDialogBuilder.setPositiveButton(loginFragment.getString(R.string.retry)
            ) { dialog: DialogInterface?, id: Int ->
                loginFragment.showHostIdDialog()
                if (dialog != null) {
                    dialog.cancel()
                }
            }
            val sendLogs = loginFragment.getString(R.string.send_logs)
            connectDialogBuilder.setNeutralButton(sendLogs) { dialog: DialogInterface?, id: Int ->
                Log.sendLogs(loginFragment.activity, "Logs sent from login process")
                // Only the host-ID dialog is closed explicitly here; this dialog is closed by the
                // button itself.
                if (loginFragment.hostIdDialog != null) {
                    loginFragment.hostIdDialog!!.dismiss()
                }
            }
            val alertDialog = connectDialogBuilder.create()
            alertDialog.show()
            // The buttons are tinted after show, once they exist.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(loginFragment.requireContext(), R.color.login_secondary))
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(loginFragment.requireContext(), R.color.login_secondary))
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setTextColor(ContextCompat.getColor(loginFragment.requireContext(), R.color.login_secondary))
        }
    }
}
