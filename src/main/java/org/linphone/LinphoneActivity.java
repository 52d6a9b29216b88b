/*
 * Runs the signed-in main screen. onCreate wires the toolbar, drawer and navigation host, starts
 * the view-model observers, refreshes the JWT, opens the portal socket and registers a
 * connectivity receiver, then handles the launching intent once creation has finished. Between
 * onResume and onPause a Linphone core listener keeps the back-to-call button and the registration
 * light current. Other screens reach this one through the static instance to open chats, the
 * dialer or calls, to hide or show the app bar and tab bar, and to subscribe to socket channels,
 * whose events onSocketEvent passes on to view models and to the fragments on screen. The static
 * fields outlive the screen and are shared with those screens; logout ends the session here and
 * hands the remaining work to a background task followed by a UI-thread task.
 */
package org.linphone;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.fragments.ContactCenterFragment;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueDetailsFragment;
import com.lanralin.snapmobileandroid.contactCenter.helpers.QueueCallersWaitingHelper;
import com.lanralin.snapmobileandroid.contactCenter.models.QueueCallerWaiting;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.drawer.AboutFragment;
import com.lanralin.snapmobileandroid.fragments.drawer.AnsweringRuleFragment;
import com.lanralin.snapmobileandroid.fragments.drawer.EditUserProfileFragment;
import com.lanralin.snapmobileandroid.fragments.drawer.GreetingsFragment;
import com.lanralin.snapmobileandroid.fragments.drawer.IFrameFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ContactFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.MultifactorAuth;
import com.lanralin.snapmobileandroid.helpers.VoicemailHelper;
import com.lanralin.snapmobileandroid.iotumVideo.viewModels.IOTUMVideoViewModel;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationsList;
import com.lanralin.snapmobileandroid.objects.UIToggleTriggers;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.services.NetworkChangeReceiver;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;
import com.lanralin.snapmobileandroid.viewModels.ContactFragmentViewModel;
import com.lanralin.snapmobileandroid.viewModels.JWTViewModel;
import com.lanralin.snapmobileandroid.viewModels.PresenceAvailabilityViewModel;

import org.json.JSONObject;
import org.linphone.call.CallActivity;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.fragments.FragmentsAvailable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bridge.CallbackAdapter;
import app.linphone.callbacks.LinphoneActivityTask;
import app.linphone.callbacks.LiveDataObserver;
import app.linphone.callbacks.SocketConnectListener;
import app.ui.handlers.FragmentClickListener;
import contacts.ContactStateObserver;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The main screen after login: a toolbar (tab filter spinner, registration light, contact center
 * agent status chip), the network banner, a drawer (profile, greetings, answering rules, custom
 * web page, about, logout) and the navigation host whose start screen is the tab pager
 * (TabFragment). It also owns the portal socket, the shared background executor and the entry
 * points other screens use to open a chat, the dialer or a call.
 */
public class LinphoneActivity extends AppCompatActivity {
    public static final String TAG = "LinphoneActivity";
    /**
     * Set in onCreate and again in onResume. onDestroy clears it only while it still points at
     * this screen, so a newer screen created before an older one is destroyed keeps its reference.
     * Callers must allow for null between screens (see isInstantiated).
     */
    public static LinphoneActivity instance;
    /** Background work (network, Room writes); usable before this screen exists. */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Both names point at the same cached pool as executor, so work submitted under any of the
     * three names shares one set of threads. A cached pool starts threads on demand and reuses
     * idle ones.
     */
    public static final ExecutorService executorService = executor, backgroundExecutor = executor;
    /** Number handed over by a dial intent; the dialer reads and clears it. */
    public static String interceptedNumber;
    /** This device's own phone number, for the cell-callback call type. */
    public static String simPhoneNumber;
    /** Set while the network is lost, so the restore handling runs once. */
    public static boolean networkLost, incomingCallShown;
    /** All contacts stored in the contact database, kept in step by a ContactStateObserver. */
    public static final ArrayList allDBContacts = new ArrayList();

    /**
     * onCreate sets this to the video view model's fetchVideo. Callers can then start a
     * meeting-room fetch without holding the view model; results arrive through the videoResult
     * observer registered there.
     */
    public interface MeetingRoomFetcher { void fetch(); }

    public Toolbar toolbar;
    public View networkBanner, statusIcon;
    /** Keeps the dialer from calling the intercepted number by itself. */
    public boolean autoCallBlocked;
    /** True while the new-chat sheet is open; the options menu is hidden meanwhile. */
    public boolean newChatOpen;
    /**
     * Number of the conversation last opened through openChat; each open overwrites it, and
     * nothing here clears it.
     */
    public String chatNumber;
    /**
     * Nothing in this class assigns it; while it is null, toggleBackToCall does nothing.
     */
    public UIToggleTriggers uiToggleTriggers;
    /**
     * Stays null unless connectSocket finds a socket hostname; subscribe returns early while it is
     * null.
     */
    public Socket socket;
    public boolean socketSubscribed;
    public MeetingRoomFetcher meetingRoomFetcher;
    private DrawerLayout drawer;
    /**
     * Array resource currently loaded into the nav spinner's adapter. It is 0 until showNavSpinner
     * first loads one, and it lets showNavSpinner skip rebuilding the adapter when the same list
     * comes back.
     */
    private int spinnerEntries;
    private NavController navController;
    private final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * Channels that already have an event handler. A repeated subscribe sends the request again
     * but does not add a second handler, so each event is handled once.
     */
    private final HashSet<String> socketChannels = new HashSet<>();
    /**
     * Latest presence per user from the contacts channel and chat status per user from the ucchat
     * channel. Observers receive copies, so later changes to these maps never reach a value they
     * already hold.
     */
    private final HashMap<String, String> presence = new HashMap<>(), chatStatus = new HashMap<>();
    /**
     * Added in onResume and removed in onPause. Any call state change refreshes the back-to-call
     * button, and any registration change refreshes the status light.
     */
    private final CoreListenerStub coreListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            toggleBackToCall();
        }

        @Override
        public void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message) {
            refreshStatusBar();
        }
    };

    /**
     * True from onCreate until onDestroy of the screen that instance points at.
     */
    public static boolean isInstantiated() {
        return instance != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated, so code that runs during creation can already reach
        // this screen through instance.
        instance = this;
        setContentView(R.layout.activity_linphone);
        toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        networkBanner = findViewById(R.id.network_banner);
        networkBanner.setOnClickListener(new FragmentClickListener(this, 3));
        statusIcon = findViewById(R.id.status_led);
        // handleIntent, openChat, openDialer and refreshToolbar all use navController, so it must
        // be set before any of them runs. The destination listener recomputes the toolbar on every
        // screen change.
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        navController.addOnDestinationChangedListener((c, d, a) -> refreshToolbar());
        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(item -> {
            // The drawer is closed before the selection goes to onDrawerItem; returning true tells
            // NavigationView that the item was handled.
            drawer.closeDrawers();
            onDrawerItem(item.getItemId());
            return true;
        });
        // Reads User.user directly for the drawer header and the custom-page entry, so the user
        // must already be loaded.
        refreshNavigation();

        // getLine1Number is only read when READ_PHONE_STATE is granted. Any exception is logged
        // and leaves simPhoneNumber unchanged, and the call itself may return null.
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                simPhoneNumber = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The observer is tied to this screen's lifecycle, so contact updates stop reaching it
        // once the screen is destroyed.
        new ViewModelProvider(this).get(ContactFragmentViewModel.class).contactsLiveData.observe(this, new ContactStateObserver(3));
        IOTUMVideoViewModel videoViewModel = new ViewModelProvider(this).get(IOTUMVideoViewModel.class);
        videoViewModel.videoResult.observe(this, new LiveDataObserver(this, 0));
        // A method reference to this screen's own view model, valid for as long as this screen
        // lives.
        meetingRoomFetcher = videoViewModel::fetchVideo;
        // Runs alongside connectSocket; nothing here waits for the refresh to finish.
        ApiManager.refreshJwtToken(this, new CallbackAdapter(this, 0));
        connectSocket();
        // CONNECTIVITY_ACTION broadcasts reach networkReceiver until onDestroy unregisters it.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Only on a fresh start: a screen recreated from saved state would otherwise replay the
        // dial or chat intent. Posting moves the handling to a later main-thread message, after
        // onCreate has returned and navigation is set up.
        if (savedInstanceState == null) getWindow().getDecorView().post(() -> handleIntent(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so the static reference points at the screen in the foreground.
        instance = this;
        // The core may not exist yet. In that case no listener is added, and the light and the
        // button show whatever refreshStatusBar and toggleBackToCall find.
        Core core = LinphoneManager.getCoreIfAvailable();
        if (core != null) core.addListener(coreListener);
        refreshStatusBar();
        toggleBackToCall();
    }

    @Override
    protected void onPause() {
        // Removed on the same kind of lookup as in onResume; if the core appeared in between,
        // remove is simply not called.
        Core core = LinphoneManager.getCoreIfAvailable();
        if (core != null) core.removeListener(coreListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver was never registered, for example when
        // onCreate stopped before registering it; the exception is only logged so that teardown
        // continues.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the portal socket together with the screen that owns it.
        if (socket != null) socket.disconnect();
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a closed drawer lets back reach the navigation
        // host or finish the screen.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawers();
        else super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every item is hidden while the new-chat sheet is open. resetNewChat calls
        // invalidateOptionsMenu, which runs this again and shows the items.
        for (int i = 0; i < menu.size(); i++) menu.getItem(i).setVisible(!newChatOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    /** Dial intents (NumberToDial), chats opened from a call and chat notifications. */
    private void handleIntent(Intent intent) {
        // An intent may carry several of these extras, and each one present acts in order, so a
        // dial and a chat in the same intent leave the chat on top. NumberToDial tel:+15551234
        // becomes interceptedNumber +15551234 through getSchemeSpecificPart, and a plain 101 stays
        // 101. Unlike openDialer, this sets autoCallBlocked to false.
        if (intent == null) return;
        String number = intent.getStringExtra("NumberToDial");
        if (number != null) {
            interceptedNumber = Uri.parse(number).getSchemeSpecificPart();
            autoCallBlocked = false;
            navController.navigate(R.id.dialerFragment);
        }
        number = intent.getStringExtra("display_chat_from_call");
        if (number != null) openChat(number, null, null, "");
        // Chat notifications need both starting_screen chat_tab and a session_id. Participants a,b
        // become the list [a, b]; when participants is absent, the list stays null.
        if ("chat_tab".equals(intent.getStringExtra("starting_screen")) && intent.getStringExtra("session_id") != null) {
            String participants = intent.getStringExtra("participants");
            openChat(intent.getStringExtra("number"), participants == null ? null : new ArrayList<>(Arrays.asList(participants.split(","))),
                    intent.getStringExtra("session_id"), intent.getStringExtra("smsani"), intent.getStringExtra("session_name"));
        }
    }

    public NavController getNavController() {
        return navController;
    }

    // ------------------------------------------------------------------ messages and calls

    /** Shows a snackbar; length is a Snackbar length (0 long, -1 short). */
    public void showSnackbar(int length, String text) {
        Snackbar.make(findViewById(R.id.main_coordinator), text, length).show();
    }

    public void showMessage(int length, String text) {
        showSnackbar(length, text);
    }

    public void callNumber(String number) {
        // Null or empty numbers are ignored; the number is passed both as the address and as the
        // display name.
        if (number != null && !number.isEmpty()) LinphoneManager.getInstance().newOutgoingCall(number, number, false);
    }

    /** Opens the dialer with the number filled in, without calling it. */
    public void openDialer(String number) {
        // The dialer reads interceptedNumber. autoCallBlocked set to true leaves the number in the
        // field without placing the call.
        interceptedNumber = number;
        autoCallBlocked = true;
        navController.navigate(R.id.dialerFragment);
    }

    public void hangUp() {
        Core core = LinphoneManager.getCoreIfAvailable();
        if (core == null) return;
        // Ends the current call if there is one; otherwise every call the core holds, such as a
        // held or ringing one, is terminated. The button is then refreshed at once instead of
        // waiting for the listener.
        Call call = core.getCurrentCall();
        if (call != null) call.terminate();
        else core.terminateAllCalls();
        toggleBackToCall();
    }

    public void goToActiveCall() {
        // The GoToCall flag goes to CallActivity with the intent.
        startActivity(new Intent(this, CallActivity.class).putExtra("GoToCall", true));
    }

    public void onCallTransferred() {
        toggleBackToCall();
        // -1 is Snackbar's short length.
        showSnackbar(-1, getString(R.string.call_transferred));
    }

    /** A ringing call was ended from the media notification. */
    public void onIncomingCallEnded() {
        toggleBackToCall();
        refreshStatusBar();
    }

    private void toggleBackToCall() {
        // The only path from call events to the back-to-call button; it depends on
        // uiToggleTriggers having been set.
        if (uiToggleTriggers != null) uiToggleTriggers.toggleBackToCallButton();
    }

    /** Opens a conversation: number, participants of a group, session id and the SMS number to send from. */
    public void openChat(String number, ArrayList participants, String sessionId, String smsAni) {
        // Uses no group name; the destination receives session_name as null.
        openChat(number, participants, sessionId, smsAni, null);
    }

    /** sessionName: the group's name, for a conversation opened before the chat list holds it (from its notification). */
    public void openChat(String number, ArrayList participants, String sessionId, String smsAni, String sessionName) {
        // Every key is put even when its value is null, so the destination reads a null value just
        // as it would read a missing one. The navigation uses a global action, so this works from
        // whichever screen is current.
        Bundle bundle = new Bundle();
        bundle.putString("session_name", sessionName);
        bundle.putString("number", number);
        bundle.putStringArrayList("participants", participants);
        bundle.putString("id", sessionId);
        bundle.putString("smsani", smsAni);
        chatNumber = number;
        navController.navigate(R.id.globalActiontTochatAndSMSDetailsFragment, bundle);
    }

    public void openChatRoom(String number, ArrayList participants, String sessionId, boolean isSms) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        // For SMS, the sending number is the stored Default SMS Number, falling back to the given
        // default; chats pass the same default instead of a stored number.
        openChat(number, participants, sessionId, isSms ? SharedPreferencesUtility.getString(prefs, "Default SMS Number", "") : "");
    }

    public void displayChat(String number, ArrayList participants, String sessionId, boolean isSms, String smsAni) {
        openChat(number, participants, sessionId, smsAni);
    }

    public void openConversation(String number, String conversationKey, String smsNumber, boolean isSms, int position) {
        // conversationKey becomes the session id; no participants are passed.
        openChat(number, null, conversationKey, smsNumber);
    }

    /** Dialer "add contact": CONTACTS_LIST opens the new-contact form with the typed number. */
    public void changeFragment(FragmentsAvailable fragment, Bundle extras) {
        // Only CONTACTS_LIST is acted on. The SipAddress extra becomes the new contact's number,
        // and with no extras the number is null.
        if (fragment != FragmentsAvailable.CONTACTS_LIST) return;
        Bundle args = new Bundle();
        args.putString("number", extras == null ? null : extras.getString("SipAddress"));
        navController.navigate(R.id.addContactFragment, args);
    }

    public void requestContactsPermission() {
        // Request code 1 is the one onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    /**
     * The answer to requestContactsPermission: once granted, the contacts page reads the device's contacts. On the phone
     * group it loads as on its first start, and the contacts' arrival (DATA) shows them, or a read that finds none its empty text.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because only READ_CONTACTS is requested. A denial, or
        // an empty result when the dialog is dismissed, does nothing, and so does a grant while
        // the contacts page is not alive.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContactFragment.instance != null) {
            // With contactType 4, the page is switched to its loading state before the read
            // starts.
            if (ContactFragment.contactType == 4) ContactFragment.instance.updateState(TabFragment.State.LOADING);
            ContactFragment.instance.retrievePhoneContacts();
        }
    }

    /** The server asks for the second factor again (401 "Invalid Scope"): MFA over this screen. */
    public void reauthenticateMfa() {
        // Client id, secret and login come from the user preferences and default to empty.
        // isGoogle is true only when the stored mfa_vendor is exactly google.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        Bundle bundle = new Bundle();
        bundle.putString("clientID", prefs.getString(getString(R.string.user_preferences_client_id), ""));
        bundle.putString("clientSecret", prefs.getString(getString(R.string.user_preferences_client_secret), ""));
        bundle.putBoolean("isGoogle", "google".equals(prefs.getString("mfa_vendor", "")));
        bundle.putString("accessToken", ApiManager.accessToken);
        bundle.putBoolean("isRefresh", true);
        bundle.putString("user_login", prefs.getString(getString(R.string.user_preferences_username), ""));
        Fragment fragment = new MultifactorAuth();
        fragment.setArguments(bundle);
        // Added over android.R.id.content, above the drawer and toolbar, and put on the back stack
        // so that back removes it again.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack("mfa").commit();
    }

    public void closeGuestLogin() {
        // Back removes the guest login first; the app bar and the tab bar are then shown again.
        getOnBackPressedDispatcher().onBackPressed();
        setChromeVisible(true);
    }

    public void submitLogs() {
        Log.sendLogs(this, "Logs sent from the main screen");
    }

    // ------------------------------------------------------------------ toolbar and chrome

    /** Tab screen: drawer button; any other screen: back arrow. */
    public void refreshToolbar() {
        // The start destination is the tab pager, and a null current destination also counts as
        // home. The chrome is shown on every destination change, so a form that hid it must hide
        // it again after navigating.
        NavDestination destination = navController == null ? null : navController.getCurrentDestination();
        boolean home = destination == null || destination.getId() == navController.getGraph().getStartDestinationId();
        setChromeVisible(true);
        if (home) hideBackButton();
        else showBackButton();
    }

    /** Registration light; hidden while the network is lost. */
    public void refreshStatusBar() {
        if (statusIcon == null) return;
        Core core = LinphoneManager.getCoreIfAvailable();
        Account account = core == null ? null : core.getDefaultAccount();
        // The light is hidden while networkLost is set. It is activated only when a default
        // account exists and is registered Ok, and it is off when there is no core or no account.
        statusIcon.setVisibility(networkLost ? View.GONE : View.VISIBLE);
        statusIcon.setActivated(account != null && account.getState() == RegistrationState.Ok);
    }

    /** Drawer entries follow the user's features; the header shows name and extension. */
    public void refreshNavigation() {
        NavigationView navigationView = findViewById(R.id.navigation_view);
        if (navigationView == null) return;
        Menu menu = navigationView.getMenu();
        // Each entry's visibility is recomputed on every call, so calling this again after the
        // user's features change updates the drawer. The header shows the first and last name
        // separated by a space.
        menu.findItem(R.id.drawer_greetings).setVisible(User.greetingsEnabled(this));
        menu.findItem(R.id.drawer_answering_rules).setVisible(User.answeringRulesEnabled(this));
        menu.findItem(R.id.drawer_iframe).setVisible(User.user.iFrameEnabled()).setTitle(User.user.iFrameName);
        View header = navigationView.getHeaderView(0);
        if (header != null) {
            ((TextView) header.findViewById(R.id.drawer_header_name)).setText(User.user.firstName + " " + User.user.lastName);
            ((TextView) header.findViewById(R.id.drawer_header_extension)).setText(User.getExtension());
        }
    }

    private void onDrawerItem(int id) {
        // Each selection creates a new dialog under its own tag; logout runs directly instead of
        // opening a dialog.
        if (id == R.id.drawer_edit_profile) new EditUserProfileFragment().show(getSupportFragmentManager(), "edit_profile");
        else if (id == R.id.drawer_greetings) new GreetingsFragment().show(getSupportFragmentManager(), "greetings");
        else if (id == R.id.drawer_answering_rules) new AnsweringRuleFragment().show(getSupportFragmentManager(), "answering_rules");
        else if (id == R.id.drawer_iframe) new IFrameFragment().show(getSupportFragmentManager(), "iframe");
        else if (id == R.id.drawer_about) new AboutFragment().show(getSupportFragmentManager(), "about");
        else if (id == R.id.drawer_logout) logout();
    }

    public void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
    }

    public void showBackButton() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        // The back arrow sends back through the dispatcher, so the navigation host pops the
        // current destination.
        toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }

    public void hideBackButton() {
        toolbar.setNavigationIcon(R.drawable.ic_menu_white);
        // On the home screen the menu icon opens the drawer.
        toolbar.setNavigationOnClickListener(v -> openDrawer());
    }

    public void enableToolbarNavigation() {
        showBackButton();
    }

    /** Takes the tab filter spinner off the toolbar. */
    public void disableSmsToolbar() {
        CustomSpinner spinner = findViewById(R.id.nav_spinner);
        if (spinner != null) spinner.setVisibility(View.GONE);
    }

    public void setToolbarTitle(String title) {
        // The spinner and the title share the toolbar, so the spinner is hidden before the title
        // is shown; showNavSpinner reverses both steps.
        disableSmsToolbar();
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    public void setChatTitle(String title) {
        setToolbarTitle(title);
    }

    /** Puts the filter entries of the shown tab into the toolbar spinner (no title meanwhile). */
    public void showNavSpinner() {
        CustomSpinner spinner = findViewById(R.id.nav_spinner);
        // Kind 1 uses the contact list, or its residential variant; kind 2 uses the voicemail list
        // and kind 5 the call-history list. Any other kind gives 0, which hides the spinner.
        // Example: moving from kind 2 to kind 5 rebuilds the adapter, while showing kind 5 again
        // reuses it.
        int kind = TabFragment.currentKind();
        int entries = kind == 1 ? (User.user.isResidential ? R.array.residential_contact_array : R.array.contact_array)
                : kind == 2 ? R.array.voicemail_array : kind == 5 ? R.array.call_history_array : 0;
        if (spinner == null) return;
        if (entries == 0) {
            spinner.setVisibility(View.GONE);
            return;
        }
        // The adapter is replaced only when the array changes, so showing the same tab again keeps
        // the spinner's current adapter and its selection.
        if (entries != spinnerEntries) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, entries, R.layout.spinner_toolbar);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinnerEntries = entries;
        }
        spinner.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void hideAgentStatusChip() {
        View chip = findViewById(R.id.user_agent_status_chip);
        // Absent from some layouts, so a missing chip is skipped.
        if (chip != null) chip.setVisibility(View.GONE);
    }

    /** The new-chat sheet is created or paused: the options menu comes back. */
    public void resetNewChat() {
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, which shows the items now
        // that newChatOpen is false.
        newChatOpen = false;
        invalidateOptionsMenu();
    }

    public void showBottomNavigation() {
        // The tab bar is a static field of TabFragment and is null before the pager exists; calls
        // made then do nothing.
        if (TabFragment.tabLayout != null) TabFragment.tabLayout.setVisibility(View.VISIBLE);
    }

    public void hideBottomNavigation() {
        if (TabFragment.tabLayout != null) TabFragment.tabLayout.setVisibility(View.GONE);
    }

    /** Full-screen forms with their own toolbar hide the app bar and the tab bar. */
    private void setChromeVisible(boolean visible) {
        // Callers pair hide and show: onEditContactOpened with onEditContactPaused, and
        // onMeetingPreviewOpened with onMeetingPreviewClosed.
        findViewById(R.id.main_app_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) showBottomNavigation();
        else hideBottomNavigation();
    }

    public void onEditContactOpened() {
        setChromeVisible(false);
    }

    public void onEditContactPaused() {
        setChromeVisible(true);
    }

    public void addTab() {
        onEditContactOpened();
    }

    public void removeTab() {
        onEditContactPaused();
    }

    public void onMeetingPreviewOpened() {
        setChromeVisible(false);
    }

    public void onMeetingPreviewClosed() {
        setChromeVisible(true);
    }

    /** The network went away: the registration light goes out until it is back. */
    public void onNetworkLost() {
        // The flag is static, so while it is set a new screen also starts with the light hidden.
        // The banner becomes visible until something else hides it.
        networkLost = true;
        if (networkBanner != null) networkBanner.setVisibility(View.VISIBLE);
        refreshStatusBar();
    }

    // ------------------------------------------------------------------ portal socket

    private void connectSocket() {
        String host = User.user.socketHostname;
        if (host == null || host.isEmpty()) return;
        try {
            socket = IO.socket(host.startsWith("http") ? host : "https://" + host);
            socket.on(Socket.EVENT_CONNECT, new SocketConnectListener(this));
            socket.connect();
        } catch (Exception e) {
            android.util.Log.e(TAG, "socket: " + e.getMessage());
        }
    }

    /** Subscribes to a portal channel, e.g. ("voicemail", "filter", "101"); the extra pair is optional. */
    public void subscribe(String channel, String filterKey, String filterValue, String extraKey, String extraValue) {
        // With no socket, the subscription is dropped rather than queued. subscribe("voicemail",
        // "filter", "101", null, null) sends type voicemail, the user's domain, the bearer header
        // and filter 101. Socket.IO delivers events off the main thread, so the handler moves each
        // event to the UI thread before it touches views or calls LiveData.setValue, which must
        // run on the main thread.
        if (socket == null) return;
        try {
            JSONObject request = new JSONObject();
            request.put("type", channel);
            request.put("domain", User.getDomain());
            request.put("bearer", ApiManager.extraHeader);
            if (filterKey != null) request.put(filterKey, filterValue);
            if (extraKey != null) request.put(extraKey, extraValue);
            if (socketChannels.add(channel)) socket.on(channel, args -> runOnUiThread(() -> onSocketEvent(channel, args)));
            socket.emit("subscribe", request);
        } catch (Exception e) {
            android.util.Log.e(TAG, "subscribe " + channel + ": " + e.getMessage());
        }
    }

    /** Callers waiting in a queue are pushed on the "call" channel of that queue. */
    public void emitCallersWaitingNodeUpdate(String queueName) {
        // Subscribes to the call channel filtered by queue name; calling this again for another
        // queue sends a new request but keeps the single handler.
        subscribe("call", "filter", queueName, null, null);
    }

    private void onSocketEvent(String channel, Object[] args) {
        // A missing or non-object payload becomes an empty object, so every optString below yields
        // an empty string. The user key falls back to aor when user is absent.
        JSONObject event = args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject();
        String user = event.optString("user", event.optString("aor"));
        // ViewModelProvider on this screen returns the same view model on every event, so
        // observers keep receiving updates.
        PresenceAvailabilityViewModel presenceModel = new ViewModelProvider(this).get(PresenceAvailabilityViewModel.class);
        ContactCenterFragment contactCenter = ContactCenterFragment.instance;
        switch (channel) {
            case "contacts":
                // Events without a user are ignored, so an empty key never enters the map.
                if (user.isEmpty()) break;
                presence.put(user, event.optString("presence"));
                // The contact the chat rows and the open conversation read takes the new presence; the rows are read again.
                if (com.lanralin.snapmobileandroid.utilities.ContactUtility.findContact(user) != null) com.lanralin.snapmobileandroid.utilities.ContactUtility.findContact(user).setPresence(event.optString("presence"));
                // A new copy is published on every event, so observers see a changed value even
                // when only one user changed.
                presenceModel.availabilityLiveData.setValue(new HashMap<>(presence));
                ConversationsList.reload(this);
                break;
            case "ucchat":
                if (user.isEmpty()) break;
                // An offline user is removed instead of stored, so the published map holds only
                // users whose status is something other than offline.
                if ("offline".equals(event.optString("status"))) chatStatus.remove(user);
                else chatStatus.put(user, event.optString("status"));
                presenceModel.statusLiveData.setValue(new HashMap<>(chatStatus));
                break;
            case "chat":
                // The chat list reloads for every chat event, but the open conversation refreshes
                // only when the event's session_id matches its own.
                ConversationsList.reload(this);
                // The open conversation shows the new message.
                if (event.optString("session_id").equals(com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment.sessionId)) com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment.refreshMessages(true);
                break;
            case "voicemail":
                // The new folder is always fetched again. An event with no type, or with type
                // vmail/new, fetches only that folder; any other type fetches that folder as well.
                VoicemailHelper.getInstance().fetchVoicemails(this, "vmail/new", "false", 0);
                // A message saved or trashed lands in that folder too.
                if (!event.optString("type", "vmail/new").equals("vmail/new")) VoicemailHelper.getInstance().fetchVoicemails(this, event.optString("type"), "false", 0);
                break;
            case "agent":
                // Skipped unless the contact center fragment is attached. An event can carry both
                // a queue status change and a status message, and each is applied when its key is
                // present.
                if (contactCenter == null || !contactCenter.isAdded()) break;
                if (event.has("entry_status")) contactCenter.changeQueueStatus(event.optString("entry_status"), event.optString("entry_option"), event.optString("queue"));
                if (event.has("message")) contactCenter.changeStatusMessage(event.optString("message", null));
                break;
            case "call":
                // A caller waiting in the queue shown: replaces its entry in that queue's list, kept in queue order.
                QueueDetailsFragment shown = QueueDetailsFragment.instance;
                QueueCallersWaitingHelper waiting = QueueCallersWaitingHelper.instance;
                // Acts only when the queue details screen is showing the queue named in the event
                // and the callers helper exists; all other call events are dropped.
                if (shown == null || waiting == null || shown.queue == null || !event.optString("queue").equals(shown.queue.queueName)) break;
                QueueCallerWaiting caller = new QueueCallerWaiting();
                caller.callerId = event.optString("callid");
                caller.callerName = event.optString("caller_name");
                caller.callerNumber = event.optString("caller_number");
                caller.calledNumber = event.optString("called_number");
                caller.queueId = event.optString("queue_id");
                caller.domain = event.optString("domain");
                caller.position = event.optInt("position");
                caller.status = event.optString("status");
                caller.waitStartTime = event.optLong("wait_start");
                ArrayList<QueueCallerWaiting> callers = new ArrayList<>();
                if (waiting.callers.getValue() != null)
                    for (QueueCallerWaiting c : waiting.callers.getValue()) if (caller.queueId.equals(c.queueId) && !caller.equals(c)) callers.add(c);
                callers.add(caller);
                callers.sort((a, b) -> a.position - b.position);
                waiting.callers.setValue(callers);
                break;
            default:
                // Any other channel reloads the agent list, but only while the contact center
                // fragment is attached.
                if (contactCenter != null && contactCenter.isAdded()) contactCenter.viewModel.loadAgents(this);
        }
    }

    // ------------------------------------------------------------------ logout

    /** Signs out: clears the session, stops registration and push, wipes the cached data, back to login. */
    public void logout() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        // Two logged-in flags exist, one in the default preferences and one in the user
        // preferences, and both are cleared.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("logged_in", false).apply();
        prefs.edit().putBoolean("loggedin", false).apply();
        try {
            // The portal JWT is revoked while the session's access token still holds.
            SharedPreferences secure = SharedPreferencesUtility.getEncryptedPreferences(this);
            // The revoke request needs the access token, so it is issued before the tokens are
            // cleared below. Putting null removes the stored key, and any failure is logged
            // without stopping the logout.
            String jti = secure.getString("jwt_jti_key", null);
            if (jti != null) new JWTViewModel().revokeJwt(jti, "Bearer " + ApiManager.accessToken);
            secure.edit().putString("accesstoken", null).putString("refreshtoken", null).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopService(new Intent(this, MyFirebaseMessagingService.class));
        Core core = LinphoneManager.getCoreIfAvailable();
        if (core != null && core.getDefaultAccount() != null) {
            // The account's params are cloned, changed and set back, so registration is turned off
            // through setParams.
            AccountParams params = core.getDefaultAccount().getParams().clone();
            params.setRegisterEnabled(false);
            core.getDefaultAccount().setParams(params);
        }
        // The socket is closed before the user is destroyed, so no further socket event runs
        // against the signed-out user.
        if (socket != null) socket.disconnect();
        User.user.destroyUser(getApplicationContext(), false);
        // Task 1 runs on the pool, and task 2 is posted to the UI thread only after task 1
        // returns.
        executor.execute(() -> {
            new LinphoneActivityTask(this, 1).run();
            runOnUiThread(new LinphoneActivityTask(this, 2));
        });
    }
}
