/*
 * Drives the in-call screen from the shared SIP core. onCreate wires the views and registers a
 * core listener (CallActivity$6), a telecom audio-route listener, a Bluetooth receiver and two
 * portal-socket listeners, and it loads queues and the caller's contact through view models;
 * onDestroy undoes the registrations. Each refresh reads the core afresh: refreshCalls rebuilds
 * the call list, picks the call in focus (currentCall), then updates the buttons and the audio
 * route. Much state is static and shared with other screens and with CallStack, and onCallsEnded
 * resets it at once. Clicks act on currentCall, so refreshViews must run before them.
 */
package org.linphone.call;

import app.calls.CallActivityObserver;
import app.util.MiscUtils;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telecom.CallAudioState;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;
import com.lanralin.snapmobileandroid.contactCenter.viewModels.ContactCenterViewModel;
import com.lanralin.snapmobileandroid.databinding.BluetoothDeviceItemBinding;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.fragments.adapters.CallAutocompleteAdapter;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.CallStack;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.objects.OnCallAudioRouteChanged;
import com.lanralin.snapmobileandroid.objects.OnContactItemClicked;
import com.lanralin.snapmobileandroid.utilities.AudioRouteUtility;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.viewModels.CallHistoryDetailsViewModel;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.fragments.StatusFragment;
import org.linphone.receivers.BluetoothManager;
import org.linphone.receivers.BluetoothReceiver;
import org.linphone.settings.LinphonePreferences;
import org.linphone.utils.LinphoneGenericActivity;

/**
 * The in-call screen: who is on the line, every call when there are several, and the controls
 * (mute, speaker, Bluetooth, hold, server recording, keypad, add call, transfer, contacts, hang
 * up). CallActivity$6 keeps it in step with the core; it closes once no call is left.
 */
public class CallActivity extends LinphoneGenericActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
    /** The screen while it exists. */
    public static CallActivity instance;
    /** The contact sheet picks a transfer target rather than a number to call. */
    public static boolean isTransferring;
    /** The contact sheet, or the dialer adding a call, is open; keys typed meanwhile are no DTMF. */
    public static boolean isBottomSheetShown;
    /** A call is up; the "back to call" buttons elsewhere show while it is set. */
    public static boolean isCallOngoing;
    /** A transfer target is being chosen; dialing a fresh call clears it. */
    public static boolean transferPending;
    /** Server-side recording is on. */
    public static boolean isRecording;
    /** A chat was opened from this screen's contact details. */
    public static boolean openChatFromCall;
    /** Telecom route changes reach the open screen. */
    private static final OnCallAudioRouteChanged ROUTE_LISTENER = route -> {
        // Reads instance once, so the screen cannot be cleared between the check and the post. The
        // refresh is posted because route callbacks need not arrive on the UI thread.
        CallActivity activity = instance;
        if (activity != null) activity.runOnUiThread(activity::refreshAudioRoute);
    };

    /**
     * activeCall is the call the user tapped in the call list; currentCall is the one refreshViews
     * chose to show and that the controls act on.
     */
    public Call activeCall, currentCall;
    public View pauseButton, videoButton, emptyView, statusPlaceholderView, micButton, speakerButton, audioRouteButton, controls;
    public TextView transferButton, callerNameText, numberText, queueText;
    public EditText numberInput;
    public LinearLayout callList;
    public RecyclerView contactList;
    public BottomSheetDialog bottomSheetDialog, bluetoothSheetDialog;
    public Dialog progressDialog, callUpdateDialog;
    /**
     * The contact sheet's tab position, reused when the number field changes so that filtering
     * stays on that tab.
     */
    public int selectedTab;
    public CallAutocompleteAdapter coworkersAdapter, favoritesAdapter, phoneContactsAdapter, sharedContactsAdapter, recentsAdapter, residentialContactsAdapter;
    public StatusFragment statusFragment;
    /** No video view exists in the app, so this stays null. */
    public Fragment videoCallFragment;
    public CallAudioFragment audioFragment;
    /**
     * Main-thread handler for the control-hiding delay; all its callbacks are dropped in
     * onDestroy.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Hides the controls while video shows. */
    public Runnable pendingTask;
    /**
     * Cancelled and cleared by acceptCallUpdate, and cancelled in onDestroy.
     */
    public CountDownTimer callUpdateTimer;
    /**
     * Searched by refreshCallQueues for a queue name; while it is empty, the bare name is shown.
     */
    public List<MyQueue> callQueues = new ArrayList<>();
    public ServerContact serverContact;
    public CallHistoryDetailsViewModel historyViewModel;
    /**
     * The number now shown in the header; refreshViews reloads the contact and the queue label
     * only when it changes.
     */
    private String shownNumber;
    /**
     * Kept as fields, so onDestroy can pass the very same objects to removeListener and
     * socket.off.
     */
    private final CoreListenerStub listener = new CallActivity$6(this);
    private final BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();
    private final Emitter.Listener socketErrorListener = new CallActivity$4(this), presenceListener = new CallActivity$5(this);

    public static boolean isActive() {
        return instance != null;
    }

    /** A light colour, which takes black text. */
    public static boolean isLightColor(int color) {
        // Luminance runs from 0 for black to 1 for white; for example, white (1.0) counts as light
        // and pure red (about 0.21) does not.
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static boolean isVideoEnabled(Call call) {
        // Reads the call's current params, so video that is offered but not yet accepted does not
        // count.
        return call != null && call.getCurrentParams().isVideoEnabled();
    }

    /** No call is left: the call flags go back to rest and the screen closes. */
    public static void onCallsEnded(CallActivity activity) {
        isCallOngoing = isTransferring = transferPending = isBottomSheetShown = isRecording = false;
        // The shared call stack is emptied, so the next call starts from a clean stack.
        CallStack.getInstance().clearCalls();
        if (activity != null) activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance and isCallOngoing are set first, so the route listener and other screens see
        // the call screen from the start.
        instance = this;
        isCallOngoing = true;
        // onClick, the sheets and the refreshes read User.user's fields, so it is reloaded from
        // storage when empty.
        if (User.user == null) User.user = GsonUtility.loadUser(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.call);
        callerNameText = findViewById(R.id.call_caller_name);
        numberText = findViewById(R.id.call_number);
        queueText = findViewById(R.id.call_queue);
        statusPlaceholderView = findViewById(R.id.call_status_placeholder);
        callList = findViewById(R.id.call_list);
        controls = findViewById(R.id.call_controls);
        micButton = findViewById(R.id.call_micro);
        speakerButton = findViewById(R.id.call_speaker);
        audioRouteButton = findViewById(R.id.call_audio_route);
        pauseButton = findViewById(R.id.call_pause);
        videoButton = findViewById(R.id.call_video);
        transferButton = findViewById(R.id.call_transfer);
        // One listener, onClick, serves all ten controls and tells them apart by view id.
        for (int id : new int[]{R.id.call_micro, R.id.call_speaker, R.id.call_audio_route, R.id.call_pause, R.id.call_record,
                R.id.call_dialpad, R.id.call_add, R.id.call_transfer, R.id.call_contacts, R.id.call_hang_up}) {
            findViewById(id).setOnClickListener(this);
        }
        videoButton.setVisibility(LinphonePreferences.isVideoEnabled() ? View.VISIBLE : View.GONE);
        statusFragment = new StatusFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.call_status, statusFragment).commit();
        // The audio view is the starting layout and leaves the controls visible.
        showAudioView();

        Core core = LinphoneManager.getCore();
        // Without a core no listener is added, and onResume then closes the screen.
        if (core != null) core.addListener(listener);
        MyConnectionList.registerAudioRouteListener(ROUTE_LISTENER);
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // Not exported, so other apps cannot send to it, while system broadcasts such as these
        // still arrive.
        ContextCompat.registerReceiver(this, bluetoothReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The socket belongs to the main screen; when that screen is gone, no presence or error
        // events reach this one.
        Socket socket = LinphoneActivity.instance == null ? null : LinphoneActivity.instance.socket;
        if (socket != null) {
            socket.on(Socket.EVENT_CONNECT_ERROR, socketErrorListener);
            socket.on("contacts", presenceListener);
        }

        ContactCenterViewModel queues = new ViewModelProvider(this).get(ContactCenterViewModel.class);
        queues.queueRepository.getQueues().observe(this, new CallActivityObserver(this, 0));
        queues.queueRepository.loadQueues(this);
        historyViewModel = new ViewModelProvider(this).get(CallHistoryDetailsViewModel.class);
        historyViewModel.errorLiveData.observe(this, new CallActivityObserver(this, 1));
        // Runs after the views are found, and fills currentCall before any click can happen.
        refreshCalls();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the newest extras.
        setIntent(intent);
        // Going to the call shows the call itself, not a sheet left open over it.
        if (intent.getBooleanExtra("GoToCall", false) && bottomSheetDialog != null) bottomSheetDialog.dismiss();
        isCallOngoing = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        openChatFromCall = false;
        Core core = LinphoneManager.getCore();
        // Returning after the last call ended closes the screen instead of showing it empty.
        if (core == null || core.getCallsNb() == 0) {
            onCallsEnded(this);
            return;
        }
        refreshCalls();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Mirrors this window's focus into the service's foreground flags.
        LinphoneService.setWindowFocus(hasFocus);
    }

    @Override
    protected void onDestroy() {
        Core core = LinphoneManager.getCore();
        // Removing the listener stops core events from reaching a destroyed screen.
        if (core != null) core.removeListener(listener);
        Socket socket = LinphoneActivity.instance == null ? null : LinphoneActivity.instance.socket;
        if (socket != null) {
            socket.off(Socket.EVENT_CONNECT_ERROR, socketErrorListener);
            socket.off("contacts", presenceListener);
        }
        unregisterReceiver(bluetoothReceiver);
        handler.removeCallbacksAndMessages(null);
        if (callUpdateTimer != null) callUpdateTimer.cancel();
        // Every dialog is dismissed, so none outlives the window it belongs to.
        for (Dialog dialog : new Dialog[]{bottomSheetDialog, bluetoothSheetDialog, progressDialog, callUpdateDialog}) {
            if (dialog != null) dialog.dismiss();
        }
        // Cleared only if no newer call screen has already taken instance.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Core core = LinphoneManager.getCore();
        // The call in focus chosen by refreshViews; it may be null, and pause and hang-up then do
        // nothing.
        Call call = currentCall;
        if (core == null) return;
        MyConnection connection = connection(call);
        if (id == R.id.call_micro) {
            core.setMicEnabled(!core.isMicEnabled());
            // The stored flag is read back from the core, so it holds the state that took effect.
            User.user.micEnabled = core.isMicEnabled();
        } else if (id == R.id.call_speaker) {
            // A selected speaker button means audio is on the speaker, so a tap moves it to the
            // earpiece and the other way round. The button then follows the real route.
            if (speakerButton.isSelected()) AudioRouteUtility.routeToEarpiece(connection);
            else AudioRouteUtility.routeToSpeaker(connection);
            refreshAudioRoute();
        } else if (id == R.id.call_audio_route) {
            showBluetoothDevices(connection);
        } else if (id == R.id.call_pause && call != null) {
            // A paused call resumes; a call in any other state is paused.
            if (call.getState() == Call.State.Paused) call.resume();
            else call.pause();
        } else if (id == R.id.call_record) {
            // The flag flips before the request, so refreshInCallActions below shows the new
            // state. The request runs on the background executor behind a progress dialog.
            isRecording = !isRecording;
            progressDialog = new Dialog(this);
            progressDialog.setContentView(new ProgressBar(this));
            progressDialog.setOnDismissListener(new CallActivity$32());
            progressDialog.show();
            LinphoneActivity.backgroundExecutor.execute(new CallActivity$40(this, isRecording));
        } else if (id == R.id.call_dialpad || id == R.id.call_add) {
            // The dialer sheet is the keypad (DTMF) or, when adding a call, dials the second call.
            CallStack.getInstance().addingCall = id == R.id.call_add;
            // Only the add-call dialer sets the flag; for the keypad it stays false, so typed keys
            // still count as DTMF.
            isBottomSheetShown = id == R.id.call_add;
            new DialerBottomSheetFragment().show(getSupportFragmentManager(), "DIALER");
        } else if (id == R.id.call_transfer) {
            // When an assisted transfer has started and the consulted call is up, a tap completes
            // the transfer. Otherwise the contact sheet opens in transfer mode to pick the target.
            if (CallStack.getInstance().assistedTransfer && core.getCallsNb() > 1) {
                completeTransfer(core);
            } else {
                isTransferring = true;
                showContactsSheet(true);
            }
        } else if (id == R.id.call_contacts) {
            showContactsSheet(false);
        } else if (id == R.id.call_hang_up && call != null) {
            // The call leaves the call stack before it ends. The hang-up goes through the telecom
            // connection when there is one, and otherwise the SIP call is terminated directly.
            CallStack.getInstance().removeCall(call);
            if (connection != null) connection.onDisconnect();
            else call.terminate();
        }
        // Every click, even one ignored above, refreshes the buttons.
        refreshInCallActions();
    }

    private static MyConnection connection(Call call) {
        // The connection is looked up by the call's id together with its remote number.
        return call == null ? null : MyConnectionList.findConnection(call.getCallLog().getCallId(), MiscUtils.getRemoteNumber(call));
    }

    /**
     * A sheet over this screen closed (the keypad, the add-call dialer, a contact's details): keys typed from now on are
     * DTMF again, and the dialer's call button transfers rather than adds a call.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        isBottomSheetShown = CallStack.getInstance().addingCall = false;
    }

    /** Assisted transfer, second step: the first call's party is put through to the consulted one. */
    private void completeTransfer(Core core) {
        Call[] calls = core.getCalls();
        // The first call in the core's list is transferred to the last one. With two calls A then
        // B, A's party is put through to B.
        calls[0].transferToAnother(calls[calls.length - 1]);
        transferPending = false;
        if (LinphoneActivity.instance != null) LinphoneActivity.instance.onCallTransferred();
    }

    /** Asks whether to transfer to the number blind or after talking to them first. */
    public void selectAssistedOrBlindTransfer(String number) {
        View view = getLayoutInflater().inflate(R.layout.call_transfer_popup, null);
        view.findViewById(R.id.call_transfer_popup_assisted_transfer).setOnClickListener(new CallActivity$37(this, number));
        view.findViewById(R.id.call_transfer_popup_blind_transfer).setOnClickListener(new CallActivity$38(this, number));
        // Marks a transfer as under way while the blind-or-assisted choice is open.
        transferPending = true;
        showSheet(view);
    }

    /** Shows a sheet in place of the one open; closing it ends the sheet's pick or transfer mode. */
    private void showSheet(View view) {
        if (bottomSheetDialog != null) {
            // The old sheet's dismiss listener is removed first. Otherwise, replacing it would
            // clear isTransferring and isBottomSheetShown for the new sheet.
            bottomSheetDialog.setOnDismissListener(null);
            bottomSheetDialog.dismiss();
        }
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);
        // Closing the sheet in any way, including after a pick, ends both modes.
        bottomSheetDialog.setOnDismissListener(dialog -> isBottomSheetShown = isTransferring = false);
        bottomSheetDialog.show();
    }

    /**
     * The contact sheet: a number field and the contacts by tab (business: coworkers, favorites,
     * phone, shared, recents; residential: contacts, recents, favorites). With pick, a tapped
     * contact is called or, while transferring, becomes the target; else its details open.
     */
    public void showContactsSheet(boolean pick) {
        View view = getLayoutInflater().inflate(R.layout.call_contacts_sheet, null);
        numberInput = view.findViewById(R.id.call_number_input);
        emptyView = view.findViewById(R.id.call_contact_empty);
        contactList = view.findViewById(R.id.call_contact_list);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        OnContactItemClicked click = new CallActivity$33(this, pick);
        Runnable onFiltered = new CallActivity$34(this);
        // The combined list serves only to find favourites.
        ArrayList<Contact> all = new ArrayList<>(ServerContact.serverContacts), favorites = new ArrayList<>(), recents = new ArrayList<>();
        all.addAll(ServerContact.sharedContacts);
        all.addAll(ServerContact.myContacts);
        all.addAll(PhoneContact.myPhoneContacts);
        // Starred contacts from every list, each kept once, in the order first seen.
        for (Contact contact : all) if (contact.isStarred() && !favorites.contains(contact)) favorites.add(contact);
        // Recents come from the core's call log: the other party of each call (To for outgoing,
        // From for incoming), matched to a known contact. Unknown numbers are left out, and each
        // contact appears once, in log order.
        for (CallLog log : LinphoneManager.getCore().getCallLogs()) {
            Contact contact = ContactUtility.findContact(Contact.parseSipNumber((log.getDir() == Call.Dir.Outgoing ? log.getToAddress() : log.getFromAddress()).asStringUriOnly()));
            if (contact != null && !recents.contains(contact)) recents.add(contact);
        }
        favoritesAdapter = new CallAutocompleteAdapter(favorites, click, onFiltered);
        recentsAdapter = new CallAutocompleteAdapter(recents, click, onFiltered);
        int[] icons;
        if (User.user.isResidential) {
            ArrayList<Contact> contacts = new ArrayList<>(PhoneContact.myPhoneContacts);
            contacts.addAll(ServerContact.myContacts);
            residentialContactsAdapter = new CallAutocompleteAdapter(contacts, click, onFiltered);
            // The icon order must match the adapter array in showTab: contacts, recents, favorites
            // here; coworkers, favorites, phone, shared, recents below.
            icons = new int[]{R.drawable.ic_phone_android, R.drawable.ic_call_received, R.drawable.ic_star_filled};
        } else {
            coworkersAdapter = new CallAutocompleteAdapter(ServerContact.serverContacts, click, onFiltered);
            phoneContactsAdapter = new CallAutocompleteAdapter(PhoneContact.myPhoneContacts, click, onFiltered);
            sharedContactsAdapter = new CallAutocompleteAdapter(ServerContact.sharedContacts, click, onFiltered);
            icons = new int[]{R.drawable.ic_work, R.drawable.ic_star_filled, R.drawable.ic_phone_android, R.drawable.ic_baseline_person_gray, R.drawable.ic_call_received};
        }
        TabLayout tabs = view.findViewById(R.id.call_contact_tabs);
        for (int icon : icons) tabs.addTab(tabs.newTab().setIcon(icon));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        numberInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Every edit re-filters the current tab with the new text.
                showTab(selectedTab);
            }
        });
        view.findViewById(R.id.call_number_go).setOnClickListener(v -> {
            String number = numberInput.getText().toString().trim();
            // A blank field does nothing.
            if (number.isEmpty()) return;
            if (isTransferring) {
                selectAssistedOrBlindTransfer(number);
            } else {
                // freshCall is false because a call screen is already up, so no outgoing screen
                // opens; the typed number also serves as the display name.
                LinphoneManager.getInstance().newOutgoingCall(number, number, false);
                bottomSheetDialog.dismiss();
            }
        });
        // The list is filled before the sheet appears.
        showTab(0);
        showSheet(view);
        // Set after showSheet; this sheet's own dismiss clears it again.
        isBottomSheetShown = true;
    }

    private void showTab(int tab) {
        selectedTab = tab;
        // The tab position indexes an array in tab order; for example, business tab 3 gives
        // sharedContactsAdapter and residential tab 1 gives recentsAdapter.
        CallAutocompleteAdapter adapter = (User.user.isResidential
                ? new CallAutocompleteAdapter[]{residentialContactsAdapter, recentsAdapter, favoritesAdapter}
                : new CallAutocompleteAdapter[]{coworkersAdapter, favoritesAdapter, phoneContactsAdapter, sharedContactsAdapter, recentsAdapter})[tab];
        // The adapter is swapped only on a tab change, not on every keystroke.
        if (contactList.getAdapter() != adapter) contactList.setAdapter(adapter);
        adapter.contactFilter.filter(numberInput.getText().toString());
    }

    /** With a telecom connection that offers Bluetooth devices the user picks one; else audio goes to the headset. */
    public void showBluetoothDevices(MyConnection connection) {
        CallAudioState state = connection == null ? null : connection.getCallAudioState();
        // With no telecom state or no listed devices, audio goes straight to Bluetooth and the
        // buttons follow.
        if (state == null || state.getSupportedBluetoothDevices().isEmpty()) {
            AudioRouteUtility.routeToBluetooth(connection);
            refreshAudioRoute();
            return;
        }
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (BluetoothDevice device : state.getSupportedBluetoothDevices()) {
            BluetoothDeviceItemBinding row = DataBindingUtil.inflate(getLayoutInflater(), R.layout.bluetooth_device_item, list, true);
            row.mConnection = connection;
            row.mDevice = device;
            row.mListener = new CallActivity$43(this);
            row.invalidateAll();
            row.executePendingBindings();
        }
        bluetoothSheetDialog = new BottomSheetDialog(this);
        // Held apart in bluetoothSheetDialog, so it does not replace the contact sheet.
        bluetoothSheetDialog.setContentView(list);
        bluetoothSheetDialog.show();
    }

    public void refreshCalls() {
        // Order matters: refreshViews sets currentCall, which the actions and the audio route then
        // read.
        refreshCallList();
        refreshViews();
        refreshInCallActions();
        refreshAudioRoute();
    }

    /** With more than one call each gets a row (name, state); a tap brings that call back and holds the others. */
    public void refreshCallList() {
        // Rows are rebuilt each time; with fewer than two calls the list stays empty.
        callList.removeAllViews();
        Core core = LinphoneManager.getCore();
        if (core == null || core.getCallsNb() < 2) return;
        for (Call call : core.getCalls()) {
            TextView row = new TextView(this);
            Contact contact = ContactUtility.findContact(MiscUtils.getRemoteNumber(call));
            row.setText((contact != null ? contact.getWholeName(this) : FormatPhoneNumber.format(MiscUtils.getRemoteNumber(call))) + " · " + call.getState());
            row.setTextColor(callerNameText.getCurrentTextColor());
            row.setPadding(48, 16, 48, 16);
            row.setOnClickListener(v -> {
                // Every other call is paused before the tapped one resumes. The tapped call
                // becomes activeCall, so refreshViews keeps it in focus.
                for (Call other : core.getCalls()) if (other != call) other.pause();
                call.resume();
                activeCall = call;
                refreshCalls();
            });
            callList.addView(row);
        }
    }

    /** Shows the call in focus: the active call, else the core's current call, else the first. */
    public void refreshViews() {
        Core core = LinphoneManager.getCore();
        if (core == null || core.getCallsNb() == 0) return;
        Call[] calls = core.getCalls();
        // activeCall wins only while the core still has it. After it ends, the core's current call
        // is shown, or the first call when there is none, for example with all calls held.
        currentCall = activeCall != null && Arrays.asList(calls).contains(activeCall) ? activeCall
                : core.getCurrentCall() != null ? core.getCurrentCall() : calls[0];
        String number = MiscUtils.getRemoteNumber(currentCall);
        // The header, contact lookup and queue label change only when the number changes, so
        // call-state refreshes do not reload the contact each time.
        if (!number.equals(shownNumber)) {
            shownNumber = number;
            // Both lines show the formatted number until the contact's name arrives.
            callerNameText.setText(FormatPhoneNumber.format(number));
            numberText.setText(FormatPhoneNumber.format(number));
            // The caller's name comes back through CallActivityObserver.
            historyViewModel.loadContact(FormatPhoneNumber.normalize(number));
            refreshCallQueues();
        }
        // The placeholder hides once media flows and is not shown again here.
        if (currentCall.getState() == Call.State.StreamsRunning) statusPlaceholderView.setVisibility(View.GONE);
        if (statusFragment != null) statusFragment.refreshStatusItems(currentCall);
    }

    /** The controls show the state of the call in focus: muted, held, video, transfer to complete, recording. */
    public void refreshInCallActions() {
        Core core = LinphoneManager.getCore();
        if (core == null) return;
        // A selected mic button means muted.
        micButton.setSelected(!core.isMicEnabled());
        Call.State state = currentCall == null ? null : currentCall.getState();
        // Holding covers pausing, paused and paused by the far end.
        pauseButton.setSelected(state == Call.State.Paused || state == Call.State.Pausing || state == Call.State.PausedByRemote);
        videoButton.setSelected(isVideoEnabled(currentCall));
        // The label shows only when an assisted transfer waits to be completed; otherwise it is
        // empty.
        transferButton.setText(CallStack.getInstance().assistedTransfer && core.getCallsNb() > 1 ? getString(R.string.complete_transfer) : "");
        // Transfer is off for residential users and whenever there is no call.
        transferButton.setEnabled(core.getCallsNb() > 0 && !User.user.isResidential);
        findViewById(R.id.recording).setVisibility(isRecording ? View.VISIBLE : View.INVISIBLE);
    }

    /** The speaker and Bluetooth buttons show where the call's audio goes now. */
    public void refreshAudioRoute() {
        MyConnection connection = connection(currentCall);
        CallAudioState state = connection == null ? null : connection.getCallAudioState();
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The telecom connection's route comes first. Without one, Bluetooth audio is checked,
        // then the speakerphone flag, and the earpiece is the fallback.
        int route = state != null ? state.getRoute()
                : BluetoothManager.getInstance().isUsingBluetoothAudioRoute() ? CallAudioState.ROUTE_BLUETOOTH
                : audio.isSpeakerphoneOn() ? CallAudioState.ROUTE_SPEAKER : CallAudioState.ROUTE_EARPIECE;
        speakerButton.setSelected(route == CallAudioState.ROUTE_SPEAKER);
        audioRouteButton.setSelected(route == CallAudioState.ROUTE_BLUETOOTH);
        // The route button shows when a Bluetooth device exists or audio already goes to
        // Bluetooth.
        audioRouteButton.setVisibility(AudioRouteUtility.hasBluetoothDevice() || route == CallAudioState.ROUTE_BLUETOOTH ? View.VISIBLE : View.GONE);
    }

    /** A queue call is labelled with its queue (the queue's description when it is known). */
    public void refreshCallQueues() {
        // A queue call is recognised by two SIP headers: P-Served-Queue names the queue and
        // P-Served-Application must be CallQueue.
        String queue = currentCall == null ? null : currentCall.getToHeader("P-Served-Queue");
        if (queue == null || !"CallQueue".equals(currentCall.getToHeader("P-Served-Application"))) {
            queueText.setVisibility(View.GONE);
            return;
        }
        // The part from "@" on is dropped; for example, "sales@pbx" becomes "sales", which is then
        // matched against queueName.
        String name = queue.contains("@") ? queue.substring(0, queue.indexOf("@")) : queue;
        for (MyQueue q : callQueues) {
            if (q != null && name.equals(q.queueName) && q.description != null) {
                name = q.description;
                break;
            }
        }
        queueText.setText(getString(R.string.incoming_call_via) + " " + name);
        queueText.setVisibility(View.VISIBLE);
    }

    /** The call screen has no chat entry, so a new message changes nothing here. */
    public void refreshMissedChatCount() {
    }

    /** A presence event of the portal socket ({"user": extension, "presence": state}) updates that contact's rows. */
    public void updatePresence(JSONObject presence) {
        // Falls back to the aor key when user is absent.
        String user = presence.optString("user", presence.optString("aor"));
        for (CallAutocompleteAdapter adapter : new CallAutocompleteAdapter[]{coworkersAdapter, favoritesAdapter, sharedContactsAdapter, recentsAdapter, residentialContactsAdapter}) {
            List<Contact> list = adapter == null ? new ArrayList<>() : adapter.getCurrentList();
            for (int i = 0; i < list.size(); i++) {
                // Only server contacts with this extension are updated; the others are skipped.
                if (!(list.get(i) instanceof ServerContact) || !user.equals(list.get(i).getExtension())) continue;
                ServerContact contact = (ServerContact) list.get(i);
                contact.setPresence(presence.optString("presence"));
                // Only a visible row in the adapter now shown has a holder; rows off screen or in
                // another tab are not redrawn here.
                RecyclerView.ViewHolder holder = contactList != null && contactList.getAdapter() == adapter ? contactList.findViewHolderForAdapterPosition(i) : null;
                if (holder != null) runOnUiThread(new CallActivity$36((CallAutocompleteAdapter.Holder) holder, contact));
            }
        }
    }

    /** Video is on: the controls hide after a while and come back on a touch. */
    public void showVideoView() {
        videoButton.setSelected(true);
        if (pendingTask != null) handler.removeCallbacks(pendingTask);
        // Each call replaces any pending hide with a fresh 5-second one.
        pendingTask = () -> controls.setVisibility(View.INVISIBLE);
        handler.postDelayed(pendingTask, 5000);
    }

    /** Audio only: the audio fragment fills the middle and the controls stay up. */
    public void showAudioView() {
        videoButton.setSelected(false);
        controls.setVisibility(View.VISIBLE);
        if (pendingTask != null) handler.removeCallbacks(pendingTask);
        pendingTask = null;
        // commitAllowingStateLoss lets the swap run even after the activity state is saved.
        if (audioFragment == null) getSupportFragmentManager().beginTransaction().replace(R.id.call_fragment_container, new CallAudioFragment()).commitAllowingStateLoss();
    }

    /** A touch (of the keypad) brings the controls back and restarts the hiding delay. */
    public void resetControlsHidingTimer() {
        controls.setVisibility(View.VISIBLE);
        // The 5-second delay restarts only while video hides the controls; in the audio view there
        // is no pending task.
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            handler.postDelayed(pendingTask, 5000);
        }
    }

    public void showError(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, new CallActivity$42()).show();
    }

    /**
     * The far end of the call in focus asks to add video: the core waits for the user's answer; no answer within
     * the timer (CallActivity$9) declines it.
     */
    public void showAcceptCallUpdateDialog() {
        Call call = LinphoneManager.getCore().getCurrentCall();
        // deferUpdate holds the far end's update until acceptCallUpdate answers it.
        call.deferUpdate();
        Contact contact = ContactUtility.findContact(MiscUtils.getRemoteNumber(call));
        String name = contact != null ? contact.getWholeName(this) : FormatPhoneNumber.format(MiscUtils.getRemoteNumber(call));
        // Not cancelable, so the dialog closes only through its buttons or acceptCallUpdate.
        callUpdateDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.allow_video) + " " + name).setCancelable(false)
                .setPositiveButton(R.string.accept, (dialog, which) -> acceptCallUpdate(true))
                .setNegativeButton(R.string.decline, (dialog, which) -> acceptCallUpdate(false)).show();
    }

    /** Answers the far end's update of the call in focus, with video or without. */
    public void acceptCallUpdate(boolean accept) {
        // The timer and the dialog are cleared first, so whichever answers first, button or timer,
        // stops the other.
        if (callUpdateTimer != null) callUpdateTimer.cancel();
        callUpdateTimer = null;
        if (callUpdateDialog != null) callUpdateDialog.dismiss();
        Core core = LinphoneManager.getCore();
        Call call = core == null ? null : core.getCurrentCall();
        // Answers only while the current call still awaits a reply; a late tap or timer does
        // nothing.
        if (call == null || call.getState() != Call.State.UpdatedByRemote) return;
        // The params start from the call's own, so only video changes.
        CallParams params = core.createCallParams(call);
        params.setVideoEnabled(accept);
        call.acceptUpdate(params);
    }
}
