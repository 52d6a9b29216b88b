/*
 * Drives one open conversation screen. It reads the arguments into statics, builds the message
 * list, the attach sheet, the media box and the SMS line picker, and wires observers for presence,
 * messages, video meetings and participant changes. Text is shown at once and then sent by
 * sendMessage on the single-thread sendExecutor. Pictures go through preparing tasks on
 * LinphoneActivity.executor and then into uploadMedia. refreshMessages reads the whole session on
 * the executor and swaps it into ConversationSession.messages and the adapter on the UI thread,
 * but only if the same session is still open. Because instance and sessionId are static, only one
 * conversation is live at a time.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.AddParticipantsFragment;
import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;
import com.lanralin.snapmobileandroid.fragments.adapters.ChatDetailsRVAdapter;
import com.lanralin.snapmobileandroid.fragments.adapters.MMSRecyclerView;
import com.lanralin.snapmobileandroid.fragments.adapters.OnMMSSelected;
import com.lanralin.snapmobileandroid.iotumVideo.manager.IOTUMVideoRepo;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingAction;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;
import com.lanralin.snapmobileandroid.iotumVideo.models.MyMeetingRoomDetails;
import com.lanralin.snapmobileandroid.iotumVideo.viewModels.IOTUMVideoViewModel;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.MMSItem;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.objects.ConversationsList;
import com.lanralin.snapmobileandroid.objects.ImageStack;
import com.lanralin.snapmobileandroid.objects.OnFailedMediaClicked;
import com.lanralin.snapmobileandroid.objects.OnLastPictureLoaded;
import com.lanralin.snapmobileandroid.objects.OnNewMessageSent;
import com.lanralin.snapmobileandroid.objects.OnRichContentCommitted;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.MmsItemUtility;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.TimestampHelper;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.uicomponents.RichContentEditText;
import com.lanralin.snapmobileandroid.viewModels.ChatAndSMSDetailsViewModel;
import com.lanralin.snapmobileandroid.viewModels.PresenceAvailabilityViewModel;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.chat.SharedViewModel;

/**
 * One conversation (chat, SMS or MMS; one-to-one or group). Arguments: "number" (the other party),
 * "participants" (a group's members, or null), "id" (the session id, "" for a session the server
 * has not made yet) and "smsani" (the SMS line the conversation uses). The open conversation is
 * kept in statics, so pushes, uploads and the background tasks ($N) can reach it.
 */
public class ChatAndSMSDetailsFragment extends Fragment implements OnLastPictureLoaded, OnNewMessageSent, OnFailedMediaClicked,
        OnMMSSelected, OnRichContentCommitted {
    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult; they must stay
     * distinct from each other.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_MEDIA_PERMISSION = 56;
    /** Upload limits in bytes: chat media, and MMS over the carrier (the SMS line); onCreate sets the user's. */
    public static int maxFileSize = 5 * 1024 * 1024, maxSmsSize = 1024 * 1024;
    /** Sends texts one at a time, so the server stores a conversation's messages in the order sent. */
    public static final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set in onCreate and onResume. onDestroy clears it only if it still points here, so a newer
     * screen survives an older screen's teardown.
     */
    public static ChatAndSMSDetailsFragment instance;
    /**
     * A new screen overwrites this static. refreshMessages compares it with the id it captured, to
     * drop results for a session that is no longer open.
     */
    public static String sessionId = "";
    /**
     * Null for a one-to-one conversation, because onCreate turns an empty list into null; many
     * methods branch on that null.
     */
    public static ArrayList<String> participants;
    public static String contactNumber = "";
    public static String smsAni = "";
    /**
     * The size of the last list read by refreshMessages, which is passed to
     * ConversationSession.updateCount.
     */
    public static int messageCount;
    /**
     * True between onResume and onPause.
     */
    public static boolean isInForeground;
    /**
     * Static view reference, cleared in onDestroyView; findSentMediaHolder checks it for null
     * before use.
     */
    public static RecyclerView messageRecyclerView;
    /**
     * Status text and styling for rows. onCreateView sets the failed values from resources, and
     * uploadMedia sets sentStatusText to the relative time of each upload.
     */
    public static String sentStatusText = "", failedStatusText = "";
    public static Object failedStatusSpan;
    public static int failedStatusColor;

    public ChatDetailsRVAdapter messageAdapter;
    /**
     * Its selectedItems map holds the pictures picked in the media box; sendMessage sends them and
     * hideAttachmentBox empties the map.
     */
    public MMSRecyclerView mmsAdapter;
    /**
     * Fixed in onCreate by isCellularConversation; it decides between SMS and chat for sending,
     * attaching and the adapter's layout.
     */
    public boolean isCellular;
    public SharedPreferences prefs;
    /**
     * The SMS line chosen on this screen; it stays empty until getAppropriateSmsNumber picks one.
     */
    public String smsSenderNumber = "";
    public String sessionName = "";
    /** The session's muted flag, as the server holds it (read when the conversation opens). */
    public boolean muted;
    /**
     * launchCamera sets these before the camera opens; they stay on the fragment across the camera
     * activity.
     */
    public String cameraImagePath;
    public Uri cameraUri;
    public TextView sendSmsVia;
    public View attachIcon, attachLayout, progressBar, smsViaLayout, mediaBox;
    public RichContentEditText messageText;
    /**
     * One sheet is reused for every failed picture; showFailedMediaSheet replaces its content each
     * time.
     */
    public BottomSheetDialog failedMediaSheet;
    public IOTUMVideoViewModel videoViewModel;
    /**
     * Main-thread handler for the periodic refresh and for the delayed re-read after participant
     * changes.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted 60 seconds after onResume and removed in onPause.
     */
    public final Runnable refreshRunnable = new ChatAndSMSDetailsFragment$18(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so code that reaches the open screen through the statics finds this
        // one.
        instance = this;
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Missing string arguments are stored as empty, which later checks treat as no contact, no
        // session or no line.
        contactNumber = args.getString("number") == null ? "" : args.getString("number");
        participants = args.getStringArrayList("participants");
        if (participants != null && participants.isEmpty()) participants = null;
        sessionId = args.getString("id") == null ? "" : args.getString("id");
        smsAni = args.getString("smsani") == null ? "" : args.getString("smsani");
        // Each open starts with a count of 0 and a fresh shared list, so the previous
        // conversation's messages never show here.
        messageCount = 0;
        ConversationSession.messages = new ArrayList<>();
        // A group name found in the cached conversations list takes precedence over the
        // session_name argument.
        ConversationsList conversation = ConversationsList.find(sessionId);
        sessionName = conversation != null && conversation.groupName != null ? conversation.groupName : args.getString("session_name", "");
        prefs = requireActivity().getSharedPreferences(getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        // Must run after the arguments are read, because it tests smsAni, participants and
        // contactNumber.
        isCellular = isCellularConversation();
        // The user's PORTAL_CHAT_FILE_SIZE_LIMIT and PORTAL_MMS_MAX_SIZE (1 MB without one).
        maxFileSize = (int) User.user.fileSizeLimit;
        // \d+ accepts plain digits only. For example, "2097152" is used as given, while "2 MB" or
        // an empty value falls back to 1048576.
        maxSmsSize = User.user.maxSMSSize.matches("\\d+") ? Integer.parseInt(User.user.maxSMSSize) : 1024 * 1024;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_and_sms_details, container, false);
        Context context = requireContext();
        // Reset for each new view; uploadMedia fills it in later.
        sentStatusText = "";
        failedStatusText = getString(R.string.failed_to_send_mms);
        failedStatusColor = ContextCompat.getColor(context, R.color.red);
        failedStatusSpan = new ImageSpan(context, R.drawable.ic_presence_circle_red);
        progressBar = view.findViewById(R.id.chat_progress_bar);
        messageRecyclerView = view.findViewById(R.id.chat_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps the newest messages at the bottom, and the list opens
        // scrolled there.
        layoutManager.setStackFromEnd(true);
        messageRecyclerView.setLayoutManager(layoutManager);
        // The two booleans tell the adapter whether this is a group (participants is not null) and
        // whether it is SMS.
        messageAdapter = new ChatDetailsRVAdapter(new ArrayList<>(), requireActivity(), this, this, this, participants != null, isCellular);
        messageRecyclerView.setAdapter(messageAdapter);
        smsViaLayout = view.findViewById(R.id.send_sms_via_layout);
        sendSmsVia = view.findViewById(R.id.send_sms_via);
        smsViaLayout.setOnClickListener(new ChatAndSMSDetailsFragment$10(this, smsViaLayout));
        sendSmsVia.setOnClickListener(new ChatAndSMSDetailsFragment$11(this, sendSmsVia));
        view.findViewById(R.id.send_sms_via_arrow).setOnClickListener(new ChatAndSMSDetailsFragment$12(this, view));
        attachIcon = view.findViewById(R.id.chat_attach_icon);
        attachLayout = view.findViewById(R.id.chat_attach_layout);
        attachLayout.setOnClickListener(v -> showAttachSheet());
        mediaBox = view.findViewById(R.id.chat_media_box);
        mmsAdapter = new MMSRecyclerView(this);
        ((RecyclerView) mediaBox).setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ((RecyclerView) mediaBox).setAdapter(mmsAdapter);
        messageText = view.findViewById(R.id.chat_edit_text);
        messageText.setCallback(this);
        view.findViewById(R.id.chat_send_button).setOnClickListener(v -> sendMessage());
        failedMediaSheet = new BottomSheetDialog(context);
        // The line picker row appears only for SMS when the user has at least one line;
        // getAppropriateSmsNumber then fills smsSenderNumber and the label.
        if (isCellular && SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty()) {
            smsViaLayout.setVisibility(View.VISIBLE);
            getAppropriateSmsNumber();
        }
        // Chat can always attach. SMS can attach only when the chosen line exists and is
        // MMS-capable, so with no line chosen the attach controls stay hidden.
        boolean canAttach = !isCellular || (findSmsNumber(smsSenderNumber) != null && findSmsNumber(smsSenderNumber).isMMSCapable());
        attachIcon.setVisibility(canAttach ? View.VISIBLE : View.GONE);
        attachLayout.setVisibility(canAttach ? View.VISIBLE : View.GONE);

        PresenceAvailabilityViewModel presence = new ViewModelProvider(requireActivity()).get(PresenceAvailabilityViewModel.class);
        presence.availabilityLiveData.observe(getViewLifecycleOwner(), new ChatAndSMSDetailsFragment$2(this));
        presence.statusLiveData.observe(getViewLifecycleOwner(), new ChatAndSMSDetailsFragment$3(this));
        new ViewModelProvider(requireActivity()).get(ChatAndSMSDetailsViewModel.class).messagesLiveData
                .observe(getViewLifecycleOwner(), new ChatOrContactDetailsObserver(this, 0));
        videoViewModel = new ViewModelProvider(this).get(IOTUMVideoViewModel.class);
        videoViewModel.updateResult.observe(getViewLifecycleOwner(), new ChatAndSMSDetailsFragment$1(this));
        // After a participant change it waits one second, then re-reads the whole session and
        // scrolls to the newest message.
        new ViewModelProvider(requireActivity()).get(SharedViewModel.class).participantsUpdated.observe(getViewLifecycleOwner(), updated -> {
            if (Boolean.TRUE.equals(updated)) handler.postDelayed(() -> refreshMessages(true), 1000L);
        });
        // Tied to the view lifecycle, so the menu is removed together with the view.
        requireActivity().addMenuProvider(new ChatMenu(), getViewLifecycleOwner());

        if (getActivity() instanceof LinphoneActivity) ((LinphoneActivity) getActivity()).setChatTitle(getTitle());
        // The first read; it does nothing for a new session whose id is still empty.
        refreshMessages(true);
        if (!sessionId.isEmpty()) LinphoneActivity.executor.submit(new ChatAndSMSDetailsFragment$24());
        FragmentActivity activity = requireActivity();
        // Reads the muted flag off the UI thread, then rebuilds the menu so Mute shows it. The
        // activity was captured beforehand, so the task does not call requireActivity once it
        // runs.
        if (!sessionId.isEmpty()) LinphoneActivity.executor.submit(() -> {
            muted = MyFirebaseMessagingService.isSessionMuted(sessionId, activity);
            activity.runOnUiThread(activity::invalidateOptionsMenu);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        isInForeground = true;
        // One refresh 60 seconds after each resume; onPause cancels it if it is still pending.
        handler.postDelayed(refreshRunnable, 60000L);
    }

    @Override
    public void onPause() {
        isInForeground = false;
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        messageRecyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /** The group's name (else its members but the user), else the contact's name, else the formatted number. */
    public String getTitle() {
        if (sessionName != null && !sessionName.isEmpty()) return sessionName;
        if (participants != null) {
            ArrayList<String> names = new ArrayList<>();
            // Members are compared without their domain; the user's own extension and the user's
            // SMS lines are left out.
            for (Object member : toContacts(participants)) {
                Contact contact = ContactUtility.findContact((String) member);
                if (member.equals(User.getExtension()) || findSmsNumber((String) member) != null) continue;
                // Known contacts give only their first name; unknown members appear as formatted
                // numbers.
                names.add(contact != null ? contact.getFirstName() : FormatPhoneNumber.format((String) member));
            }
            // If every member was skipped, the title is empty.
            return TextUtils.join(", ", names);
        }
        Contact contact = ContactUtility.findContact(contactNumber);
        return contact != null ? contact.getWholeName(getContext()) : FormatPhoneNumber.format(contactNumber);
    }

    /** SMS when the conversation has an SMS line or its party is a phone number (10 digits or more). */
    public boolean isCellularConversation() {
        if (smsAni != null && !smsAni.isEmpty()) return true;
        if (participants != null) {
            // A single member with no @ and 10 or more digits makes the whole group SMS. For
            // example, an extension like 101 has 3 digits and does not count, while a number with
            // 11 digits after dropping punctuation does.
            for (String p : participants) if (!p.contains("@") && p.replaceAll("\\D", "").length() >= 10) return true;
            return false;
        }
        return contactNumber != null && !contactNumber.contains("@") && contactNumber.replaceAll("\\D", "").length() >= 10;
    }

    /**
     * Matches the text of the user's lines exactly, so a formatted number will not match the same
     * number stored raw.
     */
    private static SMSNumber findSmsNumber(String number) {
        if (SMSNumber.smsNumbers == null || number == null) return null;
        for (SMSNumber n : SMSNumber.smsNumbers) if (n.getNumber().equals(number)) return n;
        return null;
    }

    /**
     * The line this conversation sends SMS from: the one picked here, else the conversation's own
     * line (smsani), else the saved line, else the first. Shown in "Sending SMS using ...".
     */
    public String getAppropriateSmsNumber() {
        ArrayList<SMSNumber> numbers = SMSNumber.smsNumbers;
        if (numbers == null || numbers.isEmpty()) return "";
        // A line already picked here is kept as long as it is still among the user's lines.
        if (findSmsNumber(smsSenderNumber) == null) {
            int saved = SharedPreferencesUtility.getInt(prefs, "Saved SMS Number");
            smsSenderNumber = findSmsNumber(smsAni) != null ? smsAni : numbers.get(saved >= 0 && saved < numbers.size() ? saved : 0).getNumber();
        }
        // Written on every call, so the shared ConversationSession.smsNumber follows this screen's
        // choice.
        ConversationSession.smsNumber = smsSenderNumber;
        if (sendSmsVia != null) sendSmsVia.setText(getString(R.string.sending_sms_using) + " " + FormatPhoneNumber.format(smsSenderNumber));
        return smsSenderNumber;
    }

    /** Who a first message creates the session with: the group's members but the user, or the party. */
    public String getDestination() {
        if (participants == null) return contactNumber;
        ArrayList<String> others = new ArrayList<>();
        for (String p : participants) {
            // The user can appear as a bare extension or as extension@domain; both forms, and the
            // user's own SMS lines, are dropped.
            if (p.equals(User.getExtension() + "@" + User.getDomain()) || p.equals(User.getExtension()) || findSmsNumber(p) != null) continue;
            others.add(p);
        }
        // Joined with commas and no spaces. With no one left the destination is empty.
        return TextUtils.join(",", others);
    }

    /**
     * Form-encodes a value for the API parameters. Null becomes empty, and an encoding failure
     * also yields empty.
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * UTC time as yyyy-MM-dd HH:mm:ss, used as the timestamp of the local copy of a sent message.
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe.
     */
    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Sends the typed text (and any media picked in the media box) to the conversation. */
    public void sendMessage() {
        // Picked media are sent first, even when the text turns out to be empty.
        if (!mmsAdapter.selectedItems.isEmpty()) sendSelectedMedia();
        String text = messageText.getText() == null ? "" : messageText.getText().toString().trim();
        // Text that is only whitespace sends nothing.
        if (text.isEmpty()) return;
        // The box is cleared before the request is built, so a quick second tap finds it empty and
        // sends nothing.
        messageText.setText("");
        String sender = isCellular ? getAppropriateSmsNumber() : "";
        // SMS adds type=sms and the sending line as from_num, while chat sends type=chat.
        // destination is always included, which is what a first message in a not-yet-created
        // session relies on.
        String params = "object=message&action=create&domain=" + encode(User.getDomain()) + "&user=" + encode(User.getExtension())
                + "&session_id=" + encode(sessionId) + "&message=" + encode(text) + "&destination=" + encode(getDestination())
                + (isCellular ? "&type=sms&from_num=" + encode(sender) : "&type=chat") + "&format=json";
        // The local copy is added to both the shared list and the adapter before the request runs,
        // so the user sees it at once.
        ConversationMessage message = new ConversationMessage(now(), isCellular ? "sms" : "chat", text, User.getUid(), sender, "all", sessionId);
        ConversationSession.messages.add(message);
        messageAdapter.addMessage(message);
        sendExecutor.submit(new ChatAndSMSDetailsFragment$25(this, params));
    }

    /** Each picked picture is prepared ($20 for a GIF, $21 for others) and uploaded. */
    public void sendSelectedMedia() {
        // Iterates over a copy of the picked items. The tasks receive only each Uri, so clearing
        // the selection afterwards does not affect them.
        for (Object o : new ArrayList<>(mmsAdapter.selectedItems.keySet())) {
            MMSItem item = (MMSItem) o;
            // A GIF is detected by the file name ending in .gif, in any case.
            boolean gif = item.getName() != null && item.getName().toLowerCase(Locale.ROOT).endsWith(".gif");
            LinphoneActivity.executor.submit(gif ? new ChatAndSMSDetailsFragment$20(this, item.getUri()) : new ChatAndSMSDetailsFragment$21(this, item.getUri(), null));
        }
        hideAttachmentBox();
    }

    /**
     * Called from the preparing tasks with the base64 data ("" when too large, null on error):
     * uploads it and shows it as a sending picture.
     */
    public void uploadMedia(Uri uri, String data, String extension) {
        FragmentActivity activity = getActivity();
        // Null data, empty data or a detached fragment ends the call here, and nothing is shown.
        if (data == null || data.isEmpty() || activity == null) return;
        ImageStack.getInstance().add(uri);
        // SMS sends from the chosen line as mms; chat sends chat-media with no line. Only a gif
        // extension keeps image/gif; every other picture is labelled image/jpeg.
        ConversationMessage message = ConversationMessage.sendMediaMessage(isCellular ? smsSenderNumber : "", getDestination(), data,
                isCellular ? "mms" : "chat-media", "gif".equals(extension) ? "image/gif" : "image/jpeg", uri);
        // A null result from sendMediaMessage adds no row.
        if (message == null) return;
        message.mediaUrl = uri.toString();
        sentStatusText = TimestampHelper.getRelativeTime(activity, message.timestamp);
        // The lists change only on the UI thread, because this method is called from the
        // background preparing tasks.
        activity.runOnUiThread(() -> {
            ConversationSession.messages.add(message);
            if (messageAdapter != null) messageAdapter.addMessage(message);
        });
    }

    /** Shows a message to the user (from any thread). */
    public void navigateBackWithResult(String result) {
        // Safe to call from any thread; with no activity or no view attached, the message is
        // dropped.
        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(() -> {
            if (getView() != null) Snackbar.make(getView(), result, Snackbar.LENGTH_LONG).show();
        });
    }

    /** The time of a message; in a group a received one is preceded by its sender's name. */
    public CharSequence getMessageSubtitle(ConversationMessage message, boolean received) {
        String time = TimestampHelper.getRelativeTime(getContext(), message.timestamp);
        if (!received || participants == null) return time;
        String name = ChatDetailsRVAdapter.resolveSenderName(getContext(), message.fromUid, message.fromNumber == null ? "" : message.fromNumber);
        return Html.fromHtml("<b>" + TextUtils.htmlEncode(name) + "</b> \u00b7 " + time, Html.FROM_HTML_MODE_LEGACY);
    }

    /** The shown row of the sent picture with this Uri, or null. */
    public ChatDetailsRVAdapter.MediaSent findSentMediaHolder(Uri uri) {
        if (messageAdapter == null || messageRecyclerView == null || uri == null) return null;
        for (int i = 0; i < messageAdapter.messages.size(); i++) {
            if (!uri.equals(messageAdapter.messages.get(i).mediaUri)) continue;
            // Only rows that are currently laid out have a holder. An off-screen match gives null
            // here, and the search moves on to later rows.
            RecyclerView.ViewHolder holder = messageRecyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof ChatDetailsRVAdapter.MediaSent) return (ChatDetailsRVAdapter.MediaSent) holder;
        }
        return null;
    }

    public void showAttachSheet() {
        BottomSheetDialog sheet = new BottomSheetDialog(requireContext());
        View layout = getLayoutInflater().inflate(R.layout.chat_attach_sheet, null);
        layout.findViewById(R.id.attach_camera).setOnClickListener(new ChatAndSMSDetailsFragment$13(this, sheet));
        layout.findViewById(R.id.attach_gallery).setOnClickListener(new ChatAndSMSDetailsFragment$14(this, sheet));
        sheet.setContentView(layout);
        sheet.show();
    }

    /** Takes a photo into the app's pictures folder; $19 sends it. */
    public void launchCamera() {
        try {
            // The file is created in the app's external DCIM folder before the camera opens. It is
            // shared through the FileProvider authority package name + ".provider", which the
            // manifest must declare.
            File file = File.createTempFile("chat_", ".jpg", requireContext().getExternalFilesDir(Environment.DIRECTORY_DCIM));
            cameraImagePath = file.getAbsolutePath();
            cameraUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Write permission on the Uri lets the camera app fill in the file.
            startActivityForResult(intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
        } catch (Exception e) {
            // Any failure, such as no storage or no camera app, is only printed, and the tap then
            // does nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture is handed to $19; a cancelled capture does nothing here.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) LinphoneActivity.executor.submit(new ChatAndSMSDetailsFragment$19(this));
    }

    private static String mediaPermission() {
        // From API 33, image access uses READ_MEDIA_IMAGES; older releases use
        // READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /** Opens the box of the device's pictures (read into mms_item_table), asking for access first. */
    public static void openMediaPicker(ChatAndSMSDetailsFragment fragment) {
        // Without access it only asks for it; onRequestPermissionsResult calls this method again
        // once the permission is granted.
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), mediaPermission()) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{mediaPermission()}, REQUEST_MEDIA_PERMISSION);
            return;
        }
        MmsItemUtility.fetchAllPhotosAndVideos(fragment.getActivity());
        fragment.mediaBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_MEDIA_PERMISSION) return;
        // Only the first result is checked, because only one permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openMediaPicker(this);
        } else {
            // On a denial, offers Settings ($31) or Cancel ($30).
            new AlertDialog.Builder(requireContext()).setTitle(R.string.storage_permission_title).setMessage(R.string.storage_permission_warning)
                    .setPositiveButton(R.string.title_settings, new ChatAndSMSDetailsFragment$31(this))
                    .setNegativeButton(R.string.cancel, new ChatAndSMSDetailsFragment$30()).show();
        }
    }

    public void hideAttachmentBox() {
        // Does nothing before the view exists.
        if (mediaBox == null) return;
        mediaBox.setVisibility(View.GONE);
        mmsAdapter.selectedItems.clear();
        // Every thumbnail is redrawn, so none still shows as picked.
        mmsAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing is done with the selection here; sendMessage reads mmsAdapter.selectedItems instead.
     */
    @Override
    public void onItemsSelected(LinkedHashMap selectedMediaItems) {
    }

    /** A picture or GIF from the keyboard is sent at once. */
    @Override
    public void onRichContentCommitted(InputContentInfoCompat inputContentInfo) {
        // The permission is requested before the content Uri is handed to the tasks that read it.
        inputContentInfo.requestPermission();
        Uri uri = inputContentInfo.getContentUri();
        boolean gif = inputContentInfo.getDescription().hasMimeType("image/gif");
        // GIFs go to $20 as they do in sendSelectedMedia; other images go to $22 here instead of
        // $21.
        LinphoneActivity.executor.submit(gif ? new ChatAndSMSDetailsFragment$20(this, uri) : new ChatAndSMSDetailsFragment$22(this, uri, null));
    }

    /** A failed picture was tapped: resend ($39) or remove it. */
    @Override
    public void showFailedMediaSheet(Uri mediaUri) {
        int position = -1;
        // The last match is kept, so when several rows share a Uri the latest position is used.
        for (int i = 0; i < messageAdapter.messages.size(); i++) if (mediaUri != null && mediaUri.equals(messageAdapter.messages.get(i).mediaUri)) position = i;
        if (position < 0) return;
        ConversationMessage message = messageAdapter.messages.get(position);
        View layout = getLayoutInflater().inflate(R.layout.mms_failed_sheet_layout, null);
        // The position is fixed when the sheet opens, and $39 carries it to the resend.
        layout.findViewById(R.id.mms_sheet_resend_layout).setOnClickListener(new ChatAndSMSDetailsFragment$39(this, position));
        layout.findViewById(R.id.mms_sheet_delete_layout).setOnClickListener(v -> {
            failedMediaSheet.dismiss();
            // The failed entry is removed under the same ImageStack lock that $39$1 takes; the
            // message is then dropped from both the shared list and the adapter.
            synchronized (ImageStack.getInstance()) {
                ImageStack.getInstance().failedMedia.removeIf(m -> mediaUri.equals(m.mediaUri));
            }
            ConversationSession.messages.remove(message);
            messageAdapter.removeMessage(message);
        });
        failedMediaSheet.setContentView(layout);
        failedMediaSheet.show();
    }

    /** The add-participants screen for this group; when it is done the messages are read again. */
    public void openAddParticipants() {
        AddParticipantsFragment fragment = new AddParticipantsFragment();
        Bundle args = new Bundle();
        args.putString("id", sessionId);
        // Both lists hold the members without their domains; two toContacts calls give two
        // separate list objects.
        args.putStringArrayList("participants", toContacts(participants));
        args.putStringArrayList("already in convo", toContacts(participants));
        fragment.setArguments(args);
        fragment.show(getChildFragmentManager(), "AddParticipantsFragment");
    }

    @Override
    public void onLastPictureLoaded() {
        // Runs $26 right here on the calling thread, as refreshMessages does after a
        // scroll-to-last load.
        new ChatAndSMSDetailsFragment$26().run();
    }

    @Override
    public void onNewMessageSent() {
        new ChatAndSMSDetailsFragment$26().run();
    }

    /**
     * Reads the open session's messages (oldest first) into ConversationSession.messages and the
     * list; scrollToLast also scrolls to the newest.
     */
    public static void refreshMessages(boolean scrollToLast) {
        // instance and sessionId are read once, before the background work starts, so the task
        // works on one fixed session.
        ChatAndSMSDetailsFragment fragment = instance;
        String sid = sessionId;
        // There is nothing to read for a session the server has not created yet.
        if (fragment == null || sid == null || sid.isEmpty()) return;
        Context context = fragment.getContext();
        LinphoneActivity.executor.submit(() -> {
            ArrayList<ConversationMessage> list = new ArrayList<>();
            try {
                // The whole session is requested in one call, in ascending order; the shown code
                // does no paging.
                String params = "object=message&action=read&session_id=" + encode(sid) + "&user=" + encode(User.getExtension())
                        + "&domain=" + encode(User.getDomain()) + "&order=asc&format=json";
                JSONArray array = new JSONArray(ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params, new MutableInteger(), VolleyUtility.userAgent(context)));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    // Entries that fail isValidSession are skipped.
                    if (ConversationSession.isValidSession(json)) list.add(ConversationMessage.fromJson(context, json));
                }
            } catch (Exception e) {
                // Any failure, whether network or JSON, leaves the current list untouched.
                e.printStackTrace();
                return;
            }
            // Sorted again locally by the timestamp text. This matches time order for zero-padded
            // forms such as yyyy-MM-dd HH:mm:ss.
            list.sort((a, b) -> String.valueOf(a.timestamp).compareTo(String.valueOf(b.timestamp)));
            FragmentActivity activity = fragment.getActivity();
            // The result is dropped if another session has been opened in the meantime or the
            // fragment has detached.
            if (activity == null || !sid.equals(sessionId)) return;
            activity.runOnUiThread(() -> {
                // The shared list is replaced on the UI thread, the same thread on which sent
                // messages are added to it.
                ConversationSession.messages = list;
                messageCount = list.size();
                ConversationSession.getInstance().updateCount(sid, messageCount, true);
                if (fragment.messageAdapter == null) return;
                fragment.messageAdapter.setMessages(list, scrollToLast);
                // Without a scroll, every row is redrawn; with one, $26 runs instead.
                if (!scrollToLast) fragment.messageAdapter.notifyDataSetChanged();
                else new ChatAndSMSDetailsFragment$26().run();
            });
        });
    }

    /** Opens the video meeting made for this conversation, or the user's own room without one. */
    public static void startIotumMeeting(ChatAndSMSDetailsFragment fragment, MeetingModel meetingModel) {
        Context context = fragment.getContext();
        if (context == null) return;
        // The room details are read even when a meeting exists, because the host id and host name
        // come from them in both cases.
        MyMeetingRoomDetails details = GsonUtility.getMyMeetingRoomDetails(context);
        String roomId = meetingModel != null ? meetingModel.getRoomId() : details.getRoomId();
        String title = meetingModel != null ? meetingModel.getTitle() : details.getTitle();
        IOTUMVideoRepo.launchMeeting(context, MeetingAction.START, IOTUMVideoRepo.buildMeetingLink(roomId), title, details.getHostId(), details.getHostName());
    }

    /** Lists the user's SMS lines; $15 switches to the tapped one. */
    public static void showSmsNumberPicker(ChatAndSMSDetailsFragment fragment) {
        ArrayList<String> numbers = new ArrayList<>();
        // Rows follow the order of SMSNumber.smsNumbers, so a row's position equals that line's
        // index in the list.
        for (SMSNumber number : SMSNumber.smsNumbers) numbers.add(FormatPhoneNumber.format(number.getNumber()));
        ListView list = new ListView(fragment.requireContext());
        list.setAdapter(new ArrayAdapter<>(fragment.requireContext(), R.layout.dropdown_item, numbers));
        AlertDialog dialog = new AlertDialog.Builder(fragment.requireContext()).setView(list).create();
        list.setOnItemClickListener(new ChatAndSMSDetailsFragment$15(fragment, dialog));
        dialog.show();
    }

    /** Group members without their domain ("101@acme.example" gives "101"); null stays null. */
    public static ArrayList toContacts(ArrayList<String> members) {
        if (members == null) return null;
        ArrayList<String> numbers = new ArrayList<>();
        // The member is cut at its first @.
        for (String member : members) numbers.add(member.contains("@") ? member.substring(0, member.indexOf('@')) : member);
        return numbers;
    }

    /** Decodes a photo scaled down by a power of two until its longer side is at most 1600 pixels. */
    public static Bitmap decodeResizedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For example, for a 4000 x 3000 photo, 4000 exceeds 1600 so the factor becomes 2, 2000
        // still exceeds 1600 so it becomes 4, and 1000 fits, so the photo decodes at 1000 x 750.
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1600) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static String extensionOf(String member) {
        // The same cut as toContacts, applied to one value; null becomes empty.
        return member == null ? "" : member.contains("@") ? member.substring(0, member.indexOf('@')) : member;
    }

    /** Whether a presence change (keys are extensions) concerns someone in this conversation. */
    public static boolean containsCurrentParticipant(ChatAndSMSDetailsFragment fragment, Set keys) {
        // A one-to-one conversation checks only the contact's extension.
        if (participants == null) return keys.contains(extensionOf(contactNumber));
        for (String member : participants) if (keys.contains(extensionOf(member))) return true;
        return false;
    }

    /** Whether a chat-availability change (keys are extensions) concerns a shown message's sender. */
    public static boolean hasAffectedMessages(ChatAndSMSDetailsFragment fragment, Set keys) {
        // Every shown message is scanned on each change.
        for (ConversationMessage message : fragment.messageAdapter.messages) if (keys.contains(extensionOf(message.fromUid))) return true;
        return false;
    }

    /** The conversation's menu: meeting, participants, name, mute and delete (leave for a group). */
    private class ChatMenu implements MenuProvider {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            // Item ids 1 to 5 are the cases in onMenuItemSelected, so a new item needs a matching
            // case there.
            if (User.iotumVideoEnabled(requireContext())) menu.add(0, 1, 0, R.string.start_meeting);
            if (participants != null) {
                menu.add(0, 2, 0, R.string.participants);
                menu.add(0, 3, 0, R.string.name);
            }
            // The checked state comes from muted, which is why onCreateView rebuilds the menu once
            // muted has been read.
            menu.add(0, 4, 0, R.string.mute).setCheckable(true).setChecked(muted);
            menu.add(0, 5, 0, R.string.delete);
        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            Context context = requireContext();
            switch (item.getItemId()) {
                case 1: {
                    ArrayList<String> emails = new ArrayList<>();
                    // A one-to-one conversation is wrapped in a one-item list so both cases go
                    // through toContacts. Members with no contact or no email add nothing.
                    for (Object number : participants != null ? toContacts(participants) : toContacts(new ArrayList<>(java.util.Collections.singletonList(contactNumber)))) {
                        Contact contact = ContactUtility.findContact((String) number);
                        if (contact != null && contact.email != null) emails.addAll(contact.email);
                    }
                    // The result arrives through updateResult, which onCreateView observes with
                    // $1.
                    videoViewModel.createConference(emails);
                    return true;
                }
                case 2:
                    // openAddParticipants is registered with the shared model before the
                    // participants sheet opens, so that sheet can call back into this screen.
                    new ViewModelProvider(requireActivity()).get(SharedViewModel.class).addParticipantsListener.setValue(ChatAndSMSDetailsFragment.this::openAddParticipants);
                    ViewParticipantsFragment.newInstance(sessionId, participants).show(getChildFragmentManager(), "ViewParticipantsFragment");
                    return true;
                case 3: {
                    EditText name = new EditText(context);
                    name.setText(sessionName);
                    new AlertDialog.Builder(context).setTitle(R.string.name).setView(name)
                            .setPositiveButton(R.string.ok, new ChatAndSMSDetailsFragment$32(ChatAndSMSDetailsFragment.this, name))
                            .setNegativeButton(R.string.cancel, new ChatAndSMSDetailsFragment$33()).show();
                    return true;
                }
                case 4:
                    // muted flips first, and $29 receives the negation of the new checked state.
                    // For example, going from unmuted to muted makes muted and the check true, and
                    // $29 gets false.
                    item.setChecked(muted = !muted);
                    LinphoneActivity.executor.submit(new ChatAndSMSDetailsFragment$29(ChatAndSMSDetailsFragment.this, !item.isChecked()));
                    return true;
                case 5:
                    // Groups and one-to-one conversations use different confirm handlers: $35 and
                    // $34 for groups, $28 and $27 otherwise.
                    if (participants != null) {
                        new AlertDialog.Builder(context).setTitle(R.string.delete).setPositiveButton(R.string.yes, new ChatAndSMSDetailsFragment$35(ChatAndSMSDetailsFragment.this))
                                .setNegativeButton(R.string.no, new ChatAndSMSDetailsFragment$34()).show();
                    } else {
                        new AlertDialog.Builder(context).setTitle(R.string.delete).setPositiveButton(R.string.yes, new ChatAndSMSDetailsFragment$28(ChatAndSMSDetailsFragment.this))
                                .setNegativeButton(R.string.no, new ChatAndSMSDetailsFragment$27()).show();
                    }
                    return true;
            }
            // Unknown ids return false, so other menu providers can handle them.
            return false;
        }
    }
}
