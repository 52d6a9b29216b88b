/*
 * Holds the signed-in account's settings and drives the login sequence. All of it works through
 * one static instance, `user`. The eight-argument constructor records credentials, device
 * identifiers and app version, saves the object through GsonUtility and starts a chain of Volley
 * requests. The chain goes license lookup, then either a password-grant token request or a
 * subscriber read with saved tokens (falling back to a refresh grant, then the password grant),
 * then subscribers, UI configs, SMS numbers and finally the SIP device read or create that ends
 * the login. Static helpers answer feature questions from the cached UI-config array and expose
 * the current instance's fields. destroyUser and clearUserSnapmobileData undo a session by pruning
 * preferences and resetting static fragment and model state. Most instance methods read
 * `User.user` rather than `this`, so they act on whichever instance was assigned last.
 */
package com.lanralin.snapmobileandroid.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.security.crypto.EncryptedSharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.Expose;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.MyApp;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.drawer.AnsweringRuleFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.VoicemailFragment;
import com.lanralin.snapmobileandroid.helpers.AnsweringRuleHelper;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginManager;
import com.lanralin.snapmobileandroid.objects.ConversationsList;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.PayloadType;
import org.linphone.core.TransportType;

/**
 * A single live account is kept: the login constructor assigns itself to `user`, and destroyUser
 * replaces it with a blank instance, so code holding an older reference keeps stale values.
 */
public class User {

    /**
     * Starts as a blank instance whose strings are all empty, so isLoggedIn is false until a
     * device record fills aorDomainName; the static getters and most instance methods read this
     * field instead of `this`.
     */
    public static User user = new User();
    /**
     * Filled by saveCustomStatuses in the order the configured statuses are found;
     * getCustomStatuses may reorder it in place by removing duplicates.
     */
    @Expose private static final List<String> customStatuses = new ArrayList<>();
    /**
     * Maps each custom status text to a key made of CUSTOM_STATUS_PREFIX plus its 1-based position
     * in customStatuses, for example "Lunch" to "cust1".
     */
    @Expose private static final HashMap<String, String> customStatusesMap = new HashMap<>();

    private static final String TAG = "User";

    /**
     * Preference order used by rearrangeArrayDefault and the set enabled by getDefaultCodecs;
     * names are compared to payload MIME types without regard to case.
     */
    @Expose private static final String[] DEFAULT_CODECS = {"opus", "G722", "PCMU", "PCMA", "G729"};


    // user info
    @Expose public String username = "";
    /**
     * Sent as the password grant in continueWithAccessTokenRequest and written to encrypted
     * preferences once MOBILE_ANDROID_ENABLED is on.
     */
    @Expose public String password = "";
    @Expose public String serverName = "";
    @Expose public String clientSecret = "";
    @Expose public String clientId = "";
    @Expose public String apiHostname = "";
    @Expose public String firstName = "";
    @Expose public String lastName = "";
    @Expose private String extension = "";
    @Expose public String domain = "";
    @Expose public String uid = "";
    @Expose public String unformattedDomain = "";
    @Expose private String emailAddress = "";
    @Expose public String hw_id = "";
    @Expose public String deviceName = "";
    @Expose private String dialPlan = "";
    @Expose public String versionName = "";
    @Expose public String srv = "";
    @Expose public String srvPort = "";
    @Expose public String displayName = "";
    @Expose public String aorUsername = "";
    @Expose public String aorDomainName = "";
    /**
     * Defaults to TCP; saveLicenseTaskInfo switches to UDP when the license says tcp is "no", and
     * saveUiConfigInfo can override it again from the registration server or SRV settings.
     */
    @Expose public TransportType transportType = TransportType.Tcp;
    @Expose public String authenticationKey = "";
    @Expose private String apiVersion = "";
    @Expose private String statusMessage = "";
    @Expose public String mobilePostfix = "";
    @Expose public String tabletPostfix = "";
    @Expose public String feedbackEmail = "";
    @Expose public String maxSMSSize = "";
    @Expose public String ssoTimeout = "";
    /**
     * In milliseconds; MOBILE_ANDROID_TELEPHONY_TIMEOUT_INTERVAL is read in seconds and multiplied
     * by 1000, so "7" becomes 7000.
     */
    @Expose public int invalidCallTimeout = 5000;
    /**
     * Stays -1 unless MOBILE_CUSTOM_SIP_PORT holds a parseable integer.
     */
    @Expose public int sipPort = -1;
    /**
     * Set from the device record's expires value with a floor of 30, and reset to 30 when that
     * value is empty or "null".
     */
    @Expose public int sessionExpiry = 30;
    @Expose public String scope = "";
    @Expose public boolean groupChatEnabled = false;
    @Expose public boolean isCellCallbackEnabled = true;
    @Expose public boolean mmsEnabled = false;
    @Expose public final ArrayList<String> ignoredCallIDs = new ArrayList<>();
    @Expose public ArrayList<String> emergencyNumbers = new ArrayList<>();
    /**
     * Replaced by PORTAL_CHAT_FILE_SIZE_LIMIT when it parses as a long; a value that does not
     * parse restores this same 20000000.
     */
    @Expose public long fileSizeLimit = 20000000;
    @Expose public String socketHostname = "";
    @Expose public String backupSrvRecord = "";
    @Expose public int audioRoute = -1;
    @Expose public boolean micEnabled = true;
    @Expose public boolean answeredCall = false;
    @Expose public boolean usingSRVConfig = false;
    @Expose public boolean isResidential = false;
    @Expose public boolean gravatarEnabled = false;
    @Expose public boolean useGravatarProxy = false;
    @Expose public String accessToken = "";
    @Expose public String refreshToken = "";
    @Expose public String iFrameName = null;
    @Expose public String iFrameIcon = null;
    @Expose public String iFrameUrl = null;

    // codecs
    @Expose public ArrayList<String> audioCodecs;

    /**
     * Levels for isUsingSrtp, chosen in saveUserDeviceInfo from the device's call_processing_rule
     * text.
     */
    public static int NO_SRTP = 0;
    public static int OPTIONAL_SRTP = 1;
    public static int REQUIRED_SRTP = 2;

    /**
     * Only ever raised by saveUserDeviceInfo; a rule that names neither SRTP form leaves whatever
     * value was already here.
     */
    @Expose public int isUsingSrtp = NO_SRTP;
    /**
     * Lower-case carrier names; replaced wholesale when
     * PORTAL_MMS_GROUP_MESSAGING_SUPPORTED_CARRIERS is set, and consulted by
     * isInSupportedCarrierList.
     */
    @Expose public final ArrayList<String> supportedMmsCarriers = new ArrayList<>(Arrays.asList("bandwidth", "inteliquent"));
    /**
     * Replaced by MOBILE_NO_RTP_TIMEOUT when it parses; an unparseable value restores 1200.
     */
    @Expose public int noRtpTimeout = 1200;
    /**
     * Read from the package info in the login constructor; zero on a blank instance.
     */
    @Expose public int versionCode;


    /**
     * Builds a blank account without touching `user` or starting any request; used for the static
     * initial value and by destroyUser.
     */
    public User() {
    }

    /**
     * True only once apiVersion holds a major number of at least 44; before the version request
     * completes, getMajorApiVersion returns 0 and this is false.
     */
    public static boolean ApiVersionFortyFourPlus() {
        Log.debug("ApiVersionFortyOnePlus", String.valueOf(user.getMajorApiVersion() >= 41));
        return user != null && user.getMajorApiVersion() >= 44;
    }

    /**
     * Same test with a threshold of 41; an empty apiVersion gives 0 and therefore false.
     */
    public static boolean ApiVersionFortyOnePlus() {
        Log.debug("ApiVersionFortyOnePlus", String.valueOf(user.getMajorApiVersion() >= 41));
        return user != null && user.getMajorApiVersion() >= 41;
    }


    // creates the User object
    public User(String username, String password, String serverName,
                String accessToken, String refreshToken, final Activity activity,
                final boolean isSSO, final boolean isFirstLogin) throws InvalidParameterException {
        // Assigned before anything else, so that the static getters used by the asynchronous login
        // callbacks already see this instance.
        user = this;
        try {
            this.username = username;
            this.password = password;
            this.serverName = serverName;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;

            if (serverName != null) {
                Log.debug("Server name", serverName);
            }

            // A password equal to "1" is not stored as last_used_password; any other value,
            // including null, is written to the encrypted preferences.
            if(!"1".equals(password)) {
                SharedPreferences mSharedPref = SharedPreferencesUtility.getEncryptedPreferences(activity);
                // getEncryptedPreferences can return null, in which case nothing is stored and the
                // login continues.
                if (mSharedPref != null) {
                    SharedPreferences.Editor editor = mSharedPref.edit();
                    editor.putString("last_used_password", password);
                    editor.apply();
                }
            }
            // Prefers the telephony device ID and falls back to ANDROID_ID when it is null; the
            // catch covers the exception getDeviceId throws when the app may not read it, so that
            // case also ends with ANDROID_ID.
            try {
                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getDeviceId() != null) {
                    user.hw_id = telephonyManager.getDeviceId();
                } else {
                    user.hw_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception e) {
                user.hw_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            // get version name and code
            user.versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            user.versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Error retrieving application version name and code.");
            e.printStackTrace();
            System.exit(-1);
        } catch (SecurityException e) {
            e.printStackTrace();
            if (activity instanceof LoginActivity) {
                ((LoginActivity) activity).showLoginError(isSSO, false);
            }
            return;
        }
        // Saves a snapshot holding only the credentials, tokens, hw_id and version; everything
        // else is filled in later by the asynchronous callbacks.
        GsonUtility.saveUser(activity);
        // Starts the asynchronous chain; the constructor returns before any response arrives.
        getLicenseTask(password,accessToken,  refreshToken, activity,  isSSO, isFirstLogin);
    }

    // resets the tab fragments' state machines
  public static void clearStateMachines() {
        // Puts every tab's static state (contacts, chat, call history and the three voicemail
        // states) back to START; only the chat assignment is inside a try, so a failure there
        // cannot stop the rest.
        TabFragment.State state = TabFragment.State.START;

        ContactFragment.screenState = state;
      try {
          ChatAndSMSFragment.state = state;
      }catch(Exception e){
          e.printStackTrace();
      }
        CallHistoryFragment.state = state;
        VoicemailFragment.newTabState = VoicemailFragment.savedTabState = VoicemailFragment.otherTabState = state;
    }

    /**
     * Empties the per-account caches held in static fields so that a later login starts from
     * nothing: call histories, server and phone contacts, SMS numbers and conversations, plus the
     * voicemail and answering-rule screens if they exist.
     */
    public static void clearUserSnapmobileData() {
        CallHistory.resetCallHistories();
        VoicemailFragment voicemailFragment = VoicemailFragment.getInstance();
        TabFragment.State state = TabFragment.State.START;
        if (voicemailFragment != null) {
            // Stops both pull-to-refresh indicators so that a refresh spinner does not stay
            // visible after the data behind it is gone.
            VoicemailFragment.refreshing = false;
            if (voicemailFragment.dataSwipeLayout != null){
                voicemailFragment.dataSwipeLayout.setRefreshing(false);
            }
            if (voicemailFragment.emptySwipeLayout != null){
                voicemailFragment.emptySwipeLayout.setRefreshing(false);
            }
            // Resets each of the voicemail fragment's three screen slots, indices 0 to 2, to
            // START.
            voicemailFragment.setScreenState(0, state);
            voicemailFragment.setScreenState(1, state);
            voicemailFragment.setScreenState(2, state);
            if (voicemailFragment.listView != null) {
                voicemailFragment.listView.finishLoading();
            }
        }
        ServerContact.resetServerContacts();

        PhoneContact.destroyPhoneContacts();

        AnsweringRuleHelper.getInstance(null);
        AnsweringRuleFragment answeringRuleFragment = AnsweringRuleFragment.instance;
        if (answeringRuleFragment != null) {
            // Calls the live fragment's onDestroy directly so that it releases its state at once.
            answeringRuleFragment.onDestroy();
        }
        SMSNumber.clearSmsNumbers();
        // A logout cancels the requests in flight, the chat list's read among them.
        ConversationsList.isUpdating = false;
        ChatAndSMSFragment chatAndSMSFragment = ChatAndSMSFragment.instance;
        if (chatAndSMSFragment != null) {
            // The conversation list, the view model's message list and the chat state are reset
            // only when a chat fragment instance exists.
            ConversationsList.conversations.clear();
            chatAndSMSFragment.viewModel.messagesLiveData.setValue(new ArrayList<>());
            ChatAndSMSFragment.state = state;
        }
    }


    // clears current user info, save to internal file version
    public void destroyUser(Context context, boolean savePassword) {
        // Reads the surviving values from two stores, clears the plain preference file, writes a
        // fixed set of keys back, nulls the login entries in the encrypted store, resets the
        // caches and installs a blank `user`.
        SharedPreferences sharedPreferences = null;
        String mostRecentStoredPassword  = "";
        // Opening the encrypted store can throw; then sharedPreferences stays null and the
        // hostname and password steps below are skipped.
        try {
            sharedPreferences = SharedPreferencesUtility.getEncryptedPreferences(context);
            mostRecentStoredPassword = SharedPreferencesUtility.getStringPref(sharedPreferences,  context.getString(R.string.user_preferences_password), null);
        }catch(Exception e) {
            e.printStackTrace();
        }

        SharedPreferences mSharedPref = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);


        // These values are captured before the clear below so they can be written back; they are
        // the only keys of the plain preference file that outlive a logout.
        String lastStoredUsername = SharedPreferencesUtility.getStringPref(mSharedPref, context.getString(R.string.user_preferences_username), null);
        String lastMobileNumber = SharedPreferencesUtility.getStringPref(mSharedPref, "mobile number", null);
        int savedApiVersion = SharedPreferencesUtility.getIntPref(mSharedPref, "API Version");
        String loginType = SharedPreferencesUtility.getStringPref(mSharedPref, "login_type", null);
        boolean gravatarPermissionGiven = SharedPreferencesUtility.getBooleanPref(mSharedPref, "Gravitar Permission", false);
        boolean phoneContactPermissionGiven = SharedPreferencesUtility.getBooleanPref(mSharedPref, "Phone Contacts Permission", false);
        boolean permissionShown = SharedPreferencesUtility.getBooleanPref(mSharedPref, "contacts_perm_shown", false);
        boolean acceptedMlpDialogAlready = SharedPreferencesUtility.getBooleanPref(mSharedPref, "accepted_mlp_dialog", false);
        String mlpBiometricUserName = SharedPreferencesUtility.getStringPref(mSharedPref, "encrypted_login_info_key", "");
        String userName = SharedPreferencesUtility.getStringPref(mSharedPref, "login_userName", "");
        boolean alreadyEnrolled = SharedPreferencesUtility.getBooleanPref(mSharedPref, "biometric_is_enable", false);
        SharedPreferences.Editor mSharedPrefEditor = mSharedPref.edit();
        // SharedPreferences applies clear() before any put made on the same editor, so the puts
        // below survive even though they are added after it.
        mSharedPrefEditor.clear();
        if (sharedPreferences != null) {
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            // Writing null removes the key, so the stored hostname is gone after this apply.
            preferencesEditor.putString(context.getString(R.string.user_preferences_hostname), null);
            preferencesEditor.apply();
            Log.debug("Host name reset", SharedPreferencesUtility.getStringPref(sharedPreferences, context.getString(R.string.user_preferences_hostname), null));

        }
        mSharedPrefEditor.putString(context.getString(R.string.user_preferences_username), lastStoredUsername);

        // With savePassword set, the password read at the start is written back under the same
        // encrypted key.
        if (savePassword && sharedPreferences != null) {
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            preferencesEditor.putString(context.getString(R.string.user_preferences_password), mostRecentStoredPassword);
            preferencesEditor.apply();
        }
        mSharedPrefEditor.putString("mobile number", lastMobileNumber);
        mSharedPrefEditor.putInt("API Version", savedApiVersion);
        mSharedPrefEditor.putString("login_type", loginType);
        mSharedPrefEditor.putBoolean("Gravitar Permission", gravatarPermissionGiven);
        mSharedPrefEditor.putBoolean("Phone Contacts Permission", phoneContactPermissionGiven);
        mSharedPrefEditor.putBoolean("contacts_perm_shown", permissionShown);
        mSharedPrefEditor.putBoolean("accepted_mlp_dialog", acceptedMlpDialogAlready);
        mSharedPrefEditor.putString("encrypted_login_info_key", mlpBiometricUserName);
        mSharedPrefEditor.putString("login_userName", userName);
        mSharedPrefEditor.putBoolean("biometric_is_enable", alreadyEnrolled);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        mSharedPrefEditor.apply();

        // Caches are cleared while the old `user` is still installed, then the blank instance
        // replaces it, so isLoggedIn is false from here on.
        clearUserSnapmobileData();
        user = new User();

        try {
            // The user snapshot, API hostname and access token are each nulled with their own
            // editor; a failure here is only printed and the legacy-key removal below still runs.
            sharedPreferences = SharedPreferencesUtility.getEncryptedPreferences(context);
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            preferencesEditor.putString("user", null);
            preferencesEditor.apply();

            preferencesEditor = sharedPreferences.edit();
            preferencesEditor.putString("api_hostname", null);
            preferencesEditor.apply();

            preferencesEditor = sharedPreferences.edit();
            preferencesEditor.putString("accesstoken", null);
            preferencesEditor.apply();

        }catch(Exception e) {
            e.printStackTrace();
        }
        // Removes the three keys returned by getLegacyKey for 0, 1 and 2 when the encrypted store
        // can be opened.
        SharedPreferences encSharedPref = SharedPreferencesUtility.getEncryptedPreferences(context);
        if(encSharedPref != null) {
            SharedPreferences.Editor editor = SharedPreferencesUtility.getEncryptedPreferences(context).edit();
            editor.remove(SharedPreferencesUtility.getLegacyKey(0));
            editor.remove(SharedPreferencesUtility.getLegacyKey(1));
            editor.remove(SharedPreferencesUtility.getLegacyKey(2));
            editor.apply();
        }
    }

    /**
     * Returns "" rather than null when no instance is installed.
     */
    public static String getAccessToken() {
        if (user != null) {
            return user.accessToken;
        }
        return "";
    }

    public static String getRefreshToken() {
        if (user != null) {
            return user.refreshToken;
        }
        return "";
    }

    public String getAorDomainName() {
        return aorDomainName;
    }

    public String getAorUsername() {
        return aorUsername;
    }

    public String getApiHostName() {
        return apiHostname;
    }

    /**
     * Reads the static instance, not `this`, so calling it on any User returns the current
     * account's version.
     */
    public String getApiVersion() {
        if (user != null) {
            return user.apiVersion;
        }
        return null;
    }

    public String getAuthenticationKey() {
        return authenticationKey;
    }


    public String getDisplayName() {
        return displayName;
    }

    public String getGravitarURL() {
        if (emailAddress != null && emailAddress.length() > 0) {
            String emailAddr = emailAddress;
            if(emailAddress.contains(";")) {
                emailAddr = emailAddress.substring(0, emailAddress.indexOf(";"));
            }
            return "https://www.gravatar.com/avatar/" + Contact.getMd5(emailAddr) + "?d=mp";
        }
        return "";
    }

    public TransportType getTransportType() {
        return transportType;
    }

    /**
     * Builds a fresh ServerContact from the current account's fields on each call; its email list
     * always has exactly one entry, which may be "" or null.
     */
    public  Contact getUserContact(Context context) {
        ArrayList<String> emails = new ArrayList<>();
        emails.add(getEmailAddress());
        ServerContact userContact = new ServerContact();
        userContact.setFirstName(getFirstName());
        userContact.setLastName(getLastName());
        userContact.setExtension(getExtension());
        userContact.setEmails(emails);
        userContact.setChatAvailable(User.chatEnabled(context));
        return userContact;
    }

    /**
     * A session counts as active only after a device record or device creation has set
     * aorDomainName.
     */
    public static boolean isLoggedIn(){
        return user != null && !user.aorDomainName.isEmpty();
    }

    /**
     * Case-insensitive match against yes, y, true, t, on and 1; for example "Yes" and "ON" are
     * true, while "no", "2", "" and null are false.
     */
    public static boolean isPositiveBooleanUiConfigValue(String value){
        if (value == null || value.equals("")) return false;

        return value.equalsIgnoreCase("yes") ||
                value.equalsIgnoreCase("y") ||
                value.equalsIgnoreCase("true") ||
                value.equalsIgnoreCase("t") ||
                value.equalsIgnoreCase("on") ||
                value.equalsIgnoreCase("1");
    }

    /**
     * Like the other feature checks that default to true, a missing key leaves the feature on;
     * only a present key with a non-positive value turns it off.
     */
    public static boolean groupChatEnabled(Context context) {
        return checkBoolUIConfig("MOBILE_ANDROID_GROUP_CHAT_ENABLED", true, context);
    }

    public static boolean answeringRulesEnabled(Context context) {
        return checkBoolUIConfig("MOBILE_ANDROID_SHOW_ANSWERRULES", true, context);
    }

    public static boolean chatEnabled(Context context) {
        return checkBoolUIConfig("MOBILE_ANDROID_CHAT_ENABLED", true, context);
    }

    public static boolean contactsEnabled(Context context) {
        return checkBoolUIConfig("MOBILE_ANDROID_SHOW_CONTACTS", true, context);
    }

    public static boolean voicemailEnabled(Context context) {
        return checkBoolUIConfig("MOBILE_ANDROID_SHOW_VOICEMAIL", true, context);
    }

    public static boolean greetingsEnabled(Context context) {
        return checkBoolUIConfig("MOBILE_ANDROID_SHOW_GREETINGS", true, context);
    }

    public static boolean callCenterEnabled(Context context) {
        // Needs MOBILE_ANDROID_CALL_CENTER_ENABLED first, default off, and then either the agent
        // override flag or a call-center scope.
        if (checkBoolUIConfig("MOBILE_ANDROID_CALL_CENTER_ENABLED",false, context)) {
            if (user.isCallCenterOverriddenViaUiConfig(context)) {
                return true;
            } else if (user.isCallCenterAllowedForScope()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Call center features are allowed for the call center agent and supervisor scopes.
     * */
    public boolean isCallCenterAllowedForScope() {
        // Uses the static instance's scope rather than `this`; the comparison is exact and
        // case-sensitive, and scope stays "" until saveSubscriberInfo fills it.
        String scope = user.scope;
        return scope.equals("Call Center Agent") || scope.equals("Call Center Supervisor");
    }

    public boolean isCallCenterOverriddenViaUiConfig(Context context) {
        // Defaults to false, so an absent key never overrides the scope check.
        return checkBoolUIConfig("MOBILE_SHOW_CALL_CENTER_AGENT",false, context);
    }

    public static boolean callHistoryEnabled(Context context) {
        return checkBoolUIConfig("MOBILE_ANDROID_SHOW_CALLHISTORY", true, context);
    }

    public static boolean videoEnabled(Context context) {
        return checkBoolUIConfig("MOBILE_ANDROID_SHOW_VIDEO", true, context);
    }

    public static boolean iotumVideoEnabled(Context context) {
        // Both keys default to false, so premium video stays off unless each one is present with a
        // positive value.
        if (!checkBoolUIConfig("PORTAL_PREMIUM_VIDEO_ENABLED",  false, context)) {
            return false;
        }

        // MOBILE_ANDROID_PREMIUM_VIDEO_ENABLED requires PORTAL_PREMIUM_VIDEO_ENABLED to be true on the API server
        return checkBoolUIConfig("MOBILE_ANDROID_PREMIUM_VIDEO_ENABLED",  false, context);
    }

    public static boolean allMainTabsDisabled(Context context) {
        // True only when every listed check is false; the call-center and premium-video checks are
        // included, so either of them alone keeps this false.
        return !(callCenterEnabled(context)
                || contactsEnabled(context)
                || voicemailEnabled(context)
                || chatEnabled(context)
                || callHistoryEnabled(context)
                || videoEnabled(context)
                || iotumVideoEnabled(context));
    }

    public static boolean granularQueueLoginEnabled(Context context) {
        // Defaults to false when the key is absent.
        return checkBoolUIConfig("MOBILE_ANDROID_CALL_QUEUE_GRANULAR_LOGIN",false, context);
    }

    public static boolean isVoicemailForwardDisabled(Context context) {
        return checkBoolUIConfig("PORTAL_USERS_VMAIL_HIDE_FORWARD",false, context);
    }

    public static boolean callRecordingAllowed(Context context) {
        // Recording needs both the portal permission and the mobile permission; either one missing
        // or negative forbids it.
        return checkBoolUIConfig("PORTAL_USERS_ALLOW_RECORDING",false, context)
            && checkBoolUIConfig("MOBILE_ANDROID_RECORD_ALLOW",false, context);
    }

    public static boolean checkBoolUIConfig(String configName, boolean defaultSetting, Context context) {
        // Scans the cached config array in order and decides on the first entry whose config_name
        // matches. A matching entry whose value cannot be read throws, is printed and skipped, so
        // a later duplicate or the default can still decide.
        JSONArray jsonArray = SharedPreferencesUtility.getUiConfigs(context);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject config = jsonArray.getJSONObject(i);
                    // The has() check skips entries without a name; contentEquals keeps the
                    // comparison exact and case-sensitive.
                    if (config.has("config_name") && config.getString("config_name").contentEquals(configName)) {
                        // Only logs, for the single flag that gates the rest of the login.
                        if (((JSONObject) jsonArray.get(i)).getString("config_name").equals("MOBILE_ANDROID_ENABLED")) {
                            Log.debug("CheckBoolUIConfig", "found MOBILE_ANDROID_ENABLED::" + ((JSONObject) jsonArray.get(i)).toString());
                        }
                        // A matching entry with an empty value returns false rather than the
                        // default.
                        return User.isPositiveBooleanUiConfigValue(((JSONObject) jsonArray.get(i)).getString("config_value"));
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }
        return defaultSetting;
    }

    public static String checkUIConfig(String configName, String defaultValue, Context context) {
        // Returns the raw config_value of the first entry with a matching name, or defaultValue
        // when none matches. An entry without config_name throws inside the try and is skipped.
        JSONArray jsonArray = SharedPreferencesUtility.getUiConfigs(context);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    if (((JSONObject) jsonArray.get(i)).getString("config_name").contentEquals(configName)) {

                        // This key accepts only force_reset, warn or silent, compared exactly; any
                        // other value, for example "Warn" or "", becomes force_reset whatever
                        // defaultValue was given.
                        if(PORTAL_LEGACY_WINDOW_BEHAVIOR.equals(configName)){
                            //Validation check as this field can accept only the values listed in the list below, so need to run this check to set values according to what is allowed
                            List<String> values = new ArrayList<>(3);
                            values.add("force_reset");
                            values.add("warn");
                            values.add("silent");

                            String uiSetting = jsonArray.getJSONObject(i).getString("config_value");
                            if(values.contains(uiSetting)){
                                return uiSetting;
                            }
                            else{
                                return FORCE_RESET_WHEN_WINDOW_CLOSES;
                            }
                        }

                        return jsonArray.getJSONObject(i).getString("config_value");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();

                }

            }
        }
        return defaultValue;
    }

    public static boolean checkIsTablet(Activity activity) {
        // A null activity counts as a phone, so device names built while
        // LoginActivity.activeInstance is null use the mobile postfix.
        if (activity == null) {
            return false;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);

        // Pixel counts over dots per inch give the screen's width and height in inches; for
        // example 1200 by 1920 at 240 dpi gives 5 and 8 inches.
        float x = metrics.widthPixels / metrics.xdpi;
        float y = metrics.heightPixels / metrics.ydpi;

        // Compute screen size
        double screenSize = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

        // The diagonal decides: 5 and 8 inches give about 9.43 and count as a tablet, while 1080
        // by 2340 at 420 dpi gives about 6.14 and counts as a phone.
        if (screenSize >= 7.8) {
            return true;
        } else {
            return false;
        }
    }

    private static String capitalize(String str) {
        // Changes only the first character; null or empty input gives "".
        if (str == null || str.length() == 0)
            return "";
        char first = str.charAt(0);
        if (Character.isUpperCase(first))
            return str;
        else
            return Character.toUpperCase(first) + str.substring(1);
    }

    public static String getDevice() {
        // Avoids repeating the maker: manufacturer "maker" with model "maker X1" gives "Maker X1",
        // and a model not starting with the manufacturer gives "Maker X1" built from both. The
        // prefix test is case-sensitive.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer))
            return capitalize(model);
        else
            return capitalize(manufacturer) + " " + model;
    }

    public static int getChatAndSmsResource() {
        // The title includes SMS only when at least one SMS number has been loaded.
        if (SMSNumber.smsNumbers.size() > 0) {
            return R.string.title_chat_and_sms;
        }
        return R.string.title_chat;
    }

    public static String getEmailAddress() {
        if (user != null) {
            return user.emailAddress;
        }
        return null;
    }

    public static String getPassword() {
        if (user != null) {
            return user.password;
        }
        return null;
    }

    public static String getFirstName() {
        if (user != null) {
            return user.firstName;
        }
        return null;
    }

    public static String getFullName(Context context) {
        // The pair is always joined by one space, so an empty last name with first name "Ann"
        // gives "Ann ".
        if (User.checkBoolUIConfig("MOBILE_REVERSE_NAME_DISPLAY_ORDER", false, context)) {
          return getLastName() + " " + getFirstName();
        }
         return getFirstName() + " " + getLastName();
    }

    public static String getInitials(Context context) {
        // Takes the first character of each non-empty name, for example "Ann" and "Lee" give "AL",
        // or "LA" in reversed display order; an empty name adds nothing.
        String initials = "";
         if (User.checkBoolUIConfig("MOBILE_REVERSE_NAME_DISPLAY_ORDER", false, context)) {
            if (!"".equals(getLastName())) {
                initials += getLastName().substring(0, 1);
            }
            if (!"".equals(getFirstName())) {
                initials += getFirstName().substring(0, 1);
            }
        } else {
            if (!"".equals(getFirstName())) {
                initials += getFirstName().substring(0, 1);
            }
            if (!"".equals(getLastName())) {
                initials += getLastName().substring(0, 1);
            }
        }
        return initials;
    }

    public static String getLastName() {
        if (user != null) {
            return user.lastName;
        }
        return null;
    }

    public String getTimezoneID() {
        // Null unless the subscriber record carried a time_zone, in which case
        // getUserTimezoneOffsetInHours uses the device's default zone.
        return timezoneID;
    }

    public static String getDialplan() {
        if (user != null) {
            return user.dialPlan;
        }
        return null;
    }

    public static boolean errorAndroid10PushAPI() {
        // Drops the first nine characters of apiVersion, cuts at the first '-', and splits the
        // rest on dots into major, minor and optional patch (patch "0" when absent).
        try{
            String apiVersion = user.apiVersion;
            apiVersion = apiVersion.substring(9);
            if(apiVersion.contains("-")){
                apiVersion = apiVersion.substring(0, apiVersion.indexOf("-"));
            }
            String majorApiVersion = "";
            String minorApiVersion = "";
            String patchVersion = "";
            String[] apiVersionDigits = apiVersion.split("[.]");
            majorApiVersion = apiVersionDigits[0];
            minorApiVersion = apiVersionDigits[1];
            if(apiVersionDigits.length == 3)
                patchVersion = apiVersionDigits[2];
            else
                patchVersion = "0";


            int majorVersionInt = Integer.parseInt(majorApiVersion);
            int minorVersionInt = Integer.parseInt(minorApiVersion);
            int patchVersionInt = Integer.parseInt(patchVersion);

            // True only when major is at most 40, minor at most 1 and patch below 4. For example
            // "40.1.3" gives true, "41.0.0" gives false, and "40.2" (patch 0) gives false because
            // minor exceeds 1.
            if(majorVersionInt > 40) {
                return false;
            } else if(minorVersionInt > 1) {
                return false;
            } else return patchVersionInt < 4;

        } catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    public static String getUsername() {
        if (user != null) {
            return user.username;
        }
        return null;
    }

    public static String getUid() {
        if (user != null) {
            return user.uid;
        }
        return null;
    }

    public static String getExtension() {
        if (user != null) {
            return user.extension;
        }
        return null;
    }

    public static String getDomain() {
        if (user != null) {
            return user.domain;
        }
        return null;
    }

    public static String getServername() {
        if (user != null) {
            return user.serverName;
        }
        return null;
    }

    public static String getClientSecret() {
        if (user != null) {
            return user.clientSecret;
        }
        return null;
    }

    public static String getClientId() {
        if (user != null) {
            return user.clientId;
        }
        return null;
    }

    public static String getApiHostname() {
        if (user != null) {
            return user.apiHostname;
        }
        return null;
    }

    public static void setEmailAddress(String emailAddress) {
        User.user.emailAddress = emailAddress;
    }

    public static void setFirstName(String firstName) {
        User.user.firstName = firstName;
    }

    public static void setLastName(String lastName) {
        User.user.lastName = lastName;
    }

    public static String getStatusMessage() {
        if (user != null) {
            return user.statusMessage;
        }
        return null;
    }

    public static void setStatusMessage(String statusMessage) {
        User.user.statusMessage = statusMessage;
    }

    public static List<String> getCustomStatuses() {
        // Removes duplicates while keeping the first occurrence of each, then refills the shared
        // list in place; the live static list is returned, so changes made by callers reach every
        // other user of it.
        LinkedHashSet<String> tmp = new LinkedHashSet<>(customStatuses);
        customStatuses.clear();
        customStatuses.addAll(tmp);

        return customStatuses;
    }

    public static String getKeyOfCustomStatusFromValue(String value) {
        // Searches the map by its values: with "Lunch" stored under "cust2", passing "cust2"
        // returns "Lunch". Null is returned when nothing matches.
        return customStatusesMap.entrySet()
            .stream()
            .filter(entry -> Objects.equals(value, entry.getValue()))
            .map(Map.Entry::getKey)
            .findFirst()
            .orElse(null);
    }

    public static String getValueOfCustomStatusFromKey(String key) {
        // The map's keys are the status texts, so "Lunch" returns its "custN" key, or null when
        // unknown.
        return customStatusesMap.get(key);
    }

    public static void saveCustomStatuses(Context context) {
        // Both collections are cleared first, so statuses removed from the configs disappear on
        // the next call.
        customStatuses.clear();
        customStatusesMap.clear();

        // reads the PORTAL_CALL_QUEUE_STATUS_CUSTOM_1 .. _8 configs
        IntStream.rangeClosed(1, 8)
            .mapToObj(index -> User.checkUIConfig("PORTAL_CALL_QUEUE_STATUS_CUSTOM_" + index, null, context))
            .filter(Objects::nonNull)
            .forEach(status -> {
                // Numbers come from the position in the list, not the config index: if _1 is unset
                // and _2 is "Lunch", "Lunch" becomes "cust1". A repeated text finds its first
                // position, so both copies map to the same key.
                customStatuses.add(status);
                customStatusesMap.put(status, CUSTOM_STATUS_PREFIX + (customStatuses.indexOf(status) + 1));
            });
    }

    private boolean isCorrectL16Channel(String individualCodec, PayloadType codec) {
        // Takes the text after the first ':' (the whole string when there is none) and tests
        // whether it contains the payload's channel count; "L16:2" matches a 2-channel payload but
        // not a 1-channel one.
        String channelCount = individualCodec.substring(individualCodec.indexOf(":") + 1);
        return channelCount.contains(Integer.toString(codec.getChannels()));
    }

    private boolean containsIgnoreCase(String src, String what) {
        return src.toLowerCase().contains(what.toLowerCase());
    }

    private boolean shouldEnableCodec(PayloadType payload) {
        // Enables a payload when any configured entry matches. An entry with ':' must contain the
        // MIME type and also the clock rate or channel count; an entry without ':' only has to
        // contain the MIME type. For example "opus:48000" enables opus at 48000.
        for (String codec : user.audioCodecs) {
            if (codec.contains(":")) {
                if (containsIgnoreCase(codec, payload.getMimeType())) { // if we have the right mime type
                    if (containsIgnoreCase(codec, Integer.toString(payload.getClockRate())) || isCorrectL16Channel(codec, payload)) { // if we have the right clock rate or channel number
                        return true;
                    }
                }
            } else { // mime type is equivalent to codec
                if (containsIgnoreCase(codec, payload.getMimeType())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean shouldEnableEachCodec(String codec, PayloadType payload) {
        // Applies the same rule as shouldEnableCodec to a single configured entry, so parseCodecs
        // and rearrangeArrayUIConfig agree with it on which payloads an entry covers.
        if (codec.contains(":")) {
            if (containsIgnoreCase(codec, payload.getMimeType())) { // if we have the right mime type
                return (containsIgnoreCase(codec, Integer.toString(payload.getClockRate())) || isCorrectL16Channel(codec, payload)); // if we have the right clock rate or channel number
            }
        } else { // mime type is equivalent to codec
            return containsIgnoreCase(codec, payload.getMimeType());
        }

        return false;
    }

    private boolean containsCodecInDefaults(PayloadType payload){
        // Matches the MIME type exactly, ignoring case, so every clock-rate variant of a default
        // codec is enabled.
        for(int i =0; i<DEFAULT_CODECS.length; i++){
            if(payload.getMimeType().equalsIgnoreCase(DEFAULT_CODECS[i])){
                return true;
            }
        }
        return false;
    }

    private void parseAudioPayloadTypes() {
        // The reorder must come before setAudioPayloadTypes, because that call commits both the
        // new order and the enable flags to the core; audioCodecs must be non-null here.
        PayloadType[] audioCodecs = LinphoneManager.getInstance().core.getAudioPayloadTypes();
        audioCodecs = rearrangeArrayUIConfig(audioCodecs); // rearrange audio codecs according to UIConfig
        for (int i = 0; i < audioCodecs.length; i++) {
            PayloadType codec = audioCodecs[i];
            if (shouldEnableCodec(codec)) {
                Log.debug("Allowed audio codec",  "Name: " + codec.getMimeType() + ", Clock rate: " + codec.getClockRate() + ", Channels: " + codec.getChannels());
                codec.enable(true);
            } else {
                codec.enable(false);
            }
        }
        LinphoneManager.getInstance().core.setAudioPayloadTypes(audioCodecs);
    }

    /**
     * Enables only the default codecs, in their default order.
     */
    private void getDefaultCodecs(){
        // Among payloads sharing a MIME type, the core's existing order is kept, because each
        // default name takes its matches in array order.
        PayloadType[] audioCodecs = LinphoneManager.getInstance().core.getAudioPayloadTypes();
        audioCodecs = rearrangeArrayDefault(audioCodecs); // rearrange audio codecs according to the defaults
        for (int i = 0; i < audioCodecs.length; i++) {
            PayloadType codec = audioCodecs[i];
            if (containsCodecInDefaults(codec)) {
                Log.debug("Allowed audio codec",  "Name: " + codec.getMimeType() + ", Clock rate: " + codec.getClockRate() + ", Channels: " + codec.getChannels());
                codec.enable(true);
            } else {
                codec.enable(false);
            }
        }
        LinphoneManager.getInstance().core.setAudioPayloadTypes(audioCodecs);
    }

    private ArrayList<String> parseCodecs(Context context){
        try {
            // Returns null when the config is absent or parsing throws, and an empty list when
            // every token is rejected; saveUiConfigInfo treats both as "use the default codecs".
            String rawCodecs = checkUIConfig("MOBILE_ENABLED_CODEC_LIST_AUDIO", null, context);
            if (rawCodecs != null) {
                Log.debug("Audio codecs UIConfig", rawCodecs);
            }
            if (rawCodecs == null) {
                return null;
            }
            ArrayList<String> audioCodecs = new ArrayList<>();

            // The list is split on commas if it contains any comma and on spaces otherwise: "opus,
            // PCMU G722" gives the tokens "opus" and "PCMU G722", and the second stays one entry.
            char splitter = (rawCodecs.contains(",")) ? ',' : ' ';
            StringTokenizer st = new StringTokenizer(rawCodecs, Character.toString(splitter));
            while (st.hasMoreTokens()) {
                String codec = st.nextToken().trim();
                // Empty tokens and the literal "null" are dropped, and a token is kept only if it
                // matches at least one payload the core offers.
                if (!codec.equals("") && !codec.equalsIgnoreCase("null")) {
                    if (isValidCodec(codec, LinphoneManager.getInstance().core.getAudioPayloadTypes())) {
                        audioCodecs.add(codec);
                    }
                }
            }
            return audioCodecs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void parseSupportedMmsCarriers(String carriers) {
        // Replaces the defaults wholesale using the same comma-or-space rule as parseCodecs,
        // lower-casing each entry: "CarrierA, CarrierB" becomes carriera and carrierb.
        this.supportedMmsCarriers.clear();

        char carrierSplitter = (carriers.contains(",")) ? ',' : ' ';
        StringTokenizer carrierToken = new StringTokenizer(carriers, Character.toString(carrierSplitter));
        while (carrierToken.hasMoreTokens()) {
            String carrier = carrierToken.nextToken();
            carrier = carrier.trim();
            this.supportedMmsCarriers.add(carrier.toLowerCase());
        }

        Log.debug(TAG, "Supported MMS Carriers: " + this.supportedMmsCarriers.toString());

    }

    private boolean isValidCodec(String codec, PayloadType[] audioPayloadTypes){
        // False for a null codec or null payload array, and otherwise true as soon as any payload
        // passes shouldEnableEachCodec.
        if(codec != null && audioPayloadTypes != null){
            for(int i =0; i<audioPayloadTypes.length; i++){
                if(shouldEnableEachCodec(codec, audioPayloadTypes[i])){
                    return true;
                }
            }
        }
        return false;
    }

    public String getUserTimezoneOffsetInHours(){
        // Uses the subscriber's zone, or the device default when none is set; TimeZone.getTimeZone
        // falls back to GMT for an unrecognised ID.
        String userTimezoneID = user.getTimezoneID();
        TimeZone timeZone;
        String UTCOffset;

        if(userTimezoneID == null){
            timeZone = TimeZone.getDefault();
        }
        else{
            timeZone = TimeZone.getTimeZone(userTimezoneID);
        }

        Calendar mCalender = Calendar.getInstance(timeZone);
        long milliSeconds= mCalender.getTimeInMillis();

        // The offset is taken at the current instant, so daylight saving time is included.
        int offset = timeZone.getOffset(milliSeconds);

        String plusOrMinus;
        if(offset >= 0) {
            plusOrMinus = "+";
        }
        else{
            plusOrMinus = "-";
        }

       // Truncating division keeps the parts correct for negative offsets: -5:30, which is
       // -19800000 ms, gives 5 and 30, formatted as "-05:30".
       UTCOffset = plusOrMinus + String.format(Locale.getDefault(), "%02d:%02d"
                ,
                Math.abs(offset / (60*60000)),
                Math.abs((offset / 60000) % 60 ));

       return utcOffsetToHours(UTCOffset);
    }

    // turns "+HH:MM" into "<sign><hours>[.<fraction>] HOUR", with the sign inverted
    private String utcOffsetToHours(String utcOffset) {
        String[] offsetParts = utcOffset.split(":");
        // The hours part keeps its sign ("-05" parses to -5), and the sign is applied to the
        // minutes separately so that the total is right: "-03:30" gives -210 minutes.
        int hours = Integer.parseInt(offsetParts[0]);
        int minutes = Integer.parseInt(offsetParts[1]);
        int totalMinutes = hours * 60 + (utcOffset.startsWith("-") ? -minutes : minutes);
        int absoluteTotalMinutes = Math.abs(totalMinutes);
        int absoluteHours = absoluteTotalMinutes / 60;
        // The minutes become hundredths of an hour: 30 gives 50.0 and 45 gives 75.0.
        double remainingMinutes = minutes * 100 / 60.0;
        android.util.Log.d("User", "utcOffsetToHours: RemainingMinutes: " + remainingMinutes + " Hours: " + hours
                + " Minutes: " + minutes + " Total minutes: " + totalMinutes + " Absolute total minutes: "
                + absoluteTotalMinutes + " Absolute hours: " + absoluteHours);
        String sign;
        // The sign is inverted: a negative total prints no sign and a zero or positive total
        // prints "-". So "-05:00" gives "5 HOUR" and "+00:00" gives "-0 HOUR".
        if (totalMinutes < 0) {
            sign = "";
        } else {
            sign = "-";
        }
        if (remainingMinutes != 0.0) {
            Locale locale = Locale.getDefault();
            StringBuilder fraction = new StringBuilder(".");
            String fractionText = String.valueOf(remainingMinutes);
            int fractionDigits;
            try {
                fractionText = fractionText.trim();
                // String.valueOf gives "50.0" for 50.0, so the ".0" is cut first to leave digits
                // only.
                if (fractionText.endsWith(".0")) {
                    fractionText = fractionText.substring(0, fractionText.length() - 2);
                }
                // drop trailing zeros
                int lastDigit = fractionText.length() - 1;
                // Drops trailing zeros, so "50" becomes "5" and "+05:30" ends as "-5.5 HOUR",
                // while "75" stays and "+05:45" gives "-5.75 HOUR".
                for (int i = fractionText.length() - 1; i >= 0; i--) {
                    if (fractionText.charAt(i) != '0') {
                        lastDigit = i;
                        break;
                    }
                }
                fractionDigits = Integer.parseInt(fractionText.substring(0, lastDigit + 1));
            } catch (NumberFormatException e) {
                // If the trimmed text does not parse, the whole text is tried instead.
                fractionDigits = Integer.parseInt(fractionText);
            }
            return String.format(locale, "%s%d%s HOUR", sign, absoluteHours, fraction.append(fractionDigits).toString());
        }
        return String.format(Locale.getDefault(), "%s%d HOUR", sign, absoluteHours);
    }

    private String printArray(PayloadType[] codecs){
        // Debug text only; it requires user.audioCodecs to be non-null.
        String codecList = "UIConfig codecs: " + user.audioCodecs.toString() + ", Array: ";
        for(int j=0; j<codecs.length; j++){
            codecList = codecList + codecs[j].getMimeType() + ", ";
        }
        return codecList;
    }
    private PayloadType[] rearrangeArrayUIConfig(PayloadType[] codecs){ // moves the codecs listed in the UI config to the front, in that order
        // The outer loop runs over the configured entries, so their order decides the front of the
        // result. Each payload that matches is moved once and nulled in the input array, which
        // changes the caller's array.
        Log.debug("rearrangeArrayUIConfig", printArray(codecs));
        int counter = 0;
        PayloadType[] temp = new PayloadType[codecs.length];
        for(int i=0; i<user.audioCodecs.size(); i++){
            for(int j=0; j<codecs.length; j++){
                if(codecs[j] != null){
                    if(shouldEnableEachCodec(user.audioCodecs.get(i), codecs[j])){
                        temp[counter] = codecs[j];
                        counter++;
                        codecs[j] = null;
                    }
                }
            }
        }
        // Payloads that no entry matched follow in their original order, so the result has the
        // input's length with every payload placed exactly once. Core [PCMU, opus, G722] with
        // config ["G722","opus"] gives [G722, opus, PCMU].
        for (int k=0; k<codecs.length; k++){
            if(codecs[k] != null){
                temp[counter] = codecs[k];
                counter++;
            }
        }
        return temp;
    }
    private PayloadType[] rearrangeArrayDefault(PayloadType[] codecs){
        // Same placement as rearrangeArrayUIConfig but keyed on DEFAULT_CODECS with exact,
        // case-insensitive names; the input array is also nulled as payloads are moved.
        int counter = 0;
        PayloadType[] temp = new PayloadType[codecs.length];
        for(int i=0; i<DEFAULT_CODECS.length; i++){
            for(int j=0; j<codecs.length; j++){
                if(codecs[j] != null){
                    if(codecs[j].getMimeType().equalsIgnoreCase(DEFAULT_CODECS[i])){
                        temp[counter] = codecs[j];
                        counter++;
                        codecs[j] = null;
                    }
                }
            }
        }
        for (int k=0; k<codecs.length; k++){
            if(codecs[k] != null){
                temp[counter] = codecs[k];
                counter++;
            }
        }
        return temp;
    }

    private void continueWithAccessTokenRequest(Context context, boolean isSSO) {
        // apiHostname ends in "/ns-api/" after saveLicenseTaskInfo, so the request goes to
        // ".../ns-api/oauth2/token/" as a password grant.
        String url = user.apiHostname + "oauth2/token/";
        VolleyUtility.OnVolleySuccess success = new VolleyUtility.OnVolleySuccess() {
            @Override
            public void processVolleyResponse(String response, int requestType, Object optionalParams) {
                // Passes true for pwdLogin, so error reports from saveAccessTokenInfo are flagged
                // as a password login.
                saveAccessTokenInfo(context, response, isSSO, true);
            }
        };
        VolleyUtility.OnVolleyFailure failure = new VolleyUtility.OnVolleyFailure() {
            @Override
            public void processVolleyFailure(VolleyError error, int requestType, Object optionalParams) {
                // The login error is shown only when the failure carries an HTTP response.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.headers != null) {
                        Log.d("Volley Error getAccessTokenTask", error.getMessage() + " " + error.networkResponse.headers);
                    } else if (error.getMessage() != null) {
                        Log.d("Volley error getAccessTokenTask", error.getMessage());
                    }
                    try {
                        if (LoginActivity.isActive()) {
                            LoginActivity.activeInstance.showLoginError(isSSO, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        VolleyUtility.OnVolleyNetworkResponse optionalTask = new VolleyUtility.OnVolleyNetworkResponse() {
            @Override
            public void processVolleyNetworkResponse(NetworkResponse response, int requestType, Object optionalParams) {
            }
        };
        Log.debug("LoginManager", "*** getAccessTokenTask " + url);
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", user.clientId);
        params.put("client_secret", user.clientSecret);
        params.put("grant_type", "password");
        params.put("username", user.username);
        params.put("password", user.password);
        // Logs only the parameter names, so the password and client secret stay out of the log.
        Log.debug("User", "Access token task parameters: " + params.keySet());
        VolleyUtility.postRequest(context, url, params, success, failure, optionalTask);
    }

    private void finishRemainingLoginTasks(Context context, boolean isSSO) {
        // Runs on LinphoneActivity.executor alongside the device read below, so apiVersion and
        // isResidential may be set after the device callbacks have already run.
        LinphoneActivity.executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject versionResponse = ApiManager.getApiObject("version", "version", "", true, VolleyUtility.userAgent(context));
                    if (versionResponse.has("apiversion")) {
                        User.user.apiVersion = versionResponse.getString("apiversion");
                        Log.debug("API Version", User.user.apiVersion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                User.user.isResidential = Domain.getInstance().isResidential(context);
            }
        });
        String url = user.apiHostname;
        VolleyUtility.OnVolleySuccess success = new VolleyUtility.OnVolleySuccess() {
            @Override
            public void processVolleyResponse(String response, int requestType, Object optionalParams) {
                try {
                    // An empty device list, an unparseable response or an HTTP failure all lead to
                    // makeUserDevice; only a non-empty array goes to saveUserDeviceInfo.
                    JSONArray devices = new JSONArray(response);
                    if (devices.length() == 0) {
                        makeUserDevice(context);
                        return;
                    }
                    saveUserDeviceInfo(devices, isSSO);
                } catch (Exception e) {
                    e.printStackTrace();
                    makeUserDevice(context);
                }
            }
        };
        VolleyUtility.OnVolleyFailure failure = new VolleyUtility.OnVolleyFailure() {
            @Override
            public void processVolleyFailure(VolleyError error, int requestType, Object optionalParams) {
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.headers != null) {
                        Log.d("Volley Error getUserDeviceTask", error.getMessage() + " " + error.networkResponse.headers);
                    } else if (error.getMessage() != null) {
                        Log.d("Volley error getUserDeviceTask", error.getMessage());
                    }
                    makeUserDevice(context);
                }
            }
        };
        VolleyUtility.OnVolleyNetworkResponse optionalTask = new VolleyUtility.OnVolleyNetworkResponse() {
            @Override
            public void processVolleyNetworkResponse(NetworkResponse response, int requestType, Object optionalParams) {
            }
        };
        // Postfix rule: the configured mobile postfix or "m", replaced by the tablet postfix or
        // "t" on a tablet. Extension "1001" in domain "example" on a phone gives
        // "sip:1001m@example".
        boolean isTablet = checkIsTablet(LoginActivity.activeInstance);
        HashMap<String, String> params = new HashMap<>();
        String postfix;
        if (user.mobilePostfix.equals("")) {
            postfix = "m";
        } else {
            postfix = user.mobilePostfix;
        }
        if (isTablet) {
            postfix = user.tabletPostfix.equals("") ? "t" : user.tabletPostfix;
        }
        Log.debug("Postfix letter", postfix);
        params.put("object", "device");
        params.put("action", "read");
        params.put("domain", user.domain);
        params.put("user", getExtension());
        params.put("device", "sip:" + getExtension() + postfix + "@" + user.domain);
        params.put("format", "json");
        params.put("noNDP", "yes");
        VolleyUtility.postRequest(context, url, params, success, failure, optionalTask);
        // This runs as soon as the device request is queued, without waiting for its response; the
        // server and username go to plain preferences and the password only to the encrypted
        // store.
        if (checkBoolUIConfig("MOBILE_ANDROID_ENABLED", true, context)) {
            SharedPreferences appPreferences = context.getSharedPreferences("LanraLinApp", Context.MODE_PRIVATE);
            SharedPreferences mSharedPref = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putString("servername", user.serverName);
            editor.putString("username", user.username);
            // The password is kept in the encrypted preferences only; a plain copy is removed.
            editor.remove("password");
            editor.apply();
            SharedPreferences encryptedPreferences = SharedPreferencesUtility.getEncryptedPreferences(context);
            if (encryptedPreferences != null) encryptedPreferences.edit().putString("password", user.password).apply();
            mSharedPref.edit().putString("username", user.username).apply();
        }
    }

    private void makeUserDevice(Context context) {
        // Creates the SIP device for this account and installs the matching AOR fields and key in
        // `user` before the request is sent, so they are set whatever the response.
        String url = User.user.apiHostname;
        VolleyUtility.OnVolleySuccess success = new VolleyUtility.OnVolleySuccess() {
            @Override
            public void processVolleyResponse(String response, int requestType, Object optionalParams) {
                // A successful creation ends the login through the login screen if it is active,
                // or otherwise opens the main screen through the launcher.
                Log.debug("User", "makeUserDevice response: " + response);
                try {
                    if (LoginActivity.isActive()) {
                        LoginActivity.activeInstance.finishLogin(true);
                        return;
                    }
                    LinphoneLauncherActivity launcher = LinphoneLauncherActivity.c;
                    if (launcher != null) {
                        launcher.openMainScreen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The failure callback is empty, so a failed creation ends the chain without showing an
        // error.
        VolleyUtility.OnVolleyFailure failure = new VolleyUtility.OnVolleyFailure() {
            @Override
            public void processVolleyFailure(VolleyError error, int requestType, Object optionalParams) {
            }
        };
        VolleyUtility.OnVolleyNetworkResponse optionalTask = new VolleyUtility.OnVolleyNetworkResponse() {
            @Override
            public void processVolleyNetworkResponse(NetworkResponse response, int requestType, Object optionalParams) {
            }
        };
        boolean isTablet = checkIsTablet(LoginActivity.activeInstance);
        HashMap<String, String> params = new HashMap<>();
        // random 10 character authentication key for the new device
        Random random = new SecureRandom();
        StringBuilder keyBuilder = new StringBuilder(10);
        for (int i = 0; i < 10; i++) {
            keyBuilder.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(62)));
        }
        String newAuthenticationKey = keyBuilder.toString();
        String postfix;
        if (User.user.mobilePostfix.equals("")) {
            postfix = "m";
        } else {
            postfix = User.user.mobilePostfix;
        }
        if (isTablet) {
            if (User.user.tabletPostfix.equals("")) {
                postfix = "t";
            } else {
                postfix = User.user.tabletPostfix;
            }
        }
        Log.debug("Postfix letter", postfix);
        // Falls back to "30" when ANDROID_SIP_EXPIRY_TIME is not configured.
        String expires = checkUIConfig("ANDROID_SIP_EXPIRY_TIME", "30", context);
        params.put("object", "device");
        params.put("action", "create");
        params.put("format", "json");
        params.put("authentication_key", newAuthenticationKey);
        params.put("domain", User.user.domain);
        params.put("user", getExtension());
        params.put("expires", expires);
        params.put("device", "sip:" + getExtension() + postfix + "@" + User.user.domain);
        User.user.displayName = User.user.firstName + " " + User.user.lastName;
        if (isTablet) {
            // Built with the same postfix rule as the device URI, without the "sip:" scheme and
            // domain, so it matches the registered device name.
            User.user.aorUsername = getExtension() + (!User.user.tabletPostfix.equals("") ? User.user.tabletPostfix : "t");
        } else {
            User.user.aorUsername = getExtension() + (!User.user.mobilePostfix.equals("") ? User.user.mobilePostfix : "m");
        }
        User.user.aorDomainName = User.user.domain;
        User.user.authenticationKey = newAuthenticationKey;
        VolleyUtility.postRequest(context, url, params, success, failure, optionalTask);
    }

    private void printVolleyError(VolleyError error) {
        // Callers check that error is non-null before calling, since its networkResponse is read
        // at once.
        NetworkResponse networkResponse = error.networkResponse;
        String details;
        if (networkResponse != null) {
            Map<String, String> headers = networkResponse.headers;
            details = "\n\nHeaders: " + (headers != null ? headers.toString() : "null") + ", message: " + error.getMessage();
        } else {
            details = "\n\nnull";
        }
        Log.debug("User", "Initial access token volley error is " + details);
    }

    private void saveAccessTokenInfo(Context context, String response, boolean isSSO, boolean pwdLogin) {
        // Logs only whether a response arrived, never the token text.
        Log.debug("User", "*** Access token response 1 : " + (response == null ? "null" : "received"));
        if (response == null) {
            try {
                Log.debug("GetAccessTokenTask", "Return value is NULL");
                if (LoginActivity.isActive()) {
                    LoginActivity.activeInstance.showLoginError(isSSO, pwdLogin);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        Log.debug("User", "****Access token response 2 : received");
        String territory = null;
        JSONObject tokenJson = null;
        try {
            tokenJson = new JSONObject(response);
            // Because && binds tighter than ||, either "mfa" or "scope" equal to "mfa_required"
            // hands the response to the login screen and stops the chain.
            if (tokenJson.has("mfa") && tokenJson.getString("mfa").equals("mfa_required")
                    || tokenJson.has("scope") && tokenJson.getString("scope").equals("mfa_required")) {
                try {
                    if (LoginActivity.isActive()) {
                        LoginActivity.activeInstance.handleMfaResponse(tokenJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String newAccessToken = tokenJson.getString("access_token");
            String newRefreshToken = tokenJson.getString("refresh_token");
            if (tokenJson.has("legacy") && tokenJson.getBoolean("legacy")) {
                newAccessToken = tokenJson.getString("access_token");
                newRefreshToken = tokenJson.getString("refresh_token");
            } else if (!tokenJson.has("scope") || "".equals(tokenJson.get("scope"))) {
                throw new Exception("legacyLoginError");
            }
            if (tokenJson.has("territory")) {
                territory = tokenJson.getString("territory");
            }
            // The tokens are stored in three places (encrypted preferences, `user` and ApiManager)
            // before the subscriber request that needs them; a missing territory writes null,
            // which removes "reseller".
            EncryptedSharedPreferences encSharedPref = SharedPreferencesUtility.getEncryptedPreferences(context);
            if (encSharedPref != null) {
                SharedPreferences.Editor preferencesEditor = encSharedPref.edit();
                preferencesEditor.putString("accesstoken", newAccessToken);
                preferencesEditor.apply();
                preferencesEditor = encSharedPref.edit();
                preferencesEditor.putString("refreshtoken", newRefreshToken);
                preferencesEditor.apply();
                preferencesEditor = encSharedPref.edit();
                preferencesEditor.putString("reseller", territory);
                preferencesEditor.apply();
            }
            User.user.accessToken = newAccessToken;
            User.user.refreshToken = newRefreshToken;
            ApiManager.accessToken = newAccessToken;
            ApiManager.refreshToken = newRefreshToken;
            getSubscribers(context, isSSO);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (LoginActivity.isActive()) {
                    LoginActivity.activeInstance.showLoginError(isSSO, pwdLogin);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void saveLicenseTaskInfo(String response, Context context) {
        // The Crashlytics ID has the form extension@domain@server and is set only once the
        // extension is non-empty.
        String crashlyticsUserId = getExtension() + "@" + getDomain() + "@" + getServername();
        Log.i("User", "Crashlytics GetAccessTokenTask uId=" + crashlyticsUserId);
        if (!getExtension().equals("")) {
            FirebaseCrashlytics.getInstance().setUserId(crashlyticsUserId);
        }
        try {
            JSONObject server = new JSONObject(response).getJSONObject("server");
            user.clientSecret = server.getString("client_secret");
            user.clientId = server.getString("client_id");
            ApiManager.baseUrl = "https://" + server.getString("ns_api_hostname").replaceAll(" ", "");
            user.unformattedDomain = server.getString("ns_api_hostname");
            user.backupSrvRecord = server.getString("srv_record");
            Log.debug("unformatted domain", server.getString("ns_api_hostname"));
            user.apiHostname = "https://" + server.getString("ns_api_hostname").replaceAll(" ", "") + "/ns-api/";
            String srvRecord = server.getString("srv_record");
            user.transportType = TransportType.Tcp;
            // TCP unless the license says exactly "no".
            if (server.getString("tcp").equals("no")) {
                user.transportType = TransportType.Udp;
            }
            try {
                // "sip.example.com:5060" splits into srv "sip.example.com" and port "5060"; with
                // no colon the whole record is the SRV name and srvPort keeps its previous value.
                if (srvRecord.contains(":")) {
                    user.srv = srvRecord.substring(0, srvRecord.indexOf(':'));
                    user.srvPort = srvRecord.substring(srvRecord.indexOf(':') + 1);
                } else {
                    user.srv = srvRecord;
                }
            } catch (Exception e) {
                user.srv = srvRecord;
            }
        } catch (Exception e) {
            Log.d("User", context.getString(R.string.user_server_exception));
            e.printStackTrace();
        }
    }

    private void saveSubscriberInfo(Context context, String response, boolean isSSO) {
        Log.debug("User", "saveSubscriberInfo: " + response);
        try {
            // Only the first subscriber in the array is used; the required keys throw if absent,
            // which ends the chain here with only a printed trace.
            JSONObject subscriber = new JSONArray(response).getJSONObject(0);
            user.extension = subscriber.getString("user");
            user.domain = subscriber.getString("domain");
            user.uid = user.extension + "@" + user.domain;
            user.scope = subscriber.getString("scope");
            user.extension = subscriber.getString("user");
            user.domain = subscriber.getString("domain");
            // The message, email and time zone keys are optional; an absent message becomes ""
            // while an absent email or time zone leaves the earlier value.
            user.statusMessage = subscriber.has("message") ? subscriber.getString("message") : "";
            user.firstName = subscriber.getString("first_name");
            user.lastName = subscriber.getString("last_name");
            if (subscriber.has("email")) {
                user.emailAddress = subscriber.getString("email");
            }
            user.dialPlan = subscriber.getString("dial_plan");
            // An empty or non-numeric greeting sets ApiManager.voicemailGreeting to 0.
            if (!subscriber.getString("vmail_greeting").equals("")) {
                try {
                    ApiManager.voicemailGreeting = Integer.parseInt(subscriber.getString("vmail_greeting"));
                } catch (Exception e) {
                    e.printStackTrace();
                    ApiManager.voicemailGreeting = 0;
                }
            } else {
                ApiManager.voicemailGreeting = 0;
            }
            if (subscriber.has("time_zone")) {
                user.timezoneID = subscriber.getString("time_zone");
            }
            // The next step of the chain runs only after the subscriber fields are filled.
            getUiConfigs(context, isSSO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveUiConfigInfo(String response, boolean isSSO, Context context) {
        try {
            // Stored before the lookups below, all of which read the configs through
            // SharedPreferencesUtility.getUiConfigs.
            SharedPreferencesUtility.saveUiConfigs(context, response);
            String registrationServer = checkUIConfig("MOBILE_REGISTRATION_SERVER", null, context);
            saveCustomStatuses(context);
            Log.debug("SRV Record Printout", "UIConfig: " + registrationServer + ", MLP Srv Record: "
                    + User.user.backupSrvRecord + ", API Hostname: " + User.user.apiHostname);
            // A configured registration server takes priority. Each "_sip._udp.", "_sip._tcp." or
            // "_sip._tls." prefix is removed and sets the transport, and the checks run in that
            // order, so the last prefix found wins. "_sip._tls.sip.example.com" gives srv
            // "sip.example.com" with TLS, and no prefix keeps the license transport.
            if (registrationServer != null && !"".equals(registrationServer)) {
                Log.trace("User", "MOBILE_REGISTRATION_SERVER ".concat(registrationServer));
                Log.debug("Srv Record", "Using UIconfig");
                User.user.srv = registrationServer;
                if (registrationServer.contains("_sip._udp.")) {
                    Log.debug("Srv Record", "Using UDP transport with UIConfig");
                    User.user.srv = User.user.srv.replace("_sip._udp.", "");
                    User.user.transportType = TransportType.Udp;
                }
                if (User.user.srv.contains("_sip._tcp.")) {
                    Log.debug("Srv Record", "Using TCP transport with UIConfig");
                    User.user.srv = User.user.srv.replace("_sip._tcp.", "");
                    User.user.transportType = TransportType.Tcp;
                }
                if (User.user.srv.contains("_sip._tls.")) {
                    Log.debug("Srv Record", "Using TLS transport with UIConfig");
                    User.user.srv = User.user.srv.replace("_sip._tls.", "");
                    User.user.transportType = TransportType.Tls;
                }
                User.user.usingSRVConfig = true;
            } else {
                // Otherwise the license's srv_record is used with UDP, split at the colon as in
                // saveLicenseTaskInfo; with no record at all, the API host itself becomes the SRV
                // name.
                String backupSrvRecord = User.user.backupSrvRecord;
                if (backupSrvRecord != null && !backupSrvRecord.equals("")) {
                    Log.debug("Srv Record", "Using srv record from MLP");
                    if (User.user.backupSrvRecord.contains(":")) {
                        User.user.srv = User.user.backupSrvRecord.substring(0, User.user.backupSrvRecord.indexOf(":"));
                        User.user.srvPort = User.user.backupSrvRecord.substring(User.user.backupSrvRecord.indexOf(":") + 1);
                        Log.debug("Srv Record", "Using UDP transport with MLP srv, port number is " + User.user.srvPort);
                    } else {
                        Log.debug("Srv Record", "Using UDP transport with MLP srv, no port specified, will enable dns srv");
                        User.user.srv = User.user.backupSrvRecord;
                    }
                    User.user.transportType = TransportType.Udp;
                } else {
                    Log.debug("Srv Record", "Using api hostname with UDP transport, no port number specified, will enable dns srv");
                    User.user.srv = User.user.apiHostname.replace("https://", "").replace("/ns-api/", "");
                    User.user.transportType = TransportType.Udp;
                }
            }
            // Parsed after the transport is decided and before either codec branch below reads it.
            User.user.audioCodecs = parseCodecs(context);
            String mobilePostfixConfig = checkUIConfig("MOBILE_ANDROID_LOGIN_DEVICE_POSTFIX", null, context);
            String tabletPostfixConfig = checkUIConfig("MOBILE_ANDROID_TABLET_LOGIN_DEVICE_POSTFIX", null, context);
            String socketHostnameConfig = checkUIConfig("PORTAL_SOCKET_HOSTNAME", null, context);
            String feedbackEmailConfig = checkUIConfig("MOBILE_ANDROID_FEEDBACK_EMAIL", null, context);
            String maxSmsSizeConfig = checkUIConfig("PORTAL_MMS_MAX_SIZE", null, context);
            String mmsEnabledConfig = checkUIConfig("MOBILE_ANDROID_MULTIMEDIA_CHAT_ENABLED", null, context);
            String groupChatEnabledConfig = checkUIConfig("MOBILE_ANDROID_GROUP_CHAT_ENABLED", null, context);
            String ssoTimeoutConfig = checkUIConfig("MOBILE_ANDROID_SSO_TIMEOUT", null, context);
            String emergencyNumbersConfig = checkUIConfig("MOBILE_EMERGENCY_NUMBER", null, context);
            // read but not applied
            String refreshTokensIntervalConfig = checkUIConfig("MOBILE_REFRESH_TOKENS_INTERVAL", null, context);
            String fileSizeLimitConfig = checkUIConfig("PORTAL_CHAT_FILE_SIZE_LIMIT", null, context);
            String telephonyTimeoutConfig = checkUIConfig("MOBILE_ANDROID_TELEPHONY_TIMEOUT_INTERVAL", null, context);
            String sipPortConfig = checkUIConfig("MOBILE_CUSTOM_SIP_PORT", null, context);
            String gravatarProxyConfig = checkUIConfig("MOBILE_ANDROID_USE_GRAVATAR_PROXY", null, context);
            String gravatarEnabledConfig = checkUIConfig("MOBILE_ANDROID_GRAVATAR_ENABLED", null, context);
            String mmsCarriersConfig = checkUIConfig("PORTAL_MMS_GROUP_MESSAGING_SUPPORTED_CARRIERS", null, context);
            String iFrameNameConfig = checkUIConfig("MOBILE_ANDROID_IFRAME_NAME", null, context);
            String iFrameUrlConfig = checkUIConfig("MOBILE_ANDROID_IFRAME_URL", null, context);
            String iFrameIconConfig = checkUIConfig("MOBILE_ANDROID_IFRAME_ICON", null, context);
            User.user.isCellCallbackEnabled = checkBoolUIConfig("MOBILE_ANDROID_MOBILE_CALLBACK_ENABLED", true, context);
            android.util.Log.d("User", "Log SMA-2306 : \nMOBILE_ANDROID_PREMIUM_VIDEO_ENABLED : "
                    + checkBoolUIConfig("MOBILE_ANDROID_PREMIUM_VIDEO_ENABLED", false, context)
                    + "\nPORTAL_PREMIUM_VIDEO_ENABLED : "
                    + checkBoolUIConfig("PORTAL_PREMIUM_VIDEO_ENABLED", false, context));
            String noRtpTimeoutConfig = checkUIConfig("MOBILE_NO_RTP_TIMEOUT", null, context);
            // Postfixes change only when configured and non-empty, so "m" and "t" remain the
            // fallbacks used by the device naming code.
            if (mobilePostfixConfig != null && !mobilePostfixConfig.equals("")) {
                User.user.mobilePostfix = mobilePostfixConfig;
            }
            if (tabletPostfixConfig != null && !tabletPostfixConfig.equals("")) {
                User.user.tabletPostfix = tabletPostfixConfig;
            }
            ArrayList<String> configuredCodecs = User.user.audioCodecs;
            // Exactly one of this block and the next runs: a null or empty list enables the
            // defaults, and any RuntimeException from that step leaves the core's codecs
            // unchanged.
            if (configuredCodecs == null || configuredCodecs.isEmpty()) {
                Log.debug("Audio codecs", "Using default codecs");
                try {
                    getDefaultCodecs();
                } catch (RuntimeException e) {
                    // the default codecs are left as they are
                }
                PayloadType[] audioPayloadTypes = LinphoneManager.getInstance().core.getAudioPayloadTypes();
                for (int i = 0; i < audioPayloadTypes.length; i++) {
                    PayloadType codec = audioPayloadTypes[i];
                    Log.debug("AUDIO CODECS IN USE", "Name: " + codec.getMimeType() + ", Clock rate: " + codec.getClockRate()
                            + ", Channels: " + codec.getChannels() + ", ENABLED: " + codec.enabled() + "!!");
                }
            }
            // A non-empty configured list reorders and enables codecs through
            // parseAudioPayloadTypes and then logs the result.
            if (User.user.audioCodecs != null && !User.user.audioCodecs.isEmpty()) {
                Log.debug("Audio codecs", "Using UIConfig codecs");
                parseAudioPayloadTypes();
                PayloadType[] audioPayloadTypes = LinphoneManager.getInstance().core.getAudioPayloadTypes();
                for (int i = 0; i < audioPayloadTypes.length; i++) {
                    PayloadType codec = audioPayloadTypes[i];
                    Log.debug("AUDIO CODECS IN USE", "Name: " + codec.getMimeType() + ", Clock rate: " + codec.getClockRate()
                            + ", Channels: " + codec.getChannels() + ", ENABLED: " + codec.enabled() + "!!");
                }
            }
            if (socketHostnameConfig != null && !socketHostnameConfig.equals("")) {
                User.user.socketHostname = "https://" + socketHostnameConfig.replaceAll(" ", "");
                Log.debug("Portal socket hostname", socketHostnameConfig);
            }
            if (feedbackEmailConfig != null && !feedbackEmailConfig.equals("")) {
                Log.debug("Feedback email", feedbackEmailConfig);
                User.user.feedbackEmail = feedbackEmailConfig;
            }
            if (maxSmsSizeConfig != null && !maxSmsSizeConfig.equals("")) {
                Log.debug("Max SMS Size", maxSmsSizeConfig);
                User.user.maxSMSSize = maxSmsSizeConfig;
            }
            if (mmsEnabledConfig != null && !mmsEnabledConfig.equals("")) {
                Log.debug("MMS Enabled", mmsEnabledConfig);
                // Like the other optional settings below, this is overwritten only when the key is
                // present and non-empty; otherwise the earlier value stays.
                User.user.mmsEnabled = isPositiveBooleanUiConfigValue(mmsEnabledConfig);
            }
            if (groupChatEnabledConfig != null && !groupChatEnabledConfig.equals("")) {
                Log.debug("Group Chat Enabled", groupChatEnabledConfig);
                User.user.groupChatEnabled = isPositiveBooleanUiConfigValue(groupChatEnabledConfig);
            }
            if (ssoTimeoutConfig != null && !ssoTimeoutConfig.equals("")) {
                Log.debug("SSO Timeout", ssoTimeoutConfig);
                User.user.ssoTimeout = ssoTimeoutConfig;
            }
            if (emergencyNumbersConfig != null && !emergencyNumbersConfig.equals("")) {
                // Split on commas only and not trimmed: "911,112" gives ["911","112"], while "911,
                // 112" keeps the leading space in " 112".
                StringTokenizer numberToken = new StringTokenizer(emergencyNumbersConfig, ",");
                ArrayList<String> numbers = new ArrayList<>();
                while (numberToken.hasMoreTokens()) {
                    numbers.add(numberToken.nextToken());
                }
                Log.debug("Emergency Numbers", numbers.toString());
                User.user.emergencyNumbers = numbers;
            }
            if (fileSizeLimitConfig != null && !fileSizeLimitConfig.equals("")) {
                try {
                    User.user.fileSizeLimit = Long.parseLong(fileSizeLimitConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                    User.user.fileSizeLimit = 20000000L;
                }
            }
            if (telephonyTimeoutConfig != null && !telephonyTimeoutConfig.equals("")) {
                try {
                    // The config is in seconds; a value that does not parse leaves the previous
                    // timeout in place.
                    User.user.invalidCallTimeout = Integer.parseInt(telephonyTimeoutConfig) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sipPortConfig != null && !sipPortConfig.equals("")) {
                Log.debug("Sip port UIConfig", sipPortConfig);
                try {
                    User.user.sipPort = Integer.parseInt(sipPortConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (gravatarProxyConfig != null && !gravatarProxyConfig.equals("")) {
                User.user.useGravatarProxy = isPositiveBooleanUiConfigValue(gravatarProxyConfig);
            }
            if (gravatarEnabledConfig != null && !gravatarEnabledConfig.equals("")) {
                User.user.gravatarEnabled = isPositiveBooleanUiConfigValue(gravatarEnabledConfig);
            }
            // The literal "null" is ignored, like an empty value, so the default carrier list
            // stays.
            if (mmsCarriersConfig != null && !mmsCarriersConfig.equals("") && !mmsCarriersConfig.equalsIgnoreCase("null")) {
                parseSupportedMmsCarriers(mmsCarriersConfig);
            }
            if (noRtpTimeoutConfig != null && !noRtpTimeoutConfig.equals("")) {
                try {
                    User.user.noRtpTimeout = Integer.parseInt(noRtpTimeoutConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                    User.user.noRtpTimeout = 1200;
                }
            }
            // Always assigned, so absent keys become null and iFrameEnabled turns false.
            User.user.iFrameName = iFrameNameConfig;
            User.user.iFrameIcon = iFrameIconConfig;
            User.user.iFrameUrl = iFrameUrlConfig;
        } catch (Exception e) {
            // Any unexpected exception shows the login error; the caller still goes on to check
            // MOBILE_ANDROID_ENABLED afterwards.
            e.printStackTrace();
            try {
                LoginActivity loginActivity = LoginActivity.activeInstance;
                if (loginActivity != null) {
                    loginActivity.showLoginError(isSSO, false);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void saveUserDeviceInfo(JSONArray devices, boolean isSSO) {
        try {
            if (devices.length() > 0) {
                // Only the first device is used. sub_fullname is preferred over subscriber_name,
                // and the display name is "" when neither exists.
                JSONObject device = devices.getJSONObject(0);
                try {
                    if (device.has("sub_fullname")) {
                        User.user.displayName = device.getString("sub_fullname");
                    } else if (device.has("subscriber_name")) {
                        User.user.displayName = device.getString("subscriber_name");
                    } else {
                        User.user.displayName = "";
                    }
                    // "sip:1001m@example" loses its scheme and splits at '@', so index 1 gives the
                    // AOR domain "example"; the username is rebuilt from aor_user plus the postfix
                    // rather than taken from this split.
                    String[] aorParts = device.getString("aor").replace("sip:", "").split("@");
                    if (checkIsTablet(LoginActivity.activeInstance)) {
                        User.user.aorUsername = device.getString("aor_user")
                                + (User.user.tabletPostfix.equals("") ? "t" : User.user.tabletPostfix);
                    } else {
                        User.user.aorUsername = device.getString("aor_user")
                                + (User.user.mobilePostfix.equals("") ? "m" : User.user.mobilePostfix);
                    }
                    Log.debug("Postfix", User.user.aorUsername);
                    User.user.aorDomainName = aorParts[1];
                    User.user.authenticationKey = device.getString("authentication_key");
                    if (device.has("call_processing_rule")) {
                        String callProcessingRule = device.getString("call_processing_rule");
                        // A rule containing "SRTP" or "srtp" makes SRTP required; otherwise
                        // "SoRTP", "sortp" or "SORTP" makes it optional, and any other rule leaves
                        // the level unchanged.
                        if (!callProcessingRule.contains("SRTP") && !callProcessingRule.contains("srtp")) {
                            if (callProcessingRule.contains("SoRTP") || callProcessingRule.contains("sortp")
                                    || callProcessingRule.contains("SORTP")) {
                                User.user.isUsingSrtp = OPTIONAL_SRTP;
                            }
                        } else {
                            User.user.isUsingSrtp = REQUIRED_SRTP;
                        }
                    }
                    if (device.has("expires") && !device.getString("expires").equals("")
                            && !device.getString("expires").equalsIgnoreCase("null")) {
                        // Non-digits are removed and the result has a floor of 30: "3600" gives
                        // 3600 and "10" gives 30. If no digits remain, parseInt throws a
                        // NumberFormatException, which the JSONException handler does not catch,
                        // so the outer handler shows the login error.
                        String expires = device.getString("expires").replaceAll("\\D", "");
                        User.user.sessionExpiry = Math.max(Integer.parseInt(expires), 30);
                    } else {
                        Log.debug("User", "Expires value for user device is null or unexpected, setting expires to default of 30");
                        User.user.sessionExpiry = 30;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // With the login screen active it finishes the login there; otherwise the launcher
                // opens the main screen if it exists.
                if (LoginActivity.isActive()) {
                    LoginActivity.activeInstance.finishLogin(true);
                } else {
                    LinphoneLauncherActivity launcher = LinphoneLauncherActivity.c;
                    if (launcher != null) {
                        launcher.openMainScreen();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (LoginActivity.isActive()) {
                    LoginActivity.activeInstance.showLoginError(isSSO, false);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void tryToGetSubscribersWithCurrentTokens(Context context, boolean isSSO, String accessToken,
                                                      String refreshToken, String password) {
        // Installs the saved tokens everywhere before the request so that the subscriber call is
        // sent with them.
        User user = User.user;
        user.accessToken = accessToken;
        user.refreshToken = refreshToken;
        ApiManager.accessToken = accessToken;
        ApiManager.refreshToken = refreshToken;
        LoginManager.fetchSubscribers(context, user.apiHostname, new VolleyUtility.OnVolleySuccess() {
            @Override
            public void processVolleyResponse(String response, int requestType, Object optionalParams) {
                Log.debug("User", "Saved access + refresh tokens were still valid -- continuing");
                saveSubscriberInfo(context, response, isSSO);
            }
        }, new VolleyUtility.OnVolleyFailure() {
            @Override
            public void processVolleyFailure(VolleyError error, int requestType, Object optionalParams) {
                Log.d("User", "Access + refresh tokens are no longer valid -- getting new ones");
                if (error != null) {
                    printVolleyError(error);
                }
                // A non-null password marks the retry as a password login, which controls how
                // saveAccessTokenInfo reports a later error.
                tryToRefreshTokens(password != null, context, isSSO);
            }
        }, new VolleyUtility.OnVolleyNetworkResponse() {
            @Override
            public void processVolleyNetworkResponse(NetworkResponse response, int requestType, Object optionalParams) {
            }
        });
    }

    private void tryToRefreshTokens(boolean isPasswordLogin, Context context, boolean isSSO) {
        Log.debug("User", "Trying to refresh tokens before re-fetching new tokens...");
        // The refresh grant takes the client ID, client secret and username from the plain
        // preferences written by setLicenseTaskReturn and the login, and the refresh token from
        // the encrypted store.
        String url = user.apiHostname + "oauth2/token/";
        VolleyUtility.OnVolleySuccess success = new VolleyUtility.OnVolleySuccess() {
            @Override
            public void processVolleyResponse(String response, int requestType, Object optionalParams) {
                Log.debug("User", "Refresh tokens worked, saving info and getting subscribers");
                saveAccessTokenInfo(context, response, isSSO, isPasswordLogin);
            }
        };
        VolleyUtility.OnVolleyFailure failure = new VolleyUtility.OnVolleyFailure() {
            @Override
            public void processVolleyFailure(VolleyError error, int requestType, Object optionalParams) {
                if (error != null) {
                    printVolleyError(error);
                }
                // A failed refresh falls back to the full password grant, the last of the three
                // token paths.
                continueWithAccessTokenRequest(context, isSSO);
            }
        };
        VolleyUtility.OnVolleyNetworkResponse optionalTask = new VolleyUtility.OnVolleyNetworkResponse() {
            @Override
            public void processVolleyNetworkResponse(NetworkResponse response, int requestType, Object optionalParams) {
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        try {
            // With no context or no preferences, the request is still posted, carrying only
            // grant_type.
            if (context == null) {
                Log.debug("User", "Context is null when trying to refresh tokens, aborting");
            } else {
                EncryptedSharedPreferences encSharedPref = SharedPreferencesUtility.getEncryptedPreferences(context);
                SharedPreferences mSharedPref = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
                if (encSharedPref == null) {
                    Log.debug("User", "Encrypted shared preferences cannot be initialized to refresh tokens, aborting");
                } else if (mSharedPref == null) {
                    Log.debug("User", "Shared preferences cannot be initialized to refresh tokens, aborting");
                } else {
                    String savedClientId = SharedPreferencesUtility.getStringPref(mSharedPref, context.getString(R.string.user_preferences_client_id), "");
                    String savedClientSecret = SharedPreferencesUtility.getStringPref(mSharedPref, context.getString(R.string.user_preferences_client_secret), "");
                    String savedUsername = SharedPreferencesUtility.getStringPref(mSharedPref, context.getString(R.string.user_preferences_username), "");
                    String savedRefreshToken = SharedPreferencesUtility.getStringPref(encSharedPref, "refreshtoken", "");
                    params.put("client_id", savedClientId);
                    params.put("client_secret", savedClientSecret);
                    params.put("refresh_token", savedRefreshToken);
                    params.put("username", savedUsername);
                    Log.debug("User", "refresh token task params: " + params.keySet());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        VolleyUtility.postRequest(context, url, params, success, failure, optionalTask);
    }

    public void getLicenseTask(String password, String accessToken, String refreshToken, Activity la, boolean isSSO,
                               boolean isFirstLogin) {
        // The license response must be handled first, because saveLicenseTaskInfo sets apiHostname
        // and the client credentials that every later request uses.
        LoginManager.getLicense(la, new VolleyUtility.OnVolleySuccess() {
            @Override
            public void processVolleyResponse(String response, int requestType, Object optionalParams) {
                saveLicenseTaskInfo(response, la);
                try {
                    setLicenseTaskReturn(new JSONObject(response));
                } catch (Exception e) {
                    Log.print(response);
                    e.printStackTrace();
                }
                Log.debug("User", "continueWithAccessTokenRequest*** : " + (accessToken != null));
                Log.debug("User", "continueWithAccessTokenRequest*** : " + (refreshToken != null));
                Log.debug("User", "continueWithAccessTokenRequest*** : ");
                // A first login goes straight to the password grant and passes false for isSSO;
                // any other login first tries the tokens it was given.
                if (isFirstLogin) {
                    Log.debug("User", "continueWithAccessTokenRequest*** : ");
                    continueWithAccessTokenRequest(la, false);
                } else {
                    tryToGetSubscribersWithCurrentTokens(la, isSSO, accessToken, refreshToken, password);
                }
            }
        }, new VolleyUtility.OnVolleyFailure() {
            @Override
            public void processVolleyFailure(VolleyError error, int requestType, Object optionalParams) {
                // Logged before the null check, so a null error prints as "null".
                Log.d("Volley processVolleyFailure Error getLicenseTask", error + "optionalParams " + optionalParams + ":::" + requestType);
                if (error != null) {
                    if (error.networkResponse != null && error.networkResponse.headers != null) {
                        Log.d("Volley Error getLicenseTask", error.getMessage() + " " + error.networkResponse.headers);
                    } else if (error.getMessage() != null) {
                        Log.d("Volley error getLicenseTask", error.getMessage());
                    }
                    try {
                        if (LoginActivity.isActive()) {
                            LoginActivity.activeInstance.showLoginError(isSSO, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new VolleyUtility.OnVolleyNetworkResponse() {
            @Override
            public void processVolleyNetworkResponse(NetworkResponse response, int requestType, Object optionalParams) {
                if (response != null) {
                    Map<String, String> headers = response.headers;
                    Log.debug("User", "getLicenseTask response code: " + response.statusCode + ", headers: "
                            + (headers != null ? headers.toString() : "null headers"));
                }
            }
        });
    }

    public void setLicenseTaskReturn(JSONObject licenseResponse) {
        try {
            // The client ID and secret are persisted only when both are present, for later use by
            // tryToRefreshTokens; the application context is used, so no activity is needed.
            JSONObject server = licenseResponse.getJSONObject("server");
            String savedClientId = null;
            String savedClientSecret = null;
            if (server.has("client_id")) {
                savedClientId = server.getString("client_id");
            }
            if (server.has("client_secret")) {
                savedClientSecret = server.getString("client_secret");
            }
            SharedPreferences mSharedPref = MyApp.instance.getApplicationContext().getSharedPreferences(
                    MyApp.instance.getApplicationContext().getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
            if (mSharedPref != null && savedClientId != null && savedClientSecret != null) {
                SharedPreferences.Editor editor = mSharedPref.edit();
                editor.putString(MyApp.instance.getApplicationContext().getString(R.string.user_preferences_client_id), savedClientId);
                editor.putString(MyApp.instance.getApplicationContext().getString(R.string.user_preferences_client_secret), savedClientSecret);
                editor.apply();
                Log.debug("User", "SharedPrefs -- ID: " + savedClientId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getSmsNumbers(Context context, boolean isSSO, boolean isLogin) {
        Log.debug("User","API called getSmsNumbers isSso" + isSSO);
        // Reads the SMS numbers assigned to this extension. On success it caches the raw JSON,
        // rebuilds SMSNumber.smsNumbers, reconciles the saved default number and, for a login,
        // continues to the device step.
        String url = user.apiHostname;
        VolleyUtility.OnVolleySuccess success = new VolleyUtility.OnVolleySuccess() {
            @Override
            public void processVolleyResponse(String response, int requestType, Object optionalParams) {
                Log.debug("User","API response getSmsNumbers response::"+response);
                Log.debug("User","API response getSmsNumbers requestType ::"+requestType);
                Log.debug("User","API response getSmsNumbers optionalParams ::"+optionalParams);
                if (response != null && context != null) {
                    android.util.Log.d("SharedPreferencesUtility", "saveUiConfigsToEncryptedSharedPreferences: smsnumbers save: ".concat(response));
                    // Stored in the encrypted preferences and also kept in
                    // SharedPreferencesUtility.cachedSmsNumbers.
                    SharedPreferences.Editor editor = SharedPreferencesUtility.getEncryptedPreferences(context).edit();
                    editor.putString("sms_numbers", response);
                    editor.apply();
                    try {
                        SharedPreferencesUtility.cachedSmsNumbers = response;
                        Log.debug("SharedPreferencesUtility", "Saved UIConfigs to cache and to encrypted shared preferences");
                    } catch (Exception e) {
                        Log.d("SharedPreferencesUtility", "Cannot parse UIConfigs:");
                        e.printStackTrace();
                    }
                }
                saveUserSmsNumbersInfo(response);
                SharedPreferences mSharedPref = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
                String smsnumber = SharedPreferencesUtility.getStringPref(mSharedPref, "Default SMS Number", null);
                int position = SharedPreferencesUtility.getIntPref(mSharedPref, "Saved SMS Number");
                // With no saved number, the saved index is used if still in range and otherwise
                // reset to 0. A saved number is looked up by value; when it is found, its index is
                // stored (the last match if repeated), and when it is missing, the first number
                // becomes the default.
                if (!SMSNumber.smsNumbers.isEmpty()) {
                    if (smsnumber == null) {
                        if (position >= SMSNumber.smsNumbers.size()) {
                            mSharedPref.edit().putInt("Saved SMS Number", 0).apply();
                            mSharedPref.edit().putString("Default SMS Number", SMSNumber.smsNumbers.get(0).getNumber()).apply();
                        }
                        else
                            mSharedPref.edit().putString("Default SMS Number", SMSNumber.smsNumbers.get(position).getNumber()).apply();
                    }
                    else {
                        boolean pos_not_found = true;
                        for (int i = 0; i < SMSNumber.smsNumbers.size(); i++) {
                            if (SMSNumber.smsNumbers.get(i).getNumber().equals(smsnumber)) {
                                mSharedPref.edit().putInt("Saved SMS Number", i).apply();
                                pos_not_found = false;
                            }
                        }
                        if (pos_not_found) {
                            mSharedPref.edit().putInt("Saved SMS Number", 0).apply();
                            mSharedPref.edit().putString("Default SMS Number", SMSNumber.smsNumbers.get(0).getNumber()).apply();
                        }
                    }
                }
                if(isLogin) {
                    finishRemainingLoginTasks(context, isSSO);
                }
            }
        };
        VolleyUtility.OnVolleyFailure failure = new VolleyUtility.OnVolleyFailure() {
            @Override
            public void processVolleyFailure(VolleyError error, int requestType, Object optionalParams) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.headers != null) {
                            Log.d("Volley Error getSmsNumbersTask", error.getMessage() + " " + error.networkResponse.headers);
                        } else if (error.getMessage() != null) {
                            Log.d("Volley error getSmsNumbersTask", error.getMessage());
                        }
                        // A failure that carries an HTTP response still continues the login to the
                        // device step.
                        finishRemainingLoginTasks(context, isSSO);
                    }
                }
            }
        };
        VolleyUtility.OnVolleyNetworkResponse optionalTask = new VolleyUtility.OnVolleyNetworkResponse() {
            @Override
            public void processVolleyNetworkResponse(NetworkResponse response, int requestType, Object optionalParams) {

            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "smsnumber");
        params.put("action", "read");
        params.put("domain", getDomain());
        params.put("dest",getExtension());
        params.put("format", "json");

        VolleyUtility.postRequest(context, url, params, success, failure, optionalTask);

    }
    public void saveUserSmsNumbersInfo(String response) {
        try {
            // The list is cleared first, so a failed parse leaves only the entries read before the
            // failure.
            SMSNumber.smsNumbers.clear();
            JSONArray uiSmsNumberJsonArray = new JSONArray(response);
            for (int j = 0; j < uiSmsNumberJsonArray.length(); j++) {
                JSONObject smsNumberObj = (JSONObject) uiSmsNumberJsonArray.get(j);
                // The MMS flag is true when either mmsCapable or groupMMSCapable is the string
                // "true"; the group flag looks at groupMMSCapable alone.
                SMSNumber smsNumber = new SMSNumber(
                        smsNumberObj.getString("number"),
                        smsNumberObj.getString("application"),
                        smsNumberObj.getString("domain"),
                        smsNumberObj.getString("dest"),
                        smsNumberObj.getString("carrier"),
                        (
                                smsNumberObj.has("mmsCapable")
                                        && smsNumberObj.getString("mmsCapable").equals("true")
                        )
                                ||
                (smsNumberObj.has("groupMMSCapable")
                        && smsNumberObj.getString("groupMMSCapable").equals("true")
                ),
                        smsNumberObj.has("groupMMSCapable")
                                && smsNumberObj.getString("groupMMSCapable").equals("true")
                );
                SMSNumber.smsNumbers.add(smsNumber);
                Log.debug("SMS Number Obj", smsNumberObj.toString());
                    // getBoolean accepts a JSON boolean or the strings true and false;
                    // enabledMMSNumbers is not cleared here, and the contains check stops an equal
                    // entry from being added twice.
                    if (smsNumberObj.has("mmsCapable") && smsNumberObj.getBoolean("mmsCapable")) {
                        if (!SMSNumber.enabledMMSNumbers.contains(smsNumber)) {
                            SMSNumber.enabledMMSNumbers.add(smsNumber);
                        }
                    }
            }
        } catch (Exception e) {
            Log.d(TAG, "General exception in " + "GetUIConfigsTask" + e.getMessage());
        }

    }

    private void getSubscribers(Context context, boolean isSSO) {
        // Used after a fresh token is saved; success continues with saveSubscriberInfo.
        LoginManager.fetchSubscribers(context, user.apiHostname,
                new VolleyUtility.OnVolleySuccess() {
                    @Override
                    public void processVolleyResponse(String response, int requestType, Object optionalParams) {
                        saveSubscriberInfo(context, response, isSSO);
                    }
                }, new VolleyUtility.OnVolleyFailure() {
                    @Override
                    public void processVolleyFailure(VolleyError error, int requestType, Object optionalParams) {
                        // The login error is shown only when the failure carries an HTTP response.
                        if (error != null && error.networkResponse != null) {
                            if (error.networkResponse.headers != null) {
                                Log.d("Volley Error getSubscriber", error.getMessage() + " " + error.networkResponse.headers);
                            } else if (error.getMessage() != null) {
                                Log.d("Volley error getSubscriber", error.getMessage());
                            }
                            try {
                                if (LoginActivity.isActive()) {
                                    LoginActivity.activeInstance.showLoginError(isSSO, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new VolleyUtility.OnVolleyNetworkResponse() {
                    @Override
                    public void processVolleyNetworkResponse(NetworkResponse response, int requestType, Object optionalParams) {
                    }
                });
    }

    private void getUiConfigs(Context context, boolean isSSO) {
        LoginManager.fetchUiConfigs(context, user.apiHostname, new VolleyUtility.OnVolleySuccess() {
            @Override
            public void processVolleyResponse(String response, int requestType, Object optionalParams) {
                // The configs are saved before the gate below, so the MOBILE_ANDROID_ENABLED check
                // reads the new values; when it is off, the login stops with an error instead of
                // fetching SMS numbers.
                saveUiConfigInfo(response, isSSO, context);
                Log.debug(TAG,"sms  is UI_CONFIG_ANDROID_ENABLED:: "+checkBoolUIConfig("MOBILE_ANDROID_ENABLED",true,context));
                if (checkBoolUIConfig("MOBILE_ANDROID_ENABLED",true,context)) {
                    Log.debug(TAG,"call getSmsNumbers API ");
                    getSmsNumbers(context, isSSO, true);
                } else if (LoginActivity.isActive()) {
                    LoginActivity.activeInstance.showLoginError(isSSO, false);
                }
            }
        }, new VolleyUtility.OnVolleyFailure() {
            @Override
            public void processVolleyFailure(VolleyError error, int requestType, Object optionalParams) {
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.headers != null) {
                        Log.d("Volley Error getUiConfigs", error.getMessage() + " " + error.networkResponse.headers);
                    } else if (error.getMessage() != null) {
                        Log.d("Volley error getUiConfigs", error.getMessage());
                    }
                    try {
                        if (LoginActivity.isActive()) {
                            LoginActivity.activeInstance.showLoginError(isSSO, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new VolleyUtility.OnVolleyNetworkResponse() {
            @Override
            public void processVolleyNetworkResponse(NetworkResponse response, int requestType, Object optionalParams) {
            }
        });
    }

    public static void getUiConfigs(Context context, VolleyUtility.OnVolleySuccess success) {
        // Fetches the configs for a caller that handles success itself; nothing is saved here, and
        // failures are only logged.
        LoginManager.fetchUiConfigs(context, user.apiHostname, success, new VolleyUtility.OnVolleyFailure() {
            @Override
            public void processVolleyFailure(VolleyError error, int requestType, Object optionalParams) {
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.headers != null) {
                        Log.d("Volley Error getUiConfigs", error.getMessage() + " " + error.networkResponse.headers);
                        return;
                    }
                    if (error.getMessage() != null) {
                        Log.d("Volley error getUiConfigs", error.getMessage());
                    }
                }
            }
        }, new VolleyUtility.OnVolleyNetworkResponse() {
            @Override
            public void processVolleyNetworkResponse(NetworkResponse response, int requestType, Object optionalParams) {
            }
        });
    }

    public boolean isInSupportedCarrierList(SMSNumber smsNumber){
        // An empty list gives false; otherwise the carrier is lower-cased to match the lower-cased
        // entries.
        if(this.supportedMmsCarriers.isEmpty()){
            return false;
        }
        else{
            return this.supportedMmsCarriers.contains(smsNumber.getCarrier().toLowerCase());
        }
    }

    public int getMajorApiVersion() {
        // Takes the text between the first space and the first '.': "x 44.1" gives "44" and so 44.
        // Text before the dot that is not a number makes parseInt throw.
        if ("".equals(apiVersion)) {
            return 0;
        }
        String major = apiVersion.substring(apiVersion.indexOf(' ') + 1, apiVersion.indexOf('.'));

        Log.debug("Major API Version", major);

        return Integer.parseInt(major);
    }

    public boolean iFrameEnabled(){
        // Both the URL and the name must be non-empty; the icon is not required.
        if(User.user.iFrameUrl != null && !User.user.iFrameUrl.equals("") && User.user.iFrameName != null && !User.user.iFrameName.equals("")){
            return true;
        }
        else
            return false;
    }

    public void setTimezoneID(String timezoneID) {
        this.timezoneID = timezoneID;
    }

    /**
     * Set only from the subscriber's time_zone or through setTimezoneID; null means the device's
     * default zone.
     */
    @Expose private String timezoneID;

    /**
     * The value checkUIConfig returns for an unrecognised PORTAL_LEGACY_WINDOW_BEHAVIOR.
     */
    public static final String FORCE_RESET_WHEN_WINDOW_CLOSES = "force_reset";
    public static final String PORTAL_LEGACY_WINDOW_BEHAVIOR = "PORTAL_LEGACY_WINDOW_BEHAVIOR";
    /**
     * Combined with a 1-based position by saveCustomStatuses, giving "cust1", "cust2" and so on.
     */
    public static final String CUSTOM_STATUS_PREFIX = "cust";
}
