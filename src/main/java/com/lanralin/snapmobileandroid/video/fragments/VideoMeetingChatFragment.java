/*
 * Runs the chat panel of a video meeting, which holds three kinds of conversation: the room, the
 * hosts, and one private chat per attendee. Each conversation has its own ChatDetailsRVAdapter,
 * and all of them are shown in the single shared messageList. The static currentChatMode decides
 * which adapter getCurrentAdapter returns and which session id getChatSessionId builds, so the
 * chips and the private-chat screens set the mode before they swap the list's adapter. Received
 * and sent messages are added by copying the adapter's list, editing the copy and posting it to
 * the helper LiveData, whose observers from onCreate then replace the adapter contents. Media go
 * from sendMediaMessage to uploadMedia on backgroundExecutor, and a failure is handled through
 * pendingMessages and the failed-media sheet. The observers write into adapters that onCreateView
 * creates, and LiveData delivers only once the fragment is started, which comes after
 * onCreateView.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import app.util.MiscUtils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import contacts.CallHistoryClearTask;

import app.util2.LogHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.transition.MaterialSharedAxis;
import com.google.common.io.ByteStreams;
import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.adapters.ChatDetailsRVAdapter;
import com.lanralin.snapmobileandroid.fragments.adapters.MMSRecyclerView;
import com.lanralin.snapmobileandroid.fragments.adapters.OnMMSSelected;
import com.lanralin.snapmobileandroid.models.MMSItem;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ImageStack;
import com.lanralin.snapmobileandroid.objects.LastSentMedia;
import com.lanralin.snapmobileandroid.objects.OnFailedMediaClicked;
import com.lanralin.snapmobileandroid.objects.OnLastPictureLoaded;
import com.lanralin.snapmobileandroid.objects.OnNewMessageSent;
import com.lanralin.snapmobileandroid.objects.OnRichContentCommitted;
import com.lanralin.snapmobileandroid.repositories.MmsItemRepository;
import com.lanralin.snapmobileandroid.utilities.HapticEngine;
import com.lanralin.snapmobileandroid.utilities.MmsItemUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.helpers.TimestampHelper;
import com.lanralin.snapmobileandroid.utilities.uicomponents.RichContentEditText;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.OnPrivateChatConversationClicked;
import com.lanralin.snapmobileandroid.video.OnPrivateChatConversationRemoved;
import com.lanralin.snapmobileandroid.video.OnSearchForLastMessageWithAttendeeId;
import com.lanralin.snapmobileandroid.video.adapters.NewPrivateChatConversationAdapter;
import com.lanralin.snapmobileandroid.video.adapters.PrivateVideoChatConversationAdapter;
import com.lanralin.snapmobileandroid.video.models.Attendee;
import com.lanralin.snapmobileandroid.video.models.VideoMeeting;
import com.lanralin.snapmobileandroid.video.persistence.VideoMeetingsHelper;
import com.lanralin.snapmobileandroid.viewModels.ChatAndSMSDetailsViewModel;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.linphone.LinphoneActivity;

/**
 * GROUP CHAT FOR VIDEO MEETINGS
 * manage 3 types of message: room, hosts, private
 */
public class VideoMeetingChatFragment extends Fragment implements OnMMSSelected, OnNewMessageSent, OnFailedMediaClicked, OnRichContentCommitted {

    /**
     * Static counters shared by every instance; updateMessageCount writes the one for the current
     * mode from its adapter's size, and getCurrentMessageCount reads it back for the chip
     * listeners.
     */
    public static int roomMessageCount; //room chat message count
    public static int hostsMessageCount; //host chat message count
    public static int privateMessageCount; //private chat message count
    /**
     * Compared with getCurrentMessageCount when a chip becomes checked: a difference triggers
     * refreshMessages and stores the current count here. onPause sets it to 0, so after a pause a
     * room chat holding 8 messages gives 8 != 0 and is refetched, while an empty one is not.
     */
    public static int lastMessageCount; //count before the content is refreshed
    /**
     * Static, so the list can be reached through the class; onCreateView reassigns it for each new
     * view, and switching modes swaps its adapter rather than the list.
     */
    public static RecyclerView messageList;
    /**
     * Set by the constructor, onCreateView and onResume, so it refers to whichever instance last
     * ran one of those.
     */
    public static VideoMeetingChatFragment currentInstance;

    /**
     * Pool sized to the processor count and shared by all instances; file reads, uploads and room
     * or hosts fetches run here, while conversation deletes and cache clearing go through
     * LinphoneActivity.executor.
     */
    public static final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()); // background work
    /**
     * Evaluated once, when the class loads: a fileSizeLimit of 0 means the fallback 20,000,000 is
     * used, and any other value is cast from long to int.
     */
    public static final int maxFileSize = User.user.fileSizeLimit == 0L ? 20000000 : (int) User.user.fileSizeLimit; // maximum file size allowed for message attachment

    /**
     * Static, so the mode is shared by all instances; a new view starts in room mode, as its
     * chips and list do. getCurrentAdapter and getChatSessionId both read it.
     */
    public static int currentChatMode = 0; //0=room; 1=hosts; 2=private
    /**
     * Static flag set in onResume and cleared in onPause; refreshMessages fetches nothing while it
     * is false.
     */
    public static boolean isResumed = false;
    /**
     * Media messages still being sent, shared by all instances; sendMediaMessage adds each one
     * once, and showFailedMediaSheet looks one up by its mediaUri.
     */
    public static final ArrayList<ConversationMessage> pendingMessages = new ArrayList<>();

    /**
     * showPrivateChatView keeps exactly one of this layout and chatLayout visible.
     */
    public FrameLayout privateChatLayout;
    public Toolbar toolbar;
    /**
     * Taken from the activity's ViewModelProvider in onCreate, so it outlives this fragment's
     * view; its repository.helper holds the LiveData that feeds every adapter here.
     */
    public MeetingParticipantsAndChatViewModel chatViewModel; //for handling messages to be displayed in the chat
    /**
     * Built once in onCreate; showFailedMediaSheet gives it a newly inflated layout on each call.
     */
    public BottomSheetDialog failedMediaSheet;
    public RichContentEditText chatEditText;
    public RecyclerView privateParticipantList; //list of the private chat conversations
    public RecyclerView newPrivateAttendeeList; //list to choose the attendee when starting a private chat
    public ChatDetailsRVAdapter roomAdapter; //adapter for room chat
    public ChatDetailsRVAdapter hostsAdapter; //adapter for hosts chat
    public PrivateVideoChatConversationAdapter privateConversationAdapter;
    public NewPrivateChatConversationAdapter newPrivateChatAdapter;
    public RecyclerView mediaPreviewList;
    public MMSRecyclerView mmsAdapter;
    public TextView attachedFilesCount;
    public View mmsPicBox;
    /**
     * The media item that sendNextSelectedMedia most recently took off selectedMedia.
     */
    public MMSItem lastSelectedItem;
    public ProgressBar progressBar;
    public Chip roomChip, hostsChip, privateChip; //for filtering messages based on the type of chat
    public FrameLayout chatLayout;
    public final HashMap<String, ChatDetailsRVAdapter> privateAdapters = new HashMap<>(); //store the adapters for the private chats
    /**
     * The toolbar back button also sets this to the marker "conversations", which the private chip
     * checks to decide between showing the conversation picker and showing a chat. A null or empty
     * value makes getFirstConversationId return "".
     */
    public String selectedAttendeeId = ""; //the chosen attendee ID on starting a new private chat
    /**
     * for keeping tracks of the selected media to be sent
     */
    public LinkedHashMap<MMSItem, Integer> selectedMedia = new LinkedHashMap<>();
    /**
     * Changed only by toggleMediaBox: it is cleared when the box closes and set only when the box
     * opens with storage permission held, so asking for the permission leaves it false.
     */
    public boolean isMediaBoxOpen = false;
    /** represent the list of all attendees in the whole meeting */
    public List<Attendee> participantList = new ArrayList<>();
    public ArrayList<ConversationMessage> sentMessages = new ArrayList<>();
    /**
     * Compared with selectedMediaCount in sendNextSelectedMedia; when the two are equal, the
     * adapter's selection is cleared and this goes back to 1.
     */
    public int pendingSelectionIndex = 1;
    /**
     * Selection size as last reported by onItemsSelected; sending items does not lower it, so it
     * keeps the size of the original selection.
     */
    public int selectedMediaCount = 0;

    /**
     * whenever the user clicks on a conversation in their Private chat list
     */
    public final OnPrivateChatConversationClicked onPrivateChatClicked = this::openPrivateChat;

    /**
     * callback when removing a conversation from the private chat list
     */
    public final OnPrivateChatConversationRemoved onPrivateChatRemoved = attendee -> {
        // The conversation id is the session id of this attendee's latest message held in memory;
        // when no message is held, "" is passed to the delete.
        ConversationMessage lastMessage = this.lastMessageSearcher.findLastMessage(attendee.id);
        String conversationId = lastMessage != null ? lastMessage.sessionId : "";

        // The delete runs on LinphoneActivity.executor, and the row below is removed at once
        // without waiting for it.
        LinphoneActivity.executor.submit(() -> chatViewModel.repository.deleteConversation(conversationId));

        PrivateVideoChatConversationAdapter adapter = privateConversationAdapter;
        // The lookup uses Attendee equality; notifyItemRemoved with the old index animates only
        // that row, and an attendee that is not listed (-1) changes nothing.
        int index = adapter.attendees.indexOf(attendee);
        if (index != -1) {
            adapter.attendees.remove(attendee);
            adapter.notifyItemRemoved(index);
        }
    };

    /**
     * helps speed up search for last message with attendee Id
     */
    public final OnSearchForLastMessageWithAttendeeId lastMessageSearcher = attendeeId -> {
        // Answers only from the in-memory private adapters, so an attendee with no adapter or an
        // empty list gives null and nothing is fetched.
        if (attendeeId == null) return null;
        ChatDetailsRVAdapter adapter = privateAdapters.get(attendeeId);
        if (adapter != null) {
            List<ConversationMessage> msgs = adapter.messages;
            if (msgs.size() > 0) {
                return adapter.getMessageAt(msgs.size() - 1);
            }
        }
        return null;
    };

    /**
     * Its chatSessionId is the room session id and also the base from which the hosts and private
     * ids are built.
     */
    public final VideoMeeting meeting;

    /**
     * Registers itself as currentInstance as soon as it is constructed, before any view exists.
     */
    public VideoMeetingChatFragment(VideoMeeting meeting) {
        this.meeting = meeting;
        currentInstance = this;
    }

    /**
     * Takes a bare extension such as "jpg", not a full MIME type such as "image/jpeg". Matching is
     * exact and case-sensitive, so "JPG" or "gif" give false; gifs are marked through isGif
     * instead. mime must not be null.
     */
    public static boolean isImageExtension(String mime) {
        return mime.equals("png") || mime.equals("jpg") || mime.equals("jpeg") || mime.equals("tiff") || mime.equals("tif");
    }

    /**
     * hide/show the media box for adding attachments
     * @param fragment
     */
    public static void toggleMediaBox(VideoMeetingChatFragment fragment) {
        // An open box is closed without any permission check; opening takes one of the two paths
        // below.
        if (fragment.isMediaBoxOpen) {
            fragment.isMediaBoxOpen = false;
            fragment.setMediaBoxVisible(false);
            return;
        }
        //check again if the storage permission is still not granted.
        if (fragment.getContext() != null
                && ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // With permission already granted, the box opens at once.
            fragment.isMediaBoxOpen = true;
            fragment.setMediaBoxVisible(true);
            return;
        }
        //delete all cached photos and videos in the database
        FragmentActivity fragmentActivity = fragment.getActivity();
        // The clear runs on LinphoneActivity.executor against the DAO of the activity-scoped
        // ChatAndSMSDetailsViewModel; when there is no activity, only the permission request below
        // happens.
        if (fragmentActivity != null) {
            Log.debug("MmsItemUtility", "Deleting all photos and videos from room database !");
            MmsItemRepository repository = new ViewModelProvider(fragmentActivity).get(ChatAndSMSDetailsViewModel.class).mmsItemRepository;
            LinphoneActivity.executor.execute(new CallHistoryClearTask(repository.dao, 10));
        }
        Log.debug("VideoMeetingChatFragment", "Requesting READ_EXTERNAL_STORAGE permission");
        // Request code 55 is matched in onRequestPermissionsResult, which loads the gallery when
        // permission is granted but does not open the box, so the user has to tap attach again.
        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 55);
    }

    /**
     * Edits a copy of the adapter's list for currentChatMode, not for the message's own session,
     * and posts it through the helper. The adapter changes only when the onCreate observer
     * receives that post. A message missing from the list, or a null one, leaves the copy
     * unchanged.
     */
    public static void removeMessage(VideoMeetingChatFragment fragment, ConversationMessage finalLastPendingMessage) {
        ArrayList<ConversationMessage> messages = new ArrayList<>();
        switch (currentChatMode) {
            case 1: {
                messages.addAll(fragment.hostsAdapter.messages);
                messages.remove(finalLastPendingMessage);
                // postValue hands the list to the main thread later, so this may be called from
                // any thread; if two posts happen before delivery, only the last one is delivered.
                fragment.chatViewModel.repository.helper.hostChatMessages.postValue(messages);
                break;
            }
            case 2: {
                String attendeeId = fragment.selectedAttendeeId;
                // Requires an adapter registered under selectedAttendeeId, as openPrivateChat
                // creates.
                messages.addAll(fragment.privateAdapters.get(attendeeId).messages);
                messages.remove(finalLastPendingMessage);

                VideoMeetingsHelper helper = fragment.chatViewModel.repository.helper;
                // The helper's own map is edited in place and posted again, so the observer
                // rebuilds the conversation list from the whole map, not only from this attendee.
                HashMap<String, ArrayList<ConversationMessage>> privateChatMessages = helper.privateChatMessages;
                privateChatMessages.put(attendeeId, messages);
                helper.privateChatLiveData.postValue(privateChatMessages);
                break;
            }
            default: {
                messages.addAll(fragment.roomAdapter.messages);
                messages.remove(finalLastPendingMessage);
                fragment.chatViewModel.repository.helper.chatMessages.postValue(messages);
                break;
            }
        }
    }

    /**
     * Get the current message count
     * @return
     */
    public static int getCurrentMessageCount() {
        // Any mode outside 0 to 2 falls back to the room count, as getCurrentAdapter falls back to
        // the room adapter.
        switch (currentChatMode) {
            case 0: return roomMessageCount;
            case 1: return hostsMessageCount;
            case 2: return privateMessageCount;
        }
        return roomMessageCount;
    }

    /**
     * return the first message Id of a conversation between two participants
     */
    public final String getFirstConversationId() {
        // getChatSessionId prefers this id over building one. A null or empty selection, a missing
        // adapter, an empty list or a null session id all give "".
        if (selectedAttendeeId == null) return "";
        if (selectedAttendeeId.equals("")) return "";
        ChatDetailsRVAdapter adapter = privateAdapters.get(selectedAttendeeId);
        if (adapter != null) {
            if (adapter.messages.size() > 0) {
                //get the first message in the list
                ConversationMessage msg = adapter.getMessageAt(0);
                if (msg != null) {
                    String conversationId = msg.sessionId;
                    if (conversationId != null) {
                        return conversationId;
                    }
                }
            }
        }
        //return an empty string as default
        return "";
    }

    /**
     * read the resource uri as base64
     * @param resourceUri
     * @return
     */
    public final String readUriAsBase64(Uri resourceUri) {
        // The stream is opened once just to log available(), which counts only the bytes readable
        // without blocking, and then again to read the whole file into memory with ByteStreams.
        // Any failure, including a null context, is logged and returned as "", which callers treat
        // as nothing to upload.
        try {
            Log.debug("Video size", getContext().getContentResolver().openInputStream(resourceUri).available() + " bytes");
            InputStream in = getContext().getContentResolver().openInputStream(resourceUri);
            byte[] bytes = ByteStreams.toByteArray(in);
            in.close();
            // Base64 output is about four thirds the size of the input, so a 3 MB file gives about
            // 4 MB of text, and both are held in memory at once; Base64.DEFAULT also adds line
            // breaks.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * check if two messages are within a minute of each other
     * @param msg
     * @param position
     * @return
     */
    public final boolean isWithinMinuteOfPrevious(ConversationMessage msg, int position) {
        // Position 0 has no previous message and gives false; otherwise the previous message comes
        // from getCurrentAdapter, so position must index the current mode's list.
        if (position > 0) {
            ConversationMessage previous = getCurrentAdapter().getMessageAt(position - 1);
            // Both timestamps are parsed with the same GMT pattern, so only their difference
            // matters. Example: a previous message at 10:00:05 and this one at 10:00:59 differ by
            // 54,000 ms and give true; 10:00:00 and 10:01:00 differ by 60,000 and give false. A
            // current time earlier than the previous one gives a negative difference, and so true.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                Date currentDate = df.parse(msg.timestamp);
                Date previousDate = df.parse(previous.timestamp);
                long currentMillis = currentDate.getTime();
                long previousMillis = previousDate.getTime();
                return currentMillis - previousMillis < 60_000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * re-fetch the chat messages
     */
    public final void refreshMessages() {
        String roomSessionId = meeting.chatSessionId;

        // Nothing is fetched while the meeting has no room session id or the fragment is not
        // resumed. Private mode calls loadPrivateChats with 0, the meeting id and the user's own
        // attendeeId; room and hosts fetch the single session from getChatSessionId on
        // backgroundExecutor, and the result reaches the adapters through the helper LiveData.
        if (roomSessionId != null && !roomSessionId.equals("") && isResumed) {
            // Private chats come in through the conversation list, keyed by attendee.
            if (currentChatMode == 2) chatViewModel.loadPrivateChats(0, meeting.meetingId, MeetingActivity.selfAttendee.attendeeId, true);
            else backgroundExecutor.submit(() -> chatViewModel.repository.fetchMessages(getChatSessionId(currentChatMode)));
        }
    }

    /**
     * remove a failed message from the list
     * @param msg
     */
    public final void removeFailedMessage(ConversationMessage msg) {
        // The progress bar is hidden even when msg is null.
        progressBar.setVisibility(View.INVISIBLE);
        if (msg != null) {
            // The message is taken out of the visible adapter at once, and then removeMessage
            // posts the same edit to the helper, so the helper's stored list matches the adapter.
            ArrayList<ConversationMessage> remaining = new ArrayList<>(getCurrentAdapter().messages);
            remaining.remove(msg);
            getCurrentAdapter().setMessages(remaining, true);
            removeMessage(this, msg);
        }
    }

    /**
     * update the count after a page of messages arrived (called from the helper's answer, so it
     * fetches nothing itself); the counts are read from the adapter as it is now
     */
    public final void updateMessageCount() {
        // Only the counter for currentChatMode is written; in private mode there is one shared
        // counter for whichever attendee's adapter is current.
        switch (currentChatMode) {
            case 1:
            {
                hostsMessageCount = getCurrentAdapter().messages.size();
                break;
            }
            case 2:
            {
                privateMessageCount = getCurrentAdapter().messages.size();
                break;
            }
            default:
            {
                roomMessageCount = getCurrentAdapter().messages.size();
                break;
            }
        }
    }

    /**
     * send a media attachment from the given uri
     * @param resourceUri
     * @param path
     * @param mime
     */
    public final void sendMediaMessage(Uri resourceUri, String path, String mime) {

        // A null uri sends nothing.
        if (resourceUri != null) {
            Log.debug("VideoMeetingChatFragment", "Gallery uri" + resourceUri.getPath());
            ContentResolver contentResolver = requireContext().getContentResolver();
            // The extension comes from the resolver's MIME type through MimeTypeMap, for example
            // "image/png" gives "png"; when that is null, the caller's mime is used instead and
            // must itself be non-null for the checks below.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(resourceUri));
            String gifPattern = "gif";
            String mimeType = extension != null ? extension : mime;
            Log.debug("Mime type", mimeType);
            if (getContext() != null) {
                // Without a context no local message is shown, but the upload choice below still
                // runs.
                String timestamp = TimestampHelper.getCurrentTimestamp(getContext());
                String uid = User.getUid();
                User user = User.user;
                if (user.gravatarEnabled) {
                    user.getGravitarURL();
                }
                // The meeting's room chatSessionId fills both id slots, so addMessageToList files
                // this message under the room chat whichever chip is checked.
                ConversationMessage message = new ConversationMessage(timestamp, "chat-media", "media", uid, "", meeting.chatSessionId, meeting.chatSessionId);
                Log.debug("CreateNewMessageWithThumbnail", "Path: " + path + ", Mime type: " + mimeType);
                // Example: "gif" sets isGif and therefore isImage, which clears isVideo; "png"
                // sets only isImage; "mp4" sets only isVideo. An extension containing "jpg" is
                // stored as mimeType "jpeg".
                message.isGif = mimeType.contains(gifPattern); //if media is gif or not
                message.isImage = isImageExtension(mimeType) || message.isGif; //if media is image or not
                message.isVideo = !message.isImage; //if media is video or not
                message.mediaUri = resourceUri;
                message.mimeType = mimeType.contains("jpg") ? "jpeg" : mimeType;
                message.isSending = true;

                // contains compares by ConversationMessage equality, so an equal message still
                // pending is not queued twice; addMessageToList skips duplicates in the list the
                // same way.
                if (!pendingMessages.contains(message)) {
                    pendingMessages.add(message);
                }
                addMessageToList(message);
            }
            try {
                // The branches pick the upload payload: a gif is read as base64; an image with a
                // listed extension sends its path string; other images and all non-images are read
                // as base64. Every branch reads the file on a background thread.
                if (mimeType.equals(gifPattern)) {
                    // This branch needs the extension to be exactly "gif", while isGif above only
                    // needs it to contain "gif".
                    backgroundExecutor.submit(() -> {
                        String gif = readUriAsBase64(resourceUri);
                        if (gif != null && !gif.equals("")) {
                            uploadMedia(resourceUri, gif, mimeType);
                        }
                    });
                }
                else if (isImageExtension(mimeType) && contentResolver.getType(resourceUri).contains("image")) {
                    backgroundExecutor.submit(() -> {
                        // The path string itself is passed to uploadMedia as the payload, so for
                        // png, jpg, jpeg, tif and tiff images with an image type, whatever path
                        // the caller supplied is what gets sent.
                        String img = path;
                        if (img != null && !img.equals("")) {
                            uploadMedia(resourceUri, img, mimeType);
                        }
                    });
                }
                else if (!isImageExtension(mimeType) && contentResolver.getType(resourceUri).contains("image")) {
                    backgroundExecutor.submit(() -> {
                        String img = readUriAsBase64(resourceUri);
                        if (img != null && !img.equals("")) {
                            uploadMedia(resourceUri, img, mimeType);
                        }
                    });
                }
                else {
                    backgroundExecutor.submit(() -> {
                        String video = readUriAsBase64(resourceUri);
                        if (video != null && !video.equals("") && !"".equals(video)) {
                            uploadMedia(resourceUri, video, mimeType);
                        }
                    });
                }
            } catch (Exception e) {
                // Errors raised while choosing a branch are only logged, and nothing is uploaded
                // in that case.
                e.printStackTrace();
            }
        }
    }

    public final void uploadMedia(Uri resourceUri, String path, String mime) {
        // The uri is pushed onto the ImageStack singleton before sending; showFailedMediaSheet
        // later reads failures back from the same singleton by uri.
        ImageStack.getInstance().add(resourceUri);
        backgroundExecutor.submit(() -> {
            // The send runs as its own task on backgroundExecutor; a non-null result puts focus
            // back on the text box on the UI thread, and requireActivity throws if the fragment is
            // detached by then.
            ConversationMessage sent = ConversationMessage.sendMediaMessage("", "", path, "chat-media", mime, resourceUri);
            if (sent != null && this.chatEditText != null) {
                requireActivity().runOnUiThread(() -> this.chatEditText.requestFocusFromTouch());
            }
        });
    }

    /**
     * send the first of the selected media items and remove it from the selection
     */
    public final void sendNextSelectedMedia() {
        // Sends one item per call, so sending a whole selection takes one call per item; a null or
        // empty selection does nothing.
        if (selectedMedia != null && !selectedMedia.isEmpty()) {

            attachedFilesCount.setVisibility(View.INVISIBLE);
            Log.debug("VideoMeetingChatFragment", "Selected Media Size: " + selectedMedia.size());
            Log.debug("VideoMeetingChatFragment", "Size before removal: " + selectedMedia.size());

            // A LinkedHashMap iterates in insertion order, so items go out in the order they were
            // selected. Example: selecting A, B and C sends A now and leaves B and C.
            var firstHolderMap = selectedMedia.entrySet().iterator().next();
            MMSItem mmsMedia = firstHolderMap.getKey();
            lastSelectedItem = mmsMedia;
            // The map value is the item's adapter position; findViewHolderForAdapterPosition gives
            // null for rows that are off screen, and then only the map entry is dropped.
            MMSRecyclerView.ViewHolder holder = (MMSRecyclerView.ViewHolder) mediaPreviewList.findViewHolderForAdapterPosition(firstHolderMap.getValue());
            if (holder != null) {
                holder.selected = false;
                holder.container.setBackgroundColor(getResources().getColor(R.color.white));
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            selectedMedia.remove(mmsMedia);

            Log.debug("VideoMeetingChatFragment", "Size after removal: " + selectedMedia.size());
            ContentResolver contentResolver = requireContext().getContentResolver();
            // The extension is derived again from the resolver type and may be null, in which case
            // sendMediaMessage has no fallback mime.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(mmsMedia.getUri()));
            sendMediaMessage(mmsMedia.getUri(), mmsMedia.getRelativePath(), extension);

            //reset the selected items in the adapter and selection index
            if (pendingSelectionIndex == selectedMediaCount) {
                // With the index starting at 1, a one-item selection has its adapter selection
                // cleared after a single send, because 1 equals a selectedMediaCount of 1.
                mmsAdapter.selectedItems.clear();
                pendingSelectionIndex = 1;
            }
        }
    }

    public final void openPrivateChat(Attendee seletedAttendee) {
        // An attendee with a null id is ignored.
        String selectedAttendeeId = seletedAttendee.id;
        if (selectedAttendeeId == null) return;
        this.selectedAttendeeId = selectedAttendeeId;
        // One adapter is created per attendee and kept in privateAdapters, so messages already
        // loaded survive switching between chats; a new one starts empty until the private
        // LiveData fills it.
        if (!privateAdapters.containsKey(this.selectedAttendeeId)) {
            ChatDetailsRVAdapter privateMessageAdapter = new ChatDetailsRVAdapter(new ArrayList<ConversationMessage>(), requireActivity(), new OnLastPictureLoaded() {}, this
                    , this, false, false);

            privateAdapters.put(this.selectedAttendeeId, privateMessageAdapter);
        }

        // This must come after the put above; getCurrentAdapter returns the private adapter only
        // while currentChatMode is 2, and this method does not change the mode.
        messageList.setAdapter(getCurrentAdapter());
        // false shows chatLayout and hides the picker; the toolbar shows the attendee's name, and
        // its back button returns to the picker.
        showPrivateChatView(false);
        this.toolbar.setVisibility(View.VISIBLE);
        this.toolbar.setTitle(seletedAttendee.name);
    }

    public final void showPrivateChatView(boolean yes) {
        // true shows privateChatLayout, which holds the conversation list and the attendee search,
        // and hides chatLayout; false does the reverse.
        chatLayout.setVisibility(yes ? View.GONE : View.VISIBLE);
        privateChatLayout.setVisibility(!yes ? View.GONE : View.VISIBLE);
    }

    /**
     * tracking group chat messages sent by other users
     * @param message
     */
    public final void onMessageReceived(ConversationMessage message) {

        // Every incoming message, including filtered notifications and the user's own echoes,
        // first triggers a refresh from the server; type must not be null.
        refreshMessages();
        String type = message.type;
        if (type.equals("chat-participant-remove-notification")
                || type.equals("chat-participant-add-notification")) {
            //Don't display these notifications in the recycler view
        }
        else {
            String senderId = message.from;
            // Our own chat, sms, media and mms messages are ignored, because sending already adds
            // them locally.
            if ((type.equals("chat")
                    && MeetingActivity.isOwnId(senderId))
                    || (type.equals("sms")
                    && MeetingActivity.isOwnId(senderId))
                    || (type.equals("chat-media")
                    && MeetingActivity.isOwnId(senderId))
                    || (type.equals("mms")
                    && MeetingActivity.isOwnId(senderId))) {
                return;
            }
            // Messages from others are routed by session id in addMessageToList, and a vibration
            // then signals that one arrived.
            addMessageToList(message);
            HapticEngine.vibrate2(HapticEngine.VibrationType.SOCKET_MESSAGE_RECEIVED, getContext());
        }
    }

    /**
     * presented when the user is attempting to send an attachment and it fails for any reason
     * @param mediaUri
     */
    @Override
    public final void showFailedMediaSheet(Uri mediaUri) {
        // Finds the first pending message and the first failed ImageStack entry with the same uri;
        // either may stay null, and then resend only removes the failed bubble.
        ConversationMessage lastPendingMessage = null;
        for (ConversationMessage msg : pendingMessages) {
            if (msg.mediaUri.equals(mediaUri)) {
                lastPendingMessage = msg;
                break;
            }
        }
        ImageStack stack = ImageStack.getInstance();
        ArrayList<LastSentMedia> lastFailedMedia;
        synchronized (stack) {
            lastFailedMedia = stack.failedMedia;
        }
        LastSentMedia lastMediaSent = null;
        for (LastSentMedia media : lastFailedMedia) {
            if (media.mediaUri.equals(mediaUri)) {
                lastMediaSent = media;
                break;
            }
        }

        // A new layout is inflated for each failure and set on the single dialog made in onCreate;
        // the click listeners capture the two matches through final copies.
        View bottomSheetLayout = this.getLayoutInflater().inflate(R.layout.mms_failed_sheet_layout, null);
        final RelativeLayout resendButton = bottomSheetLayout.findViewById(R.id.mms_sheet_resend_layout);
        final RelativeLayout deleteButton = bottomSheetLayout.findViewById(R.id.mms_sheet_delete_layout);

        ConversationMessage finalLastPendingMessage = lastPendingMessage;
        LastSentMedia finalLastMediaSent = lastMediaSent;
        resendButton.setOnClickListener(v -> {
            //remove the failed message if user chooses to resend the request
            requireActivity().runOnUiThread(() -> {
                removeFailedMessage(finalLastPendingMessage);
                if (finalLastMediaSent != null && finalLastPendingMessage != null) {
                    sendMediaMessage(finalLastMediaSent.mediaUri, finalLastMediaSent.mediaUri.getPath(), finalLastPendingMessage.mimeType);
                }
                failedMediaSheet.dismiss();
            });
        });

        deleteButton.setOnClickListener(v -> {
            // Delete goes only through removeMessage for currentChatMode; the adapter changes when
            // the posted list is delivered.
            removeMessage(this, finalLastPendingMessage);
            failedMediaSheet.dismiss();
        });

        failedMediaSheet.setContentView(bottomSheetLayout);
        failedMediaSheet.setOnCancelListener(dialogInterface -> Log.debug("Failed Media Sheet", "onCancel"));

        failedMediaSheet.setOnDismissListener(dialogInterface -> Log.debug("Failed Media Sheet", "onCancel"));
        // Logs each state change; dragging the sheet to the hidden state also dismisses the
        // dialog.
        failedMediaSheet.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                if (newState == BottomSheetBehavior.STATE_SETTLING) {
                    Log.debug("BottomSheetCB", "on settling");
                } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    Log.debug("BottomSheetCB", "on dragging");
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    Log.debug("BottomSheetCB", "on expanded");
                } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    Log.debug("BottomSheetCB", "on hidden");
                    failedMediaSheet.dismiss();
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    Log.debug("BottomSheetCB", "on collapsed");
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });

        // The window background is made transparent, so only the inflated layout draws the sheet.
        failedMediaSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        failedMediaSheet.show();
    }

    /**
     * hide the timestamp and send status of sent messages that follow the previous one within a minute
     */
    @Override
    public final void onNewMessageSent() {
        // Walks from the second-to-last row down to the first, leaving the newest message alone;
        // only rows that currently have a view holder are changed.
        if (getCurrentAdapter() != null) {
            for (int i = getCurrentAdapter().messages.size() - 2; i >= 0; i--) {
                RecyclerView.ViewHolder viewHolder = messageList.findViewHolderForAdapterPosition(i);
                ConversationMessage message = getCurrentAdapter().getMessageAt(i);
                if (viewHolder != null && message != null) {
                    String senderId = message.from;
                    // View type 0 is cast to ViewHolderSent and loses its time label; type 2 is
                    // cast to MediaSent and loses its send-status tick. Both happen only for the
                    // user's own messages sent within a minute of the message before. Example: own
                    // rows 3 at 10:00:10 and 4 at 10:00:40 hide row 4's label.
                    if (viewHolder.getItemViewType() == 0) {
                        if (MeetingActivity.isOwnId(senderId)) {
                            if (isWithinMinuteOfPrevious(message, i)) {
                                ChatDetailsRVAdapter.ViewHolderSent sentViewHolder = (ChatDetailsRVAdapter.ViewHolderSent) viewHolder;
                                View timestamp = sentViewHolder.itemView.findViewById(R.id.text_message_time);
                                timestamp.setVisibility(View.GONE);
                            }
                        }
                    } else if (viewHolder.getItemViewType() == 2) {
                        if (MeetingActivity.isOwnId(senderId)) {
                            if (isWithinMinuteOfPrevious(message, i)) {
                                ChatDetailsRVAdapter.MediaSent sentViewHolder = (ChatDetailsRVAdapter.MediaSent) viewHolder;
                                View tickImage = sentViewHolder.itemView.findViewById(R.id.send_picture_status);
                                tickImage.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * needed for sending media
     */
    @Override
    public final void onRichContentCommitted(@NonNull InputContentInfoCompat inputContentInfo) {
        // Read permission on the content from the keyboard is requested first so that the resolver
        // calls below can read it; the uri's own path is passed as the path.
        inputContentInfo.requestPermission();
        Uri resource = inputContentInfo.getContentUri();
        ContentResolver contentResolver = getContext().getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(resource));
        sendMediaMessage(resource, resource.getPath(), extension);
    }

    /**
     * whenever the user clicks on one of the image in the media box to be sent
     * @param selectedMedia
     */
    @Override
    public final void onItemsSelected(LinkedHashMap selectedMedia) {
        // The adapter's map is kept by reference, so the removals in sendNextSelectedMedia act on
        // the same map object the adapter passed in.
        this.selectedMedia = selectedMedia;
        // The original size is kept apart from the map, because sendNextSelectedMedia shrinks the
        // map while comparing against this count.
        selectedMediaCount = this.selectedMedia.size();
        if (this.selectedMedia.size() > 0) {
            attachedFilesCount.setVisibility(View.VISIBLE);
            // Example: three selected items show "3" on the badge; an empty selection hides it.
            attachedFilesCount.setText("" + this.selectedMedia.size());
        }
        else {
            attachedFilesCount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        Log.debug("VideoMeetingChatFragment", "onCreate");
        super.onCreate(savedInstanceState);

        // The observer does nothing; observing only keeps that LiveData active while this fragment
        // lives.
        ChatAndSMSDetailsViewModel viewModel = new ViewModelProvider(requireActivity()).get(ChatAndSMSDetailsViewModel.class);
        viewModel.messagesLiveData.observe(this, conversationMessages -> {
        });

        // Both view models come from the activity's provider, so they are shared with the
        // activity's other fragments and survive view recreation.
        chatViewModel = new ViewModelProvider(requireActivity()).get(MeetingParticipantsAndChatViewModel.class);

        // The meeting is loaded into the repository before any observer is attached.
        chatViewModel.repository.loadMeeting(this.meeting);

        chatViewModel.repository.helper.chatMessages.observe(this, (Observer<ArrayList<ConversationMessage>>) messages -> roomAdapter.setMessages(messages, true));

        chatViewModel.repository.helper.hostChatMessages.observe(this, (Observer<ArrayList<ConversationMessage>>) messages -> hostsAdapter.setMessages(messages, true));
        chatViewModel.repository.helper.attendees.observe(this, new VideoMeetingChatFragment$9(this));

        // Each delivery rebuilds the conversation list from attendees in participantList who have
        // a map entry and are not the user, in participantList order. Example: map keys {a, b,
        // self} with participants [b, a, c, self] give [b, a].
        chatViewModel.repository.helper.privateChatLiveData.observe(this, (Observer<HashMap<String, ArrayList<ConversationMessage>>>) privateChatMessages -> {
            ArrayList<Attendee> privateChatAttendees = new ArrayList<>();
            for (Attendee attendee : participantList) {
                String id = attendee.id;
                if (id != null && privateChatMessages.containsKey(id) && !id.equals(User.getUid())) {
                    privateChatAttendees.add(attendee);
                }
            }
            //pass these values to each private chat adapter
            for (Map.Entry<String, ArrayList<ConversationMessage>> entry : privateChatMessages.entrySet()) {
                // Only attendees already opened through openPrivateChat have an adapter, so
                // messages for the others stay in the map until their chat is opened and a later
                // delivery fills it.
                ChatDetailsRVAdapter adapter = privateAdapters.get(entry.getKey());
                if (adapter != null) {
                    adapter.setMessages(entry.getValue(), true);
                }
            }
            // A new conversation adapter is built on every delivery; onPrivateChatRemoved and the
            // private chip use whichever one is current.
            privateConversationAdapter = new PrivateVideoChatConversationAdapter(privateChatAttendees, onPrivateChatClicked, onPrivateChatRemoved, lastMessageSearcher);
            privateParticipantList.setAdapter(privateConversationAdapter);
        });

        // requireContext is available from onCreate on, so the dialog exists before any failure
        // can show it.
        failedMediaSheet = new BottomSheetDialog(this.requireContext());

        //fetch all the newly added photos and videos
        if (getContext() != null) {
            // The gallery is loaded here only when the permission is already held; otherwise
            // toggleMediaBox asks for it and onRequestPermissionsResult loads it.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                MmsItemUtility.fetchAllPhotosAndVideos(getActivity());
            }
        }

        // Slides in along the X axis going forward on enter and backward on return.
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.debug("VideoMeetingChatFragment", "onCreateView");
        // Each new view registers this fragment again as the static currentInstance.
        currentInstance = this;
        View v = inflater.inflate(R.layout.fragment_video_meeting_chat, container, false);

        mediaPreviewList = v.findViewById(R.id.pics_rv);

        chatEditText = v.findViewById(R.id.edittext_chatbox);
        // Rich content committed from the keyboard arrives through onRichContentCommitted.
        chatEditText.setCallback(this);

        attachedFilesCount = v.findViewById(R.id.num_attached_files);
        ImageView attachButton = v.findViewById(R.id.attach_file_image);
        mmsPicBox = v.findViewById(R.id.mms_pic_box);

        RelativeLayout attachView = v.findViewById(R.id.attach_file_view);
        progressBar = v.findViewById(R.id.progressBar);

        //hide the file attachment feature if the current user does not have it enabled from their server
        if (!User.user.mmsEnabled || !User.ApiVersionFortyOnePlus()) {
            // Both attach controls are hidden unless mmsEnabled is set and
            // User.ApiVersionFortyOnePlus() returns true.
            attachButton.setVisibility(View.GONE);
            attachView.setVisibility(View.GONE);
        }

        attachView.setOnClickListener(v12 -> toggleMediaBox(this));
        attachButton.setOnClickListener(v1 -> toggleMediaBox(this));

        //default adapter is the room chat adapter
        roomAdapter = new ChatDetailsRVAdapter(new ArrayList<ConversationMessage>(), requireActivity(), new OnLastPictureLoaded() {}, this, this, false, false);

        // The room and hosts adapters are made new for each view and start empty; the helper
        // LiveData fills them once deliveries arrive.
        hostsAdapter = new ChatDetailsRVAdapter(new ArrayList<ConversationMessage>(), requireActivity(), new OnLastPictureLoaded() {}, this, this, false, false);

        messageList = v.findViewById(R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // Rows are laid out from the top rather than stacked from the end.
        manager.setStackFromEnd(false);

        messageList.setLayoutManager(manager);
        messageList.setHasFixedSize(false);

        messageList.setAdapter(roomAdapter);
        // Resets the shared mode, so a private chat left open in an earlier view is not restored.
        currentChatMode = 0;

        messageList.addOnScrollListener(new VideoMeetingChatFragment$16(this));

        mmsAdapter = new MMSRecyclerView(this);

        // Gallery previews are laid out as a two-row grid that scrolls horizontally.
        mediaPreviewList.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL, false));
        mediaPreviewList.setHasFixedSize(true);

        mediaPreviewList.setAdapter(mmsAdapter);

        Button sendButton = v.findViewById(R.id.button_chatbox_send);
        sendButton.setOnClickListener(new VideoMeetingChatFragment$17(this));

        roomChip = v.findViewById(R.id.room_chip);

        // A click only checks the chip; the checked-change listener does the switching, so
        // clicking a chip that is already checked changes nothing.
        roomChip.setOnClickListener(v12 -> roomChip.setChecked(true));

        roomChip.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The mode must be set before the adapter swap because getCurrentAdapter reads it; a
            // fetch happens only when the room count differs from lastMessageCount.
            if (isChecked) {
                currentChatMode = 0;
                messageList.setAdapter(getCurrentAdapter());
                toolbar.setVisibility(View.GONE);
                if (getCurrentMessageCount() != lastMessageCount) {
                    lastMessageCount = getCurrentMessageCount();
                    refreshMessages();
                }

                showPrivateChatView(false);
            }
        });
        hostsChip = v.findViewById(R.id.hosts_chip);

        hostsChip.setOnClickListener(v13 -> hostsChip.setChecked(true));

        hostsChip.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                currentChatMode = 1;
                messageList.setAdapter(getCurrentAdapter());
                toolbar.setVisibility(View.GONE);
                // An empty hosts chat (as on its first open) is fetched too.
                if (getCurrentMessageCount() != lastMessageCount || hostsMessageCount == 0) {
                    lastMessageCount = getCurrentMessageCount();
                    refreshMessages();
                }

                showPrivateChatView(false);
            }
        });

        privateChip = v.findViewById(R.id.private_chip);

        privateChip.setOnClickListener(v14 -> privateChip.setChecked(true));
        privateChip.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unlike the other chips, this one sets the mode before testing isChecked, so
            // unchecking it also sets mode 2.
            currentChatMode = 2;
            if (isChecked) {
                // With existing conversations the picker is shown, and unless the back button left
                // "conversations" as the selection, the last opened chat's adapter is put in the
                // list and the toolbar is shown.
                if (privateConversationAdapter != null && !privateConversationAdapter.attendees.isEmpty()) {
                    showPrivateChatView(true);
                    if (!selectedAttendeeId.equals("conversations")) {
                        messageList.setAdapter(getCurrentAdapter());
                        toolbar.setVisibility(View.VISIBLE);
                        if (getCurrentMessageCount() != lastMessageCount) {
                            lastMessageCount = getCurrentMessageCount();
                            refreshMessages();
                        }
                    }
                    else {
                        toolbar.setVisibility(View.GONE);
                    }
                }
                else {
                    //hide current list and display the private chat layout
                    showPrivateChatView(true);
                    // With no conversations yet only the picker is shown; a count change still
                    // calls refreshMessages, which in mode 2 reloads the conversation list.
                    toolbar.setVisibility(View.GONE);
                    if (getCurrentMessageCount() != lastMessageCount) {
                        lastMessageCount = getCurrentMessageCount();
                        refreshMessages();
                    }
                }
            }
        });
        chatLayout = v.findViewById(R.id.chat_layout);
        privateChatLayout = v.findViewById(R.id.new_private_chat_frame_layout);
        LinearLayout focusView = v.findViewById(R.id.root_content_layout);

        TextInputEditText searchBar = focusView.findViewById(R.id.new_private_chat_edit_text);
        // Gaining focus redraws the whole attendee list.
        searchBar.setOnFocusChangeListener((v15, hasFocus) -> {
            if (hasFocus && newPrivateChatAdapter != null) {
                newPrivateChatAdapter.notifyDataSetChanged();
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //filter the list accordingly
                String filter = s.toString().toLowerCase();
                // Case-insensitive substring match of the name against participantList; attendees
                // with a null name never match, and an empty filter keeps every named attendee.
                // Example: the filter "ab" keeps "Abc" and "xAB".
                ArrayList<Attendee> filteredList = new ArrayList<>();
                for (Attendee attendee : participantList) {
                    if (attendee.name != null && attendee.name.toLowerCase().contains(filter)) {
                        filteredList.add(attendee);
                    }
                }
                if (newPrivateChatAdapter != null) {
                    newPrivateChatAdapter.submitList(filteredList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        privateParticipantList = focusView.findViewById(R.id.private_chat_participant_rv);
        privateParticipantList.setHasFixedSize(true);
        privateParticipantList.setLayoutManager(new LinearLayoutManager(getContext()));

        newPrivateAttendeeList = focusView.findViewById(R.id.new_private_chat_attendee_rv);
        newPrivateAttendeeList.setHasFixedSize(true);
        newPrivateAttendeeList.setLayoutManager(new LinearLayoutManager(getContext()));

        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_arrow_back_24);
        // Back returns to the picker and sets the selection to "conversations", which the private
        // chip reads to show the picker instead of a chat.
        toolbar.setNavigationOnClickListener(v16 -> {
            showPrivateChatView(true);
            selectedAttendeeId = "conversations";
        });
        return v;
    }

    @Override
    public final void onPause() {
        // Hides the media box and progress bar, zeroes lastMessageCount so the next chip check
        // refetches any chat that holds messages, hides the keyboard if a view has focus, and
        // clears isResumed so refreshMessages stops fetching.
        super.onPause();
        setMediaBoxVisible(false);
        progressBar.setVisibility(View.INVISIBLE);
        lastMessageCount = 0;

        if (this.requireActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.requireActivity().getCurrentFocus().getWindowToken(), 0);
        }

        isResumed = false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request code used by toggleMediaBox is handled, and only the first permission
        // and its result are checked.
        if (requestCode == 55) {
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MmsItemUtility.fetchAllPhotosAndVideos(getActivity());
                return;
            }
            //the user has rejected the app request to access the files
            String permissionTitle = getString(R.string.storage_permission_title);
            // A denial, or empty arrays as when the request is interrupted, leads to this dialog;
            // replaceAll substitutes the placeholder "appname", which as a regex matches itself
            // literally.
            String permissionWarning = getString(R.string.storage_permission_warning);
            permissionWarning = permissionWarning.replaceAll("appname", "ChatApp");
            if (getContext() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(permissionTitle)
                        .setMessage(permissionWarning)
                        .setPositiveButton(getString(R.string.title_settings), (dialog, which) -> {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package uri points at this app's own details screen in system
                            // settings.
                            Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        })
                        .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                            dialog.dismiss();
                        }).setCancelable(true).show();
            }
        }
    }

    @Override
    public final void onResume() {
        // isResumed is set before refreshMessages, which would otherwise fetch nothing.
        Log.debug("VideoMeetingChatFragment", "onResume");
        currentInstance = this;
        isResumed = true;
        super.onResume();
        refreshMessages();
    }

    /**
     * update the view
     * @param message
     */
    public final void addMessageToList(ConversationMessage message) {
        // Routes by session id substring: an id containing "hosts" goes to hosts, any other id
        // without "private" goes to the room, and the rest go to a private conversation; a null id
        // drops the message. Example: "hosts" plus a hash goes to hosts, and the room id plus
        // "_private" plus a hash goes to a private chat.
        ArrayList<ConversationMessage> messages = new ArrayList<>();
        String sessionId = message.sessionId;
        if (sessionId != null) {
            if (sessionId.contains("hosts")) {
                //hosts chat
                messages.addAll(hostsAdapter.messages);
                // Messages are compared by equals, so adding the same message twice leaves one
                // copy.
                if (!messages.contains(message)) {
                    messages.add(message);
                }
                chatViewModel.repository.helper.hostChatMessages.postValue(messages);
                return;
            }
            else if (!sessionId.contains("private")) {
                //room chat
                messages.addAll(roomAdapter.messages);
                if (!messages.contains(message)) {
                    messages.add(message);
                }
                chatViewModel.repository.helper.chatMessages.postValue(messages);
                return;
            }
            else {
                //private chat
                String attendeeId = null;
                // Finds the attendee whose first held message has this session id; if several
                // match, the last one reached in HashMap order wins.
                for (Map.Entry<String, ChatDetailsRVAdapter> entry : privateAdapters.entrySet()) {
                    ChatDetailsRVAdapter candidate = entry.getValue();
                    ConversationMessage first = candidate.messages.isEmpty() ? null : candidate.getMessageAt(0);
                    if (first != null && sessionId.equals(first.sessionId)) {
                        attendeeId = entry.getKey();
                    }
                }
                // A conversation with no message yet is the open one when its session id matches.
                if (attendeeId == null && privateAdapters.containsKey(this.selectedAttendeeId) && sessionId.equals(getChatSessionId(2))) {
                    // Example: the first message in a newly opened chat has no stored messages to
                    // match, so it is filed under selectedAttendeeId when its id equals the
                    // computed private id.
                    attendeeId = this.selectedAttendeeId;
                }
                //can be nullable
                if (privateAdapters.get(attendeeId) != null) {

                    // With no matching attendee the message is dropped; privateAdapters.get(null)
                    // returns null rather than throwing.
                    messages.addAll(privateAdapters.get(attendeeId).messages);
                    if (!messages.contains(message)) {
                        messages.add(message);
                    }
                    VideoMeetingsHelper helper = chatViewModel.repository.helper;
                    HashMap<String, ArrayList<ConversationMessage>> privateChatMessages = helper.privateChatMessages;
                    // As in removeMessage, the helper's own map is edited and posted again.
                    privateChatMessages.put(attendeeId, messages);
                    helper.privateChatLiveData.postValue(privateChatMessages);
                }
            }
        }
    }

    public final void setMediaBoxVisible(boolean value) {
        // A 600 ms slide from the bottom animates only mmsPicBox within its parent; mmsPicBox
        // comes from onCreateView, so this needs the view to exist.
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(600L);
        slide.addTarget(mmsPicBox);
        TransitionManager.beginDelayedTransition((ViewGroup) mmsPicBox.getParent(), slide);
        mmsPicBox.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * 0 for room chat, 1 for hosts chat, 2 for private chat
     * @return
     */
    public final ChatDetailsRVAdapter getCurrentAdapter() {
        // In private mode the result is null when no adapter is keyed by selectedAttendeeId, for
        // example before any chat is opened or while the selection is "conversations".
        switch (currentChatMode) {
            case 0: {
                //room adapter
                return roomAdapter;
            }
            case 1: {
                //hosts adapter
                return hostsAdapter;
            }
            case 2: {
                //private chat
                return privateAdapters.get(this.selectedAttendeeId);
            }
        }
        return roomAdapter;
    }

    /**
     * the chat session id for the given chat mode: 0 for room chat, 1 for hosts chat, 2 for private chat
     */
    public final String getChatSessionId(int chatMode) {
        // The hosts id is the literal prefix "hosts" followed by ApiManager.md5Hash of the room
        // session id, which is why addMessageToList recognises hosts messages by that substring.
        if (chatMode == 1) {
            return "hosts".concat(ApiManager.md5Hash(meeting.chatSessionId));
        }
        if (chatMode == 2) {
            String sessionId;
            // An existing private conversation keeps the session id of its first stored message,
            // so new messages match the id the held ones already use.
            if (!getFirstConversationId().equals("")) {
                sessionId = getFirstConversationId();
            } else {
                //build the id from the sorted ids of both participants and the meeting
                StringBuilder builder = new StringBuilder().append(meeting.chatSessionId).append("_private");
                // Sorting makes the result independent of the order in which the two attendee ids
                // are supplied. Example: ids "b", "a" and "m" sort to "a", "b", "m", are joined as
                // "abm", have any commas removed and are hashed, and the result is the room id
                // plus "_private" plus that hash.
                ArrayList<String> ids = new ArrayList<>();
                ids.add(MeetingActivity.selfAttendee.id);
                ids.add(selectedAttendeeId);
                ids.add(meeting.meetingId);
                ids.sort(String::compareTo);
                String joinedIds = "";
                for (String id : ids) {
                    joinedIds = joinedIds + id;
                }
                sessionId = builder.append(ApiManager.md5Hash(joinedIds.replaceAll(",", ""))).toString();
            }
            LogHelper.logWithPrefix("Private message session id: ", sessionId, "VideoMeetingChatFragment");
            return sessionId;
        }
        // Mode 0, and any value other than 1 or 2, gives the room session id unchanged.
        return meeting.chatSessionId;
    }
}
