/*
 * Wraps one SIP core that the whole process shares and that is built on first demand. The
 * constructor creates it from a config file in the app's files directory, adds a call-state
 * listener, rebuilds the account saved at login and then starts the core. Static getters hand the
 * core to the service, the launcher and the call screens. The listener shows the incoming-call
 * notification once per ringing call, and the static announced set is what stops a second
 * announcement. When an announced call ends, the listener forgets it and cancels its notification.
 * Registration of the default account is switched on and off by replacing its params.
 */
package org.linphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.MyApp;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.utilities.HashUtility;
import com.lanralin.snapmobileandroid.utilities.NotificationUtility;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.linphone.call.CallActivity;
import org.linphone.call.CallManager;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.TransportType;
import org.linphone.utils.LinphoneUtils;

/**
 * Owns the one SIP core of the process. It is built by the service, the launcher or a call push; on
 * a logged-in device it rebuilds the SIP account saved at login (the encrypted "linphone_*" settings).
 * It places outgoing calls and announces incoming ones.
 */
public class LinphoneManager {
    /**
     * Set once by createAndStart and never reset here, so every later caller gets the same core.
     */
    private static LinphoneManager instance;

    /**
     * The application context, or null; used for the notification, the preferences, the outgoing
     * call screen and the audio manager.
     */
    public final Context context;
    public final Core core;
    /** The same core as {@link #core}. */
    public final Core p;
    /**
     * While true, a fresh outgoing call does not open another outgoing screen.
     */
    private boolean outgoingCallActive;
    /** Call ids and numbers of the ringing incoming calls announced from here. */
    private static final Set<String> announced = Collections.synchronizedSet(new HashSet<>());

    private LinphoneManager(Context context) {
        this.context = context;
        // Without a context, the core is built with no config file.
        String config = context == null ? null : context.getFilesDir().getAbsolutePath() + "/.linphonerc";
        core = p = Factory.instance().createCore(config, null, context);
        // The SIP core's debug log as last switched in the debug popup.
        LinphoneUtils.setDebugMode(core.getConfig().getBool("app", "debug", false));
        core.addListener(new CoreListenerStub() {
            @Override
            public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
                // Number and call id are read for every state because both branches key on them.
                String number = call.getRemoteAddress().getUsername(), callId = call.getCallLog().getCallId();
                // The call screen may be closed when the last call ends, so the recording flag is reset here too.
                if (lc.getCallsNb() == 0) CallActivity.isRecording = false;
                if (state == Call.State.End || state == Call.State.Error || state == Call.State.Released) {
                    // Calls never announced from here are ignored. Removing the id first makes a
                    // repeat a no-op: for example, End then Released cancels the notification only
                    // once.
                    if (!announced.remove(callId)) return;
                    announced.remove(number);
                    MyConnection.notificationCallIds.remove(callId);
                    // The notification is cancelled by the hash of the call id.
                    NotificationManagerCompat.from(getContext()).cancel(HashUtility.computeStringHash(callId));
                } else if (state == Call.State.IncomingReceived && !wasAnnounced(number, callId)) {
                    announced.add(callId);
                    announced.add(number);
                    NotificationUtility.onShowIncomingCallUi(getContext(), number, LinphoneUtils.getDisplayName(call.getRemoteAddress()), callId);
                }
            }
        });
        // The account is restored before start, so the core starts with it already in place.
        restoreAccount();
        core.start();
    }

    /** Builds and starts the core once; later calls do nothing. */
    public static synchronized void createAndStart(Context context, boolean isPush) {
        // The application context is kept rather than the passed activity or service, so the core
        // does not hold on to a screen that has closed.
        if (instance == null) instance = new LinphoneManager(context == null ? null : context.getApplicationContext());
    }

    public static synchronized LinphoneManager getInstance() {
        // Builds the core on demand from MyApp.instance. The result is null only when there is
        // neither a built core nor an app instance.
        if (instance == null && MyApp.instance != null) createAndStart(MyApp.instance, false);
        return instance;
    }

    public static Core getCore() {
        // Never builds a core, unlike getInstance, so it returns null before the first build.
        LinphoneManager m = instance;
        return m == null ? null : m.core;
    }

    public static Core getCoreIfAvailable() {
        return getCore();
    }

    public static Core getCoreOrNull() {
        return getCore();
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    public static Context getContext() {
        // Falls back to MyApp.instance when the manager is missing or was built without a context.
        return instance != null && instance.context != null ? instance.context : MyApp.instance;
    }

    /** Whether a ringing incoming call with this number or call id was already announced to the user from here. */
    public static boolean wasAnnounced(String number, String callId) {
        // && binds tighter than ||, so this means (number known and announced) or (id known and
        // announced); null values never match.
        return number != null && announced.contains(number) || callId != null && announced.contains(callId);
    }

    /**
     * The default account stops registering when the app leaves a pushed call in the background
     * ({@link LinphoneService#unregisterFromLinphone}); it goes online again when a call screen is back.
     */
    public static boolean shouldChangeStatusToOnline() {
        Core c = getCore();
        // True only when a default account exists and its registration is switched off.
        return c != null && c.getDefaultAccount() != null && !c.getDefaultAccount().getParams().isRegisterEnabled();
    }

    public void changeStatusToOnline() {
        setRegistering(core, true);
    }

    static void setRegistering(Core c, boolean on) {
        // Without a core or a default account, nothing changes. Otherwise a clone of the params is
        // changed and set back on the account.
        Account account = c == null ? null : c.getDefaultAccount();
        if (account == null) return;
        AccountParams params = account.getParams().clone();
        params.setRegisterEnabled(on);
        account.setParams(params);
    }

    /** Calls a number, user name or SIP address; a fresh call (no call screen up yet) opens the outgoing call screen. */
    public void newOutgoingCall(String to, String displayName, boolean freshCall) {
        // interpretUrl turns the text into a SIP address; null means it could not, and nothing is
        // called or opened.
        Address address = core.interpretUrl(to);
        if (address == null) {
            Log.debug("LinphoneManager", "Not a callable address: " + to);
            return;
        }
        address.setDisplayName(displayName);
        placeCall(address);
        // The screen is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        if (freshCall && !outgoingCallActive && context != null) {
            context.startActivity(new Intent(context, CallOutgoingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void startCall(String to, String displayName, boolean freshCall) {
        newOutgoingCall(to, displayName, freshCall);
    }

    /** Calls an address (audio, ZRTP, low bandwidth on slow networks). */
    public void placeCall(Address address) {
        // Low bandwidth is asked for exactly when isHighBandwidthConnection returns false.
        if (address != null) CallManager.placeCall(address, false, !LinphoneUtils.isHighBandwidthConnection(context), true);
    }

    /** Ends a call, ringing or not. */
    public void terminateCall(Call call) {
        if (call != null) call.terminate();
    }

    /** Turns the loudspeaker on or off. */
    public void enableSpeaker(boolean speakerOn) {
        AudioManager audio = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) audio.setSpeakerphoneOn(speakerOn);
    }

    /** Video plays on the loudspeaker. */
    public void prepareVideoCall() {
        enableSpeaker(true);
    }

    public void setOutgoingCallActive(boolean active) {
        outgoingCallActive = active;
    }

    /** Rebuilds, on a logged-in device, the SIP account that the login saved. */
    private void restoreAccount() {
        // Returns early when the core already has an account, such as one loaded from the config
        // file, so the saved account is never added twice.
        if (context == null || core.getAccountList().length > 0) return;
        try {
            // The logged-in flag lives in the plain user preferences, while the SIP credentials
            // live in the encrypted ones.
            if (!context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE).getBoolean("loggedin", false)) return;
            SharedPreferences enc = SharedPreferencesUtility.getEncryptedPreferences(context);
            String user = enc.getString("linphone_username", null), domain = enc.getString("linphone_domain", null);
            if (user == null || domain == null) return;
            String transportJson = enc.getString("linphone_transport", null);
            // The transport is stored as the Gson JSON of the enum; when none is saved, TCP is
            // used.
            TransportType transport = transportJson == null ? TransportType.Tcp : new Gson().fromJson(transportJson, TransportType.class);
            String srv = enc.getString("linphone_srv", null), port = enc.getString("linphone_port", null);
            // The credentials are added before the account is created, so they are in the core
            // when registration starts.
            core.addAuthInfo(Factory.instance().createAuthInfo(user, enc.getString("linphone_user_id", null), enc.getString("linphone_password", null), null, null, domain, null));
            AccountParams params = core.createAccountParams();
            Address identity = Factory.instance().createAddress("sip:" + user + "@" + domain);
            if (identity != null) {
                identity.setDisplayName(enc.getString("linphone_display_name", null));
                params.setIdentityAddress(identity);
            }
            boolean hasPort = port != null && !port.isEmpty();
            // The server route is built from the saved server, port and transport. For example,
            // srv "sip.example", port "5061" and Tls give <sip:sip.example:5061;transport=tls>;
            // with no port, the ":port" part is left out.
            Address route = Factory.instance().createAddress("<sip:" + srv + (hasPort ? ":" + port : "") + ";transport=" + transport.name().toLowerCase() + ">");
            if (route != null) route.setTransport(transport);
            params.setServerAddress(route);
            // DNS search is on when no port is saved, or when linphone_using_config is set.
            core.setDnsSearchEnabled(!hasPort || enc.getBoolean("linphone_using_config", false));
            params.setPushNotificationAllowed(false);
            params.setRegisterEnabled(true);
            Account account = core.createAccount(params);
            core.addAccount(account);
            // The restored account becomes the default, which setRegistering and
            // shouldChangeStatusToOnline act on.
            core.setDefaultAccount(account);
        } catch (Exception ex) {
            Log.debug("LinphoneManager", "Saved SIP account not restored: " + ex);
        }
    }
}
