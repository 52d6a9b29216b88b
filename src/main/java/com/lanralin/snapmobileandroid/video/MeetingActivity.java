package com.lanralin.snapmobileandroid.video;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.CallAudioState;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.databinding.BluetoothDeviceItemBinding;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.objects.OnCallAudioRouteChanged;
import com.lanralin.snapmobileandroid.utilities.AudioRouteUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.video.fragments.MeetingInfoDialogFragment;
import com.lanralin.snapmobileandroid.video.fragments.MeetingParticipantsAndChatFragment;
import com.lanralin.snapmobileandroid.video.fragments.MeetingParticipantsAndChatViewModel;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingChatFragment;
import com.lanralin.snapmobileandroid.video.models.Attendee;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingRepository;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsHelper;
import com.lanralin.snapmobileandroid.video.receivers.EndVideoCallReceiver;
import com.lanralin.snapmobileandroid.video.receivers.MuteMicrophoneReceiver;
import com.lanralin.snapmobileandroid.video.receivers.MuteVideoReceiver;

import app.listeners.MeetingInfoClickListener;
import app.listeners.MeetingResponseHandler;
import app.listeners.MeetingResponseLogger;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.linphone.core.Core;

/**
 * The meeting itself: the portal's meeting page (id given in the URL) in a WebView, which reads its
 * token through WebViewInterface; a SIP audio leg to the conference bridge, placed when the page
 * starts loading; and the portal socket for chat and meeting events. Extras: id, video_meeting, and
 * from the join preview is_video_on, is_speaker_on, audio_route (0 Bluetooth, 1 speaker, 2 earpiece)
 * and is_mic_on. The page's controls are driven through script calls; a notification offers mute,
 * video and end while the meeting runs.
 */
public class MeetingActivity extends AppCompatActivity {
    private static final String TAG = "MeetingActivityDebug";
    private static final int NOTIFICATION_ID = 7301;
    private static final OnCallAudioRouteChanged ROUTE_LISTENER = new MeetingActivity$32();
    /** Page layouts the layout button steps through, with their MeetingResponseLogger labels. */
    private static final String[] LAYOUTS = {"gridLayout", "spotlightLayout", "pictureLayout", "conversationLayout"};
    private static final int[] LAYOUT_LABELS = {0, 3, 4, 5};

    /** The running meeting, null when none runs. */
    public static MeetingActivity instance;
    /** SIP address of the meeting's conference bridge: the meeting id at the user's domain. */
    public static String conferenceAddress;
    /** This user among the meeting's attendees (a stand-in built from the user until the list loads). */
    public static Attendee selfAttendee;

    /** The portal session the socket subscribes with: domain and user (extension). */
    public static class Session {
        public String domain, user;
    }

    public final Session session = new Session();
    public WebView webView;
    public View controlsView, progressBar;
    public ImageView micButton, videoButton;
    public boolean callInitiated, videoEnabled, cameraFlipped, micEnabled, loading;
    public String bearerToken, meetingId;
    public Socket socket;
    public BottomSheetDialog bottomSheetDialog;
    public VideoMeeting meeting;
    public MeetingInfoDialogFragment meetingInfoDialog;
    public VideoMeetingRepository repository;
    public int audioRoute, layoutIndex;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isRunning() {
        return instance != null && !instance.isFinishing();
    }

    /** The host is the meeting's owner, or an attendee whose role is host. */
    public static boolean isHost() {
        return instance != null && (User.getExtension().equals(instance.meeting.user)
                || selfAttendee != null && "host".equals(selfAttendee.role));
    }

    /** Whether an attendee or sender id names this user: the extension stands whole in it (no digit beside it). */
    public static boolean isOwnId(String id) {
        return id != null && Pattern.compile("(?<!\\d)" + Pattern.quote(User.getExtension()) + "(?!\\d)").matcher(id).find();
    }

    public static boolean canInvite() {
        return isHost() || instance != null && instance.meeting.hostsCanEdit;
    }

    /** Called when the page starts and finishes loading: shows, then hides, the spinner. */
    public static void updateLoadingState(MeetingActivity activity) {
        activity.loading = !activity.loading;
        activity.progressBar.setVisibility(activity.loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_meeting);
        Intent intent = getIntent();
        meeting = (VideoMeeting) intent.getSerializableExtra("video_meeting");
        if (meeting == null) meeting = new VideoMeeting();
        meetingId = intent.getStringExtra("id") != null ? intent.getStringExtra("id") : meeting.meetingId;
        videoEnabled = intent.getBooleanExtra("is_video_on", true);
        micEnabled = intent.getBooleanExtra("is_mic_on", true);
        audioRoute = intent.getIntExtra("audio_route", intent.getBooleanExtra("is_speaker_on", true) ? 1 : 2);
        session.domain = User.getDomain();
        session.user = User.getExtension();
        bearerToken = ApiManager.extraHeader;
        // The meeting's own domain and host, as read from its server; a guest has none of their own,
        // and before the read answers a guest's meeting is on its link's host.
        String domain = meeting.domain == null || meeting.domain.isEmpty() ? session.domain : meeting.domain;
        conferenceAddress = "sip:" + meetingId + "@" + ((domain == null || domain.isEmpty()) && meeting.hostname != null ? meeting.hostname.split(":")[0] : domain);
        selfAttendee = new Attendee();
        selfAttendee.user = selfAttendee.extension = session.user;
        selfAttendee.domain = session.domain;
        if (intent.getStringExtra("guest_name") != null) selfAttendee.name = selfAttendee.displayName = intent.getStringExtra("guest_name");
        selfAttendee.isCurrentUser = true;

        webView = findViewById(R.id.web_view);
        controlsView = findViewById(R.id.controls_layout);
        progressBar = findViewById(R.id.progress_bar);
        micButton = findViewById(R.id.mic_button);
        videoButton = findViewById(R.id.video_button);
        ((TextView) findViewById(R.id.meeting_title)).setText(meeting.getName());
        findViewById(R.id.meeting_title).setOnClickListener(new MeetingInfoClickListener(this, 1));
        findViewById(R.id.back_button).setOnClickListener(new MeetingInfoClickListener(this, 0));
        micButton.setOnClickListener(v -> toggleMicrophone());
        videoButton.setOnClickListener(v -> toggleVideo());
        videoButton.setOnLongClickListener(v -> {
            webView.evaluateJavascript("toggleSelfVideoTile()", new MeetingResponseLogger(2));
            return true;
        });
        findViewById(R.id.flip_button).setOnClickListener(v -> webView.evaluateJavascript("flipCamera()", new MeetingResponseHandler(this, 1)));
        findViewById(R.id.layout_button).setOnClickListener(v -> {
            layoutIndex = (layoutIndex + 1) % LAYOUTS.length;
            webView.evaluateJavascript(LAYOUTS[layoutIndex] + "()", new MeetingResponseLogger(LAYOUT_LABELS[layoutIndex]));
        });
        findViewById(R.id.audio_route_button).setOnClickListener(v -> {
            audioRoute = AudioRouteUtility.hasBluetoothDevice() ? (audioRoute + 1) % 3 : audioRoute == 1 ? 2 : 1;
            applyAudioRoute();
        });
        findViewById(R.id.leave_button).setOnClickListener(v -> endCall());
        webView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) setControlsVisible(true);
            return false;
        });

        repository = new ViewModelProvider(this).get(MeetingParticipantsAndChatViewModel.class).repository;
        repository.helper.attendees.observe(this, list -> {
            for (Attendee attendee : (List<Attendee>) list) {
                if (attendee.isCurrentUser && instance == this) selfAttendee = attendee;
            }
        });
        repository.helper.updateResult.observe(this, result -> {
            if ("true".equals(result)) repository.loadMeeting(meeting);
        });
        repository.loadMeeting(meeting);

        MyConnectionList.registerAudioRouteListener(ROUTE_LISTENER);
        // The audio leg's SIP core, which a guest from a link has not started yet.
        LinphoneManager.createAndStart(this, false);
        Core core = LinphoneManager.getCore();
        if (core != null) core.setMicEnabled(micEnabled);
        micButton.setImageResource(micEnabled ? R.drawable.ic_mic_white : R.drawable.ic_mic_off_white);
        applyAudioRoute();
        updateVideoButton();
        connectSocket();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.addJavascriptInterface(new WebViewInterface(this, bearerToken), "WebViewInterface");
        webView.setWebViewClient(new MeetingActivity$30(this));
        webView.setWebChromeClient(new MeetingActivity$31());
        webView.loadUrl((meeting.hostname == null || meeting.hostname.isEmpty() ? User.user.getApiHostName().replace("/ns-api/", "/video?id=")
                : "https://" + meeting.hostname + "/video?id=") + meetingId);
        showNotification();
        setControlsVisible(true);
    }

    /** The portal socket; once connected MeetingActivity$5 subscribes the meeting's channels. */
    private void connectSocket() {
        String host = User.user.socketHostname;
        if (host == null || host.isEmpty()) return;
        try {
            socket = IO.socket(host.startsWith("http") ? host : "https://" + host);
            socket.on(Socket.EVENT_CONNECT, new MeetingActivity$5(this));
            socket.on(Socket.EVENT_DISCONNECT, new MeetingActivity$6());
            socket.on(Socket.EVENT_CONNECT_ERROR, new MeetingActivity$7());
            socket.on("meeting_event", new MeetingActivity$8());
            socket.on("ucinbox", new MeetingActivity$9());
            socket.on("uc-mesg", args -> runOnUiThread(() -> {
                VideoMeetingChatFragment chat = VideoMeetingChatFragment.currentInstance;
                if (chat != null && args.length > 0 && args[0] instanceof JSONObject) {
                    chat.onMessageReceived(ConversationMessage.fromJson(this, (JSONObject) args[0]));
                }
            }));
            socket.connect();
        } catch (Exception e) {
            Log.debug(TAG, "socket: " + e.getMessage());
        }
    }

    /** Telecom connection of the meeting's SIP call, if Telecom handles it. */
    private MyConnection connection() {
        Core core = LinphoneManager.getCore();
        Call call = core == null ? null : core.getCurrentCall();
        return call == null ? null : MyConnectionList.findConnection(call.getCallLog().getCallId(), call.getRemoteAddress().getUsername());
    }

    /** Sends the audio to Bluetooth (a device picked from a sheet when Telecom offers several), speaker or earpiece. */
    public void applyAudioRoute() {
        MyConnection connection = connection();
        CallAudioState state = connection == null ? null : connection.getCallAudioState();
        if (audioRoute == 0 && state != null && state.getSupportedBluetoothDevices().size() > 1) {
            LinearLayout list = new LinearLayout(this);
            list.setOrientation(LinearLayout.VERTICAL);
            for (BluetoothDevice device : state.getSupportedBluetoothDevices()) {
                BluetoothDeviceItemBinding row = DataBindingUtil.inflate(getLayoutInflater(), R.layout.bluetooth_device_item, list, true);
                row.mConnection = connection;
                row.mDevice = device;
                row.mListener = new MeetingActivity$35(this);
                row.invalidateAll();
                row.executePendingBindings();
            }
            bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(list);
            bottomSheetDialog.show();
        } else if (audioRoute == 0) {
            AudioRouteUtility.routeToBluetooth(connection);
        } else if (audioRoute == 1) {
            AudioRouteUtility.routeToSpeaker(connection);
        } else {
            AudioRouteUtility.routeToEarpiece(connection);
        }
    }

    /** Fades the controls in or out; shown controls hide again after five seconds. */
    public void setControlsVisible(boolean visible) {
        handler.removeCallbacksAndMessages(null);
        controlsView.setVisibility(View.VISIBLE);
        controlsView.animate().alpha(visible ? 1f : 0f).setListener(new MeetingActivity$37(this, visible));
        if (visible) handler.postDelayed(new MeetingActivity$38(this, false), 5000);
    }

    /** A control script has answered: the controls are shown again. */
    public void onScriptResult() {
        setControlsVisible(true);
    }

    public void updateVideoButton() {
        videoButton.setImageResource(videoEnabled ? R.drawable.ic_videocam_white : R.drawable.ic_videocam_off_white);
    }

    /** The page turns the camera on or off; MeetingActivity$34 flips videoEnabled when it answers. */
    public void toggleVideo() {
        webView.evaluateJavascript("toggleVideo()", new MeetingActivity$34(this));
    }

    /** Mutes or unmutes the SIP audio leg. */
    public void toggleMicrophone() {
        Core core = LinphoneManager.getCore();
        micEnabled = !micEnabled;
        if (core != null) core.setMicEnabled(micEnabled);
        micButton.setImageResource(micEnabled ? R.drawable.ic_mic_white : R.drawable.ic_mic_off_white);
    }

    /** Leaves the meeting: the audio leg ends, and the page's leave script closes the screen when it answers. */
    public void endCall() {
        hangUp();
        webView.evaluateJavascript("leaveMeeting()", new MeetingResponseHandler(this, 3));
    }

    /** The page reports the meeting ended (called on the page's bridge thread). */
    public void endMeeting() {
        runOnUiThread(() -> {
            hangUp();
            finish();
        });
    }

    private void hangUp() {
        Core core = LinphoneManager.getCore();
        if (callInitiated && core != null) core.terminateAllCalls();
        callInitiated = false;
    }

    /** Opens the chat (people false) or people panel over the page. */
    public void showPeopleOrChat(boolean people) {
        Bundle args = new Bundle();
        args.putSerializable("video_meeting", meeting);
        args.putBoolean("navigateToPeopleTab", people);
        Fragment panel = new MeetingParticipantsAndChatFragment();
        panel.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, panel).commit();
    }

    /**
     * Invites more people while the meeting runs: they are added to the meeting's attendees on the
     * server, and the attendee list is read again once the update is answered.
     */
    public void inviteAttendees(ArrayList<Attendee> invited) {
        ArrayList<Attendee> all = new ArrayList<>();
        if (repository.helper.attendees.getValue() != null) all.addAll((List<Attendee>) repository.helper.attendees.getValue());
        all.addAll(invited);
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "meeting");
        params.put("action", "update");
        params.put("domain", session.domain);
        params.put("user", session.user);
        params.put("id", meetingId);
        params.put("attendees", VideoMeetingsHelper.attendeesToString(all));
        VolleyUtility.sendRequest(this, User.user.getApiHostName(), params, repository.helper, repository.helper, repository.helper, 10, null);
    }

    private void showNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) manager.createNotificationChannel(new NotificationChannel("video_meeting", getString(R.string.meeting), NotificationManager.IMPORTANCE_LOW));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "video_meeting")
                .setSmallIcon(R.drawable.ic_videocam_white)
                .setContentTitle(meeting.getName())
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MeetingActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE))
                .addAction(R.drawable.ic_mic_off_white, getString(R.string.mute), broadcast(MuteMicrophoneReceiver.class))
                .addAction(R.drawable.ic_videocam_off_white, getString(R.string.video_on_off), broadcast(MuteVideoReceiver.class))
                .addAction(R.drawable.ic_reject_call_white, getString(R.string.leave_meeting), broadcast(EndVideoCallReceiver.class));
        try {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            Log.debug(TAG, "Notifications not allowed: " + e.getMessage());
        }
    }

    private PendingIntent broadcast(Class<?> receiver) {
        return PendingIntent.getBroadcast(this, receiver.hashCode(), new Intent(this, receiver), PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onBackPressed() {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (panel != null) {
            getSupportFragmentManager().beginTransaction().remove(panel).commit();
        } else {
            endCall();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (socket != null) socket.disconnect();
        hangUp();
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        if (instance == this) instance = null;
        webView.destroy();
        super.onDestroy();
    }
}
