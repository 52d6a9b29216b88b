/*
 * Single-list voicemail screen that keeps three VoicemailAdapter instances, one per folder in
 * FOLDERS, and puts the one for currentTab into the list. Folder load state lives in static
 * fields, so it outlives the fragment. Presenter.loadItems marks all three folders LOADING and
 * asks VoicemailHelper for each one, loadVoicemails turns them to DATA, and refreshUi picks the
 * list, loading or empty page from the shown folder's state and row count. Tapping a row expands
 * it and builds a MediaPlayer for its message, which the prepared, completion, focus and progress
 * helpers then drive. collapseExpanded is the single teardown used on collapse, folder change,
 * pause and deletion.
 */
package com.lanralin.snapmobileandroid.fragments.tabs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.adapters.VoicemailAdapter;
import com.lanralin.snapmobileandroid.helpers.VoicemailHelper;
import com.lanralin.snapmobileandroid.models.Voicemail;
import com.lanralin.snapmobileandroid.utilities.AudioRouteType;
import com.lanralin.snapmobileandroid.utilities.OnSingleClickListener;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;
import com.lanralin.snapmobileandroid.viewModels.VoicemailViewModel;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.Core;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import contacts.VoicemailClickListener;

/**
 * Voicemail tab: one list showing the New, Saved or Trash folder (picked in the toolbar spinner),
 * filled from the voicemail database that VoicemailHelper loads, and an inline player in the
 * expanded row. The VoicemailFragment* listeners and runnables are its parts.
 */
public class VoicemailFragment extends Fragment {
    /** Argument of loadVoicemails when a request failed: every folder shows its empty state. */
    public static final int NULL_DATA = -1;
    /**
     * The order is fixed: indexes 0, 1 and 2 are the tab numbers used by currentTab, setTabState
     * and the adapters built in onCreate.
     */
    private static final String[] FOLDERS = {"vmail/new", "vmail/save", "trash"};
    /**
     * Set in onCreate and onResume, and cleared in onDestroy only by its owner, so getInstance
     * returns null between fragments.
     */
    private static VoicemailFragment instance;
    /** The voicemail page sits in the tab bar, which shows the unread count. */
    public static boolean hasTabs = true;
    /** Folder shown: 0 new, 1 saved, 2 trash; currentScreen is the spinner's choice. */
    public static int currentTab, currentScreen;
    /**
     * Both go back to false whenever loadVoicemails runs, for any folder.
     */
    public static boolean refreshing, refreshRequested;
    /**
     * Static, so a recreated fragment sees earlier loads; onCreateView refreshes only while the
     * New folder is still START.
     */
    public static TabFragment.State newTabState = TabFragment.State.START, savedTabState = TabFragment.State.START, otherTabState = TabFragment.State.START;
    /**
     * The loaded flags are set per folder by loadVoicemails, and Presenter.clearItems resets all
     * six flags.
     */
    public static boolean newVoicemailsEmpty, savedVoicemailsEmpty, trashVoicemailsEmpty, newVoicemailsLoaded, savedVoicemailsLoaded, trashLoaded;
    /** Length of the message being played and the percent the last seek went to. */
    public static int durationMillis, playbackPercent;

    /**
     * Taken from onAttach; onResume, onPause and setupNavSpinner also cast it to LinphoneActivity.
     */
    public AppCompatActivity activity;
    /**
     * Both names hold the same VoicemailViewModel.
     */
    public VoicemailViewModel viewModel, voicemailViewModel;
    public VoicemailAdapter newAdapter, savedAdapter, otherAdapter;
    public final Presenter presenter = new Presenter();
    /** Run after each list diff is applied. */
    public final Runnable updateCallback = new VoicemailFragmentUpdateRunnable(this);
    public LazyListView listView;
    public SwipeRefreshLayout dataSwipeLayout, emptySwipeLayout;
    public TextView emptyText;
    public View loadingLayout;
    public FloatingActionButton dialpadButton, backToCallButton;
    public String screenName = "New";

    // Player of the expanded row
    public MediaPlayer mediaPlayer;
    /**
     * All five flags are reset when a row opens, and isProgressRunning is cleared first in
     * collapseExpanded.
     */
    public boolean isLoaded, isStarted, isPaused, isCompleted, isProgressRunning;
    /**
     * At most one poller exists: startPlayback creates it only when this is null, and
     * collapseExpanded interrupts it and nulls it.
     */
    public Thread progressThread;
    /**
     * Built on the main looper, so the progress poller can report from its own thread by sending a
     * message. message.what is a position in milliseconds.
     */
    public Handler seekHandler;
    public ImageView playButton, routeButton;
    public SeekBar seekBar;
    public TextView durationText, messageText;
    /**
     * Copied from the open row's total-time text when the row expands.
     */
    public String totalDuration = "0:00";
    public View errorView, playerView, loadingView, expandButton, expandedRow;
    /** Index of the message the open row plays. */
    private String expandedIndex;
    /**
     * Kept across rows: each newly opened row reapplies it through updateRouteIcon, and collapsing
     * does not reset it.
     */
    public AudioRouteType audioRoute = AudioRouteType.EARPIECE;
    public Boolean earpieceAvailable;
    public AudioManager audioManager;
    /**
     * Built lazily by startPlayback and then reused; collapseExpanded abandons focus but keeps the
     * object.
     */
    public AudioFocusRequest focusRequest;
    /**
     * A new receiver is created on each onResume and registered there; onPause unregisters that
     * same object.
     */
    private VoicemailFragmentBluetoothReceiver bluetoothReceiver;

    /** Loads the three folders from the server and redraws the shown one. */
    public final class Presenter {
        public void clearItems() {
            // Only the flags are reset; the adapters' lists and the tab states stay as they are.
            newVoicemailsLoaded = savedVoicemailsLoaded = trashLoaded = false;
            newVoicemailsEmpty = savedVoicemailsEmpty = trashVoicemailsEmpty = false;
        }

        public void loadItems() {
            // Returns when detached, leaving every tab state unchanged.
            if (getContext() == null) return;
            for (int i = 0; i < 3; i++) {
                // LOADING is set before the request. setTabState redraws the current tab, so the
                // shown folder switches to the loading view at once if it has no rows.
                setTabState(i, TabFragment.State.LOADING);
                VoicemailHelper.getInstance().fetchVoicemails(getContext(), FOLDERS[i], "false", 0);
            }
        }

        public void refreshItems() {
            // Redraws from the current state only; nothing is fetched.
            refreshUi();
        }
    }

    public static VoicemailFragment getInstance() {
        return instance;
    }

    public static String getCurrentFolder() {
        // currentTab must stay within 0..2, the size of FOLDERS.
        return FOLDERS[currentTab];
    }

    public static String getVoicemailType() {
        return getCurrentFolder();
    }

    public VoicemailViewModel getViewModel() {
        return viewModel;
    }

    /** The list under the name the Kotlin parts use. */
    public LazyListView getVoicemailList() {
        return listView;
    }

    public VoicemailAdapter getTrashAdapter() {
        return otherAdapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        // Example: message.what 75000 sets the seek bar progress to 75000 and the time text to
        // 1:15. The null checks cover messages that arrive before any row has been opened.
        seekHandler = new Handler(Looper.getMainLooper(), message -> {
            if (seekBar != null) seekBar.setProgress(message.what);
            if (durationText != null) durationText.setText(formatTime(message.what));
            return true;
        });
        viewModel = voicemailViewModel = new ViewModelProvider(this).get(VoicemailViewModel.class);
        // The adapters are built once per fragment, before any view exists, so they keep their
        // lists when the view is recreated. Each adapter receives its folder string, and only the
        // trash adapter gets true.
        newAdapter = new VoicemailAdapter(activity, new ArrayList<>(), this, false, FOLDERS[0]);
        savedAdapter = new VoicemailAdapter(activity, new ArrayList<>(), this, false, FOLDERS[1]);
        otherAdapter = new VoicemailAdapter(activity, new ArrayList<>(), this, true, FOLDERS[2]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voicemail, container, false);
        dataSwipeLayout = view.findViewById(R.id.voicemail_data_parent_view);
        emptySwipeLayout = view.findViewById(R.id.voicemail_empty_parent_view);
        listView = view.findViewById(R.id.voicemail_data_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setFragmentType(1);
        // The adapter is chosen from the spinner's stored choice, and currentTab is then aligned
        // to it so refreshUi reads the matching state.
        listView.setAdapter(currentScreen == 0 ? newAdapter : currentScreen == 1 ? savedAdapter : otherAdapter);
        currentTab = currentScreen;
        emptyText = view.findViewById(R.id.voicemail_empty_text);
        loadingLayout = view.findViewById(R.id.voicemail_loading_view);
        // Both pages get the same refresh behaviour, through separate listener objects.
        dataSwipeLayout.setOnRefreshListener(new VoicemailFragmentRefreshListener(this));
        emptySwipeLayout.setOnRefreshListener(new VoicemailFragmentRefreshListener(this));
        dialpadButton = view.findViewById(R.id.fab_dialpad);
        backToCallButton = view.findViewById(R.id.fab_back_to_call);
        // Only the dial pad button is wrapped in OnSingleClickListener; the back-to-call button
        // takes every click.
        dialpadButton.setOnClickListener(new OnSingleClickListener(new VoicemailClickListener(this, 0)));
        backToCallButton.setOnClickListener(new VoicemailClickListener(this, 1));
        viewModel.voicemailLiveData.observe(getViewLifecycleOwner(), new VoicemailFragmentListObserver(this));
        // Because of this check, returning to the tab reuses already loaded data instead of
        // fetching it again.
        if (newTabState == TabFragment.State.START) refresh();
        // Draws the right page at once from the static state, before any new data arrives.
        refreshUi();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        setupNavSpinner();
        updateBackToCallButton();
        ((LinphoneActivity) activity).uiToggleTriggers = new VoicemailFragmentUiToggleListener(this);
        // The filter covers Bluetooth link connects and disconnects, and the adapter turning on or
        // off.
        bluetoothReceiver = new VoicemailFragmentBluetoothReceiver(this);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        activity.registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    public void onPause() {
        ((LinphoneActivity) activity).uiToggleTriggers = null;
        // Unregisters the object made in onResume. collapseExpanded then stops playback and
        // releases the player while the screen is hidden.
        activity.unregisterReceiver(bluetoothReceiver);
        collapseExpanded();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /** Fills the toolbar spinner with the folders and listens to it. */
    public void setupNavSpinner() {
        // The spinner is looked up in the activity's layout; if it is missing, the nav spinner is
        // still shown but gets no listener.
        LinphoneActivity linphoneActivity = (LinphoneActivity) activity;
        linphoneActivity.showNavSpinner();
        linphoneActivity.hideAgentStatusChip();
        CustomSpinner spinner = activity.findViewById(R.id.nav_spinner);
        if (spinner == null) return;
        spinner.setListener(new VoicemailFragmentSpinnerListener(this));
        // Restores the stored folder choice, which is static and survives recreation.
        spinner.setSelection(currentScreen);
    }

    // ------------------------------------------------------------------ list state

    public void setTabState(int tab, TabFragment.State state) {
        // Any tab number other than 0 or 1, including NULL_DATA, sets the trash state.
        if (tab == 0) newTabState = state;
        else if (tab == 1) savedTabState = state;
        else otherTabState = state;
        // Only the shown folder is redrawn; the other folders keep their new state until the
        // spinner selects them.
        if (tab == currentTab) refreshUi();
    }

    public void setScreenState(int tab, TabFragment.State state) {
        // Same as setTabState, under another name.
        setTabState(tab, state);
    }

    /** A folder's data is in the database (or a request failed, NULL_DATA): stop the loading marks. */
    public void loadVoicemails(int tab) {
        // May be called from a worker thread. In that case it posts itself to the main looper and
        // returns, because setTabState touches views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> loadVoicemails(tab));
            return;
        }
        if (tab == NULL_DATA) {
            // A failed request marks all three folders DATA without setting their loaded flags.
            // Each folder then shows its empty text when it has no rows.
            for (int i = 0; i < 3; i++) setTabState(i, TabFragment.State.DATA);
        } else {
            if (tab == 0) newVoicemailsLoaded = true;
            else if (tab == 1) savedVoicemailsLoaded = true;
            else trashLoaded = true;
            setTabState(tab, TabFragment.State.DATA);
        }
        // The refresh flags and both pull spinners are cleared when any folder arrives, even if
        // other folders are still loading.
        refreshing = refreshRequested = false;
        if (dataSwipeLayout != null) dataSwipeLayout.setRefreshing(false);
        if (emptySwipeLayout != null) emptySwipeLayout.setRefreshing(false);
        if (listView != null) listView.finishLoading();
    }

    /** The spinner changed the folder. */
    public void refreshList() {
        // currentTab is updated before refreshUi so the state and empty text follow the new
        // folder. The open row is closed first, so the old folder's player stops.
        currentTab = currentScreen;
        collapseExpanded();
        refreshUi();
    }

    public void refreshTab(int tab) {
        // Acts only for the shown folder and only when a list exists; posting defers the work
        // until the list's current pass is done.
        if (tab == currentTab && listView != null) listView.post(new VoicemailFragmentTabRefreshRunnable(this));
    }

    /** Reloads every folder from the server. */
    public void refresh() {
        // run is called directly, so the reload starts now on the calling thread instead of being
        // posted.
        new VoicemailFragmentReloadRunnable(this).run();
    }

    /** Shows the list, the loading view or the empty text of the shown folder. */
    public void refreshUi() {
        // Returns before onCreateView. The other views are assigned together with listView, so
        // they are non-null past this point.
        if (listView == null) return;
        VoicemailAdapter adapter = (VoicemailAdapter) listView.adapter;
        TabFragment.State state = currentTab == 0 ? newTabState : currentTab == 1 ? savedTabState : otherTabState;
        // Rows win over state: a folder with rows always shows the list, even while LOADING.
        boolean hasItems = adapter != null && adapter.getItemCount() > 0;
        // The open row's message left the folder: its row closes, so the row is free for another message.
        if (expandedRow != null && adapter != null && adapter.getCurrentList().stream().noneMatch(v -> v != null && Objects.equals(v.index, expandedIndex))) collapseExpanded();
        // Examples: no rows and LOADING shows the loading view, and no rows and DATA shows the
        // empty text. START without rows also counts as loading.
        boolean loading = !hasItems && state != TabFragment.State.DATA;
        dataSwipeLayout.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        emptySwipeLayout.setVisibility(hasItems || loading ? View.GONE : View.VISIBLE);
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        emptyText.setText(currentTab == 0 ? R.string.no_voicemail_new_message : currentTab == 1 ? R.string.no_voicemail_saved_message : R.string.no_voicemail_trash_message);
    }

    public void onUiToggle() {
        updateBackToCallButton();
    }

    public void updateBackToCallButton() {
        if (backToCallButton == null) return;
        Core core = LinphoneManager.getCoreIfAvailable();
        // Shown only while a core exists and reports at least one call.
        backToCallButton.setVisibility(core != null && core.getCallsNb() > 0 ? View.VISIBLE : View.GONE);
    }

    /** After a delete from the details screen nothing stays expanded. */
    public void clearSelection() {
        collapseExpanded();
    }

    // ------------------------------------------------------------------ player

    /** A row was tapped: it opens with its player (loading the message), or closes when open. */
    public void onVoicemailClicked(View row, int position) {
        // The open row is always closed first. Tapping it again therefore only closes it, while
        // tapping another row moves the player there.
        boolean wasOpen = row == expandedRow;
        collapseExpanded();
        VoicemailAdapter adapter = (VoicemailAdapter) listView.adapter;
        // The bounds check covers a tap that arrives after the list has shrunk.
        if (wasOpen || adapter == null || position < 0 || position >= adapter.getItemCount()) return;
        Voicemail voicemail = adapter.getCurrentList().get(position);
        expandedRow = row;
        expandedIndex = voicemail.index;
        // Views are looked up in the tapped row each time, because rows are recycled and the
        // fields must point at this row's controls.
        row.findViewById(R.id.voicemailExpandedLayout).setVisibility(View.VISIBLE);
        playButton = row.findViewById(R.id.voicemailPlayButton);
        seekBar = row.findViewById(R.id.voicemailSeekBar);
        durationText = row.findViewById(R.id.voicemailCurrentTime);
        routeButton = row.findViewById(R.id.voicemailSpeakerButton);
        loadingView = row.findViewById(R.id.seekbarProgressBar);
        playerView = row.findViewById(R.id.seekbarLayout);
        errorView = row.findViewById(R.id.seekbarErrorLayout);
        expandButton = row.findViewById(R.id.voicemailTranscriptionMoreImage);
        messageText = row.findViewById(R.id.fullTranscriptionText);
        totalDuration = ((TextView) row.findViewById(R.id.voicemailTotalTime)).getText().toString();
        playButton.setOnClickListener(new VoicemailFragmentPlayListener(this));
        seekBar.setOnSeekBarChangeListener(new VoicemailFragmentSeekBarListener(this));
        routeButton.setOnClickListener(new VoicemailFragmentAudioRouteListener(this));
        expandButton.setOnClickListener(new VoicemailFragmentExpandTextListener(this));
        // Reapplies the remembered route to the audio manager and to this row's route icon.
        updateRouteIcon(audioRoute, routeButton);
        loadingView.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // The flags and the shared duration and percent are reset before the new player is built,
        // so nothing from the previous message carries over.
        isLoaded = isStarted = isPaused = isCompleted = false;
        durationMillis = playbackPercent = 0;
        preparePlayer(voicemail);
    }

    /** A row was bound to a message: the open row stays open while it shows the open message, and no other row shows that one. */
    public void onRowBound(View row, Voicemail voicemail) {
        // Collapses in two cases: the open row was rebound to another message, or a different row
        // now shows the open message. Example: the open row plays index 7; if it is rebound to
        // index 9, or another row binds index 7, the player closes.
        if (expandedRow != null && (row == expandedRow) != Objects.equals(voicemail.index, expandedIndex)) collapseExpanded();
    }

    /** Loads the message into a new player; onPrepared shows the player. */
    private void preparePlayer(Voicemail voicemail) {
        // One player per message; collapseExpanded has already released the previous player before
        // this point.
        mediaPlayer = new MediaPlayer();
        // The voice-communication usage pairs with the communication mode that updateRouteIcon
        // sets.
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        mediaPlayer.setOnPreparedListener(new VoicemailFragmentPreparedListener(this));
        mediaPlayer.setOnCompletionListener(new VoicemailFragmentCompletionListener(this, voicemail));
        try {
            mediaPlayer.setDataSource(voicemail.vmailUrl);
            // prepareAsync returns at once, so only failures thrown here, such as a rejected data
            // source, reach the catch, which swaps the spinner for the error view.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            errorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /** Starts (or resumes) playback with audio focus and the progress poller. */
    public static void startPlayback(VoicemailFragment fragment) {
        // Returns when no message is loaded. Once a player exists, playButton points at the open
        // row's button.
        if (fragment.mediaPlayer == null) return;
        if (fragment.focusRequest == null) {
            // Transient focus is requested with one request object, built once and reused for
            // every start or resume.
            fragment.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setOnAudioFocusChangeListener(new VoicemailFragmentAudioFocusListener(fragment)).build();
        }
        fragment.audioManager.requestAudioFocus(fragment.focusRequest);
        fragment.mediaPlayer.start();
        fragment.playButton.setImageResource(R.drawable.ic_baseline_pause_gray);
        // Keeps the screen on while playing; collapseExpanded clears the flag.
        fragment.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A resume after a pause reuses the existing poller instead of starting a second thread.
        if (fragment.progressThread == null) {
            fragment.progressThread = new Thread(new VoicemailFragmentProgressRunnable(fragment));
            fragment.progressThread.start();
        }
    }

    public static boolean isBluetoothAvailable(VoicemailFragment fragment) {
        // Any SCO or A2DP output counts, whether or not audio is routed there at the moment.
        for (AudioDeviceInfo device : fragment.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) return true;
        }
        return false;
    }

    /** Sends playback to the given route and shows its icon. */
    public void updateRouteIcon(AudioRouteType route, ImageView view) {
        audioRoute = route;
        // Every route change puts the audio manager into communication mode; clearFocusState sets
        // it back to normal.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(route == AudioRouteType.SPEAKER);
        // SCO is started only for BLUETOOTH and is stopped for every other route.
        if (route == AudioRouteType.BLUETOOTH) audioManager.startBluetoothSco();
        else audioManager.stopBluetoothSco();
        // view is null when no row is open; the route is still applied to the audio manager.
        if (view != null) view.setImageResource(route.getIconResId());
    }

    public void routeToSpeaker() {
        updateRouteIcon(AudioRouteType.SPEAKER, routeButton);
    }

    public void routeToEarpiece() {
        updateRouteIcon(AudioRouteType.EARPIECE, routeButton);
    }

    /** The player was released: nothing is loaded or started any more. */
    public void clearFocusState() {
        // isCompleted is left as it is; only the load, start and pause flags are cleared.
        isLoaded = isStarted = isPaused = false;
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /** Playback reached the end: the row shows the start position again. */
    public void onVoicemailFinished(Voicemail voicemail) {
        // The playback percent and the seek bar go back to zero, so the row reads as not started.
        isStarted = false;
        playbackPercent = 0;
        if (seekBar != null) seekBar.setProgress(0);
        // A player released at the end is loaded again, so Play starts the message from 0.
        if (mediaPlayer == null && expandedRow != null && playerView.getVisibility() == View.VISIBLE) preparePlayer(voicemail);
    }

    /** Stops and releases the player and closes the open row. */
    private void collapseExpanded() {
        isProgressRunning = false;
        // The poller is stopped before the player is released.
        if (progressThread != null) {
            progressThread.interrupt();
            progressThread = null;
        }
        if (mediaPlayer != null) {
            try {
                // Reset, then release; any exception is logged and the player reference is dropped
                // anyway.
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        // Focus is handed back with the same request object that startPlayback used.
        if (focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
            clearFocusState();
        }
        // With a row open, SCO is stopped even if playback never started.
        if (expandedRow != null) {
            clearFocusState();
            audioManager.stopBluetoothSco();
        }
        if (activity != null) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The expanded part of the row is hidden and the reference dropped. With nothing open, the
        // method only clears flags and the keep-screen-on flag.
        if (expandedRow != null) expandedRow.findViewById(R.id.voicemailExpandedLayout).setVisibility(View.GONE);
        expandedRow = null;
    }

    static String formatTime(int millis) {
        // Minutes are not capped: 75000 gives 1:15 and 3725000 gives 62:05. Locale.US keeps the
        // digits ASCII.
        return String.format(Locale.US, "%d:%02d", millis / 60000, millis / 1000 % 60);
    }
}
