/*
 * Renders a chat conversation in a RecyclerView, giving each message one of five row layouts:
 * outgoing text, incoming text, outgoing media, incoming media, or a group-membership or rename
 * notice. The message list and two position-keyed flag maps are kept in step by the constructor,
 * setMessages, addMessage and prependMessage. onBindViewHolder reads those flags and isLastInGroup
 * to choose avatar, bubble tail, spacing and timestamp. Media rows load through GlideUtility and
 * keep per-message loaded and sending state in two more maps. A static scrollToBottomPending flag
 * lets the first binding of the last row ask the screen to scroll.
 */
package com.lanralin.snapmobileandroid.fragments.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.SMSNumber;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ImageStack;
import com.lanralin.snapmobileandroid.objects.OnFailedMediaClicked;
import com.lanralin.snapmobileandroid.objects.OnLastPictureLoaded;
import com.lanralin.snapmobileandroid.objects.OnNewMessageSent;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GlideUtility;
import com.lanralin.snapmobileandroid.utilities.HapticEngine;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.helpers.TimestampHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.linphone.LinphoneActivity;

/**
 * Uses the generic ViewHolder type so that onCreateViewHolder can return any of the five nested
 * holder classes. onBindViewHolder then casts the holder according to getItemViewType for the same
 * position.
 */
public class ChatDetailsRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The host activity is the Context for resources, the clipboard, view intents and the media
     * folder path. copyToClipboard does nothing at all when it is null.
     */
    public final Activity activity;
    /**
     * This flag is static, so every adapter instance shares it. addMessage sets it and
     * prependMessage clears it. The first bind of the last row that sees it true clears it and
     * calls onLastPictureLoaded. Text and notice rows do this at once; photo rows wait until Glide
     * delivers the image. The scroll request therefore fires once per append.
     */
    public static boolean scrollToBottomPending = false;
    /**
     * The constructor stores the caller's list itself, not a copy, and setMessages refills that
     * same list in place, so the caller and the adapter share its contents.
     */
    public ArrayList<ConversationMessage> messages = new ArrayList<>();
    // Per position: whether the message starts a new sender group (shows the gravatar)
    public final HashMap<Integer, Boolean> senderStartFlags = new HashMap<>();
    // Per position: whether the message gets the larger top spacing
    public final HashMap<Integer, Boolean> largeGapFlags = new HashMap<>();
    /**
     * Keyed by messageId. The first bind of a media row stores whether the message is a photo or
     * image, and later binds keep that stored value.
     */
    public HashMap<String, Boolean> mediaLoadedByMessageId = new HashMap<>();
    /**
     * Keyed by the message object itself. The first bind of an outgoing media row seeds it from
     * message.isSending, and updateMediaSendingState overwrites it later. It drives the spinner,
     * the dim filter and the status text.
     */
    public HashMap<ConversationMessage, Boolean> mediaSendingFlags = new HashMap<>();

    /**
     * onLastPictureLoaded is called from onBindViewHolder and from the photo Glide callbacks.
     * newMessageListener is called only from addMessage. failedMediaListener is called when the
     * user taps an outgoing media row whose send failed.
     */
    public final OnLastPictureLoaded lastPictureListener;
    public final OnNewMessageSent newMessageListener;
    public final OnFailedMediaClicked failedMediaListener;
    /**
     * When showSenderNames is true, an incoming row that ends a group shows the bold sender name
     * before the relative time. greenBubbles picks the outgoing bubble drawable and, for green, a
     * dark text colour. Both fields are final, so every holder of one adapter gets the same
     * styling.
     */
    public final boolean showSenderNames;
    public final boolean greenBubbles;

    /**
     * These are the row kinds returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder. Any other value, including the -1 returned for a null message, falls
     * through to the group-update layout.
     */
    private final int VIEW_TYPE_MESSAGE_SENT = 0;
    private final int VIEW_TYPE_MESSAGE_RECEIVED = 1;
    private final int VIEW_TYPE_MEDIA_SENT = 2;
    private final int VIEW_TYPE_MEDIA_RECEIVED = 3;
    private final int VIEW_TYPE_GROUP_CHAT_UPDATE = 4;

    /**
     * Builds the flag maps for the initial list right away, so rows can bind correctly before
     * setMessages is ever called.
     */
    public ChatDetailsRVAdapter(ArrayList<ConversationMessage> messages, FragmentActivity activity,
                                OnLastPictureLoaded lastPictureListener, OnNewMessageSent newMessageListener,
                                OnFailedMediaClicked failedMediaListener, boolean showSenderNames,
                                boolean greenBubbles) {
        this.messages = messages;
        this.activity = activity;
        this.lastPictureListener = lastPictureListener;
        this.newMessageListener = newMessageListener;
        this.failedMediaListener = failedMediaListener;
        this.showSenderNames = showSenderNames;
        this.greenBubbles = greenBubbles;

        // For the initial list, a large gap also applies when a message is not within a minute of
        // the message after it. setMessages, addMessage and prependMessage do not apply that test;
        // they use only the sender change.
        senderStartFlags.clear();
        largeGapFlags.clear();
        for (int i = 0; i < this.messages.size(); i++) {
            senderStartFlags.put(i, isFirstInGroup(i, this.messages.get(i).fromUid, this.messages.get(i).fromNumber));
            largeGapFlags.put(i, isNewSender(i, this.messages.get(i).fromUid, this.messages.get(i).fromNumber) || !isWithinOneMinuteOfPrevious(i));
        }
    }

    /** Resolve a sender display name from UID/number, falling back to the formatted number. */
    public static String resolveSenderName(Context context, String sender, String fromNumber) {
        // A null sender yields an empty name. When sender is non-null, fromNumber must be non-null
        // too, because the fallbacks read its length.
        if (sender == null) return "";
        // Everything from the first '@' is dropped, so a UID such as 1001@host is looked up as
        // 1001.
        String strippedSender = sender.contains("@") ? sender.substring(0, sender.indexOf("@")) : sender;
        // Lookups run in this order: the stripped UID, the full number, then the number without
        // its first character (for example +15551234 is tried as 15551234). The first matching
        // contact's whole name wins. With no match, the number is formatted when the stripped UID
        // is empty; otherwise the stripped UID itself is formatted.
        if (ContactUtility.findContact(strippedSender) != null)
            return ContactUtility.findContact(strippedSender).getWholeName(context);
        else if (fromNumber.length() > 0 && ContactUtility.findContact(fromNumber) != null)
            return ContactUtility.findContact(fromNumber).getWholeName(context);
        else if (fromNumber.length() > 0 && ContactUtility.findContact(fromNumber.substring(1)) != null)
            return ContactUtility.findContact(fromNumber.substring(1)).getWholeName(context);
        else if (strippedSender.equals("")) return FormatPhoneNumber.format(fromNumber);
        else return FormatPhoneNumber.format(strippedSender);
    }

    /**
     * A message counts as media when it is flagged as a photo or video, or when it carries any
     * mediaUrl. isImage and mediaUri are not consulted here.
     */
    public static boolean hasMedia(ConversationMessage message) {
        return message.isPhoto || message.isVideo || message.mediaUrl != null;
    }

    /**
     * These four types render as notice rows. type must be non-null, because equals is called on
     * it.
     */
    public static boolean isGroupChangeMessage(ConversationMessage message) {
        String type = message.type;
        return type.equals("chat-name-change") || type.equals("chat-participant-remove") ||
                type.equals("chat-participant-add") || type.equals("chat-participant-leave");
    }

    /**
     * Identifies server participant notices. setMessages filters them out and the notice branch of
     * onBindViewHolder returns early for them. isNewSender and isFirstInGroup still treat one as a
     * break in the sender group.
     */
    public static boolean isParticipantNotification(ConversationMessage message) {
        return message.type.equals("chat-participant-remove-notification") || message.type.equals("chat-participant-add-notification");
    }

    /**
     * When the message has a UID, it is outgoing if that UID matches the signed-in user's UID,
     * ignoring case. Without a UID, it is outgoing if fromNumber equals one of the user's own SMS
     * numbers. A null or empty number list makes every such message incoming.
     */
    public static boolean isOutgoing(ConversationMessage message) {
        String from = message.fromUid;
        if (from != null && !from.equals(""))
            return from.equalsIgnoreCase(User.getUid());
        else {
            String recipient = message.fromNumber;
            if (SMSNumber.smsNumbers != null && !SMSNumber.smsNumbers.isEmpty()) {
                for (SMSNumber smsNumber : SMSNumber.smsNumbers) {
                    if (smsNumber.getNumber().equals(recipient)) return true;
                }
            }
            return false;
        }
    }

    /**
     * Copies the text, plays the copy haptic and shows a confirmation through whichever host
     * exists: LinphoneActivity when it is instantiated, otherwise the bubble activity's static
     * instance. If neither exists, the copy and vibration still happen without any message.
     */
    public static void copyToClipboard(ChatDetailsRVAdapter adapter, String label, String text) {
        Activity activity = adapter.activity;
        if (activity != null) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
            HapticEngine.vibrate(HapticEngine.VibrationType.COPY_TO_CLIPBOARD, activity);
            String snackText = activity.getString(R.string.copied_to_clipboard);
            if (LinphoneActivity.isInstantiated()) {
                LinphoneActivity.instance.showSnackbar(-1, snackText);
            }
            else {
                ChatAndSmsDetailsBubbleActivity bubbleActivity = ChatAndSmsDetailsBubbleActivity.instance;
                if (bubbleActivity != null) {
                    bubbleActivity.showMessage(snackText);
                }
            }
        }
    }

    /**
     * Collects every match of the platform Patterns.WEB_URL matcher and puts a ClickableSpan over
     * each one. Text without URLs comes back as a plain builder. The caller must also set
     * LinkMovementMethod, or the spans never receive taps.
     */
    public final Spanned linkifyText(String text) {
        ArrayList<String> links = new ArrayList<>();

        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(text);
        while (m.find()) {
            String url = m.group();
            links.add(url);
        }

        String[] extractedUrls = links.toArray(new String[links.size()]);

        if (extractedUrls.length > 0) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

            for (String extractedUrl : extractedUrls) {
                ClickableSpan clickableSpan = (new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = extractedUrl;
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                        openUrlIntent.setData(Uri.parse(url));
                        widget.getContext().startActivity(openUrlIntent);
                    }
                });

                // Span bounds come from the first indexOf match of the URL in the original text. A
                // URL of length 15 found at index 6 spans 6 to 21, and is marked exclusive at both
                // ends.
                int startIndex = text.indexOf(extractedUrl);
                int endIndex = startIndex + extractedUrl.length();
                spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        } else {
            return new SpannableStringBuilder(text);
        }
    }

    /**
     * The size is read before clearing, so the removal notice covers every row the RecyclerView
     * still shows. All four side maps are emptied so that positions and media state do not carry
     * over into a later list.
     */
    public final void clearMessages() {
        int lastSize = messages.size();
        messages.clear();
        largeGapFlags.clear();
        senderStartFlags.clear();
        mediaLoadedByMessageId.clear();
        mediaSendingFlags.clear();
        notifyItemRangeRemoved(0, lastSize);
    }

    /**
     * Returns null instead of throwing when the list is null or empty, or when the position is
     * outside 0 to size-1.
     */
    public final ConversationMessage getMessageAt(int position) {
        if (messages == null || messages.isEmpty() || position < 0 || position >= messages.size()) return null;
        return messages.get(position);
    }

    /**
     * Builds the path <app external Pictures dir>/SNAPmobile/Media/<timestamp>.<type>; for
     * timestamp T and type jpg the file name is T.jpg. It only builds the path and does not create
     * the file or folder.
     */
    public final String getMediaFilePath(String timestamp, String type) {
        File storageLocation = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/SNAPmobile/Media");
        File mediaFile = new File(storageLocation, timestamp + "." + type);
        return mediaFile.getAbsolutePath();
    }

    /**
     * Returns true when the message at index has a different sender than the message before it.
     * Index 0 returns false, and so does any message that follows a participant notice or a group
     * change. It compares the UID when present, otherwise fromNumber, which must then be non-null.
     */
    public final boolean isNewSender(int index, String from, String fromNumber) {
        if (index == 0) return false;
        ConversationMessage previous_message = messages.get(index - 1);
        if (isParticipantNotification(previous_message) || isGroupChangeMessage(previous_message)) return false;
        else {
            if (from != null && !from.equals(""))
                return !from.equals(previous_message.fromUid);
            return !fromNumber.equals(previous_message.fromNumber);
        }
    }

    public final boolean isWithinOneMinuteOfPrevious(int index) {
        // Compares the message at index with the one after it (index + 1). The last index has no
        // following message and returns false.
        if (index == messages.size() - 1) return false;
        // Timestamps are parsed as yyyy-MM-dd HH:mm:ss in GMT. Example: 10:00:00 followed by
        // 10:00:45 gives 45000 ms, under 60000, so the result is true; a follower 90 s later gives
        // false. An earlier follower gives a negative difference, which also counts as within. A
        // parse failure is logged and gives false.
        final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        boolean withinOneMinute = false;
        String previousRawSDF = messages.get(index + 1).timestamp;
        String rawSDF = messages.get(index).timestamp;
        try {
            Date previousDate = formatter.parse(previousRawSDF);
            Date date = formatter.parse(rawSDF);
            long diffInMilli = previousDate.getTime() - date.getTime();
            if (diffInMilli < 60000) withinOneMinute = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return withinOneMinute;
    }

    public final void removeMessage(ConversationMessage message) {
        // The index is read before removal, so the notice names the row that was on screen.
        // senderStartFlags and largeGapFlags are not changed here and stay keyed by the old
        // positions.
        int previousPosition = messages.indexOf(message);

        messages.remove(message);
        notifyItemRemoved(previousPosition);
    }

    public final void setMessages(ArrayList<ConversationMessage> messages, boolean scrollToLast) {
        // Copies the new messages into the existing list in place. Change notices are sent only
        // when scrollToLast is true; otherwise this method announces nothing to the RecyclerView.
        int previouslyIncluded = this.messages.size();
        this.messages.clear();
        this.messages.addAll(messages);
        // Participant notices are records for the server's notifications, not for the conversation.
        this.messages.removeIf(ChatDetailsRVAdapter::isParticipantNotification);
        if (scrollToLast) {
            // The removal uses the old size and the insertion uses the new, filtered size, so the
            // row counts still add up when notices were dropped.
            notifyItemRangeRemoved(0, previouslyIncluded);
            notifyItemRangeInserted(0, this.messages.size());
        }

        // The flags are rebuilt after filtering, so their positions match the filtered list. The
        // large gap here depends only on a change of sender.
        senderStartFlags.clear();
        largeGapFlags.clear();
        for (int i = 0; i < this.messages.size(); i++) {
            senderStartFlags.put(i, isFirstInGroup(i, this.messages.get(i).fromUid, this.messages.get(i).fromNumber));
            largeGapFlags.put(i, isNewSender(i, this.messages.get(i).fromUid, this.messages.get(i).fromNumber));
        }
    }

    /**
     * Marks every message whose local mediaUri equals the given URI, so all rows for the same file
     * update together. No change notice is sent; the new state appears on the next bind. A null
     * URI does nothing.
     */
    public final void updateMediaSendingState(boolean sending, Uri mediaUri) {
        if (mediaUri != null) {
            for (ConversationMessage message : messages) {
                if (message.mediaUri != null && message.mediaUri.equals(mediaUri))
                    mediaSendingFlags.put(message, sending);
            }
        }
    }

    /**
     * A row ends its group, and so shows its time or status, when it is the last row, when the
     * next message is more than a minute later or cannot be parsed, or when the next message has
     * another sender. An empty list or a position past the end returns false.
     */
    public final boolean isLastInGroup(int position) {
        if (messages == null || messages.isEmpty() || position >= messages.size()) return false;
        else if (position == messages.size() - 1) return true;
        ConversationMessage nextMessage = messages.get(position + 1);
        // The result of this condition rests on isWithinOneMinuteOfPrevious alone, because the
        // media clause is true for any message. Within that minute, the sender is compared by UID
        // when present, otherwise by number.
        if ((hasMedia(nextMessage) || !hasMedia(nextMessage)) && isWithinOneMinuteOfPrevious(position)) {
            String sender = messages.get(position).fromUid;
            String senderNumber = messages.get(position).fromNumber;
            if (sender != null && !sender.equals("")) {
                return !sender.equals(messages.get(position + 1).fromUid);
            }
            return !senderNumber.equals(messages.get(position + 1).fromNumber);
        }
        return true;
    }

    /**
     * Returns true at position 0 and right after a message whose UID contains the user's extension
     * (a substring test), a participant notice or a group change. Otherwise it returns true only
     * when the sender differs, by UID when present, else by number.
     */
    public final boolean isFirstInGroup(int position, String from, String fromNumber) {
        if (position == 0) return true;
        ConversationMessage previous = messages.get(position - 1);
        if (previous.fromUid != null && previous.fromUid.contains(User.getExtension()) ||
                isParticipantNotification(previous) || isGroupChangeMessage(previous)) return true;
        else {
            if (from != null && !from.equals(""))
                return !from.equals(previous.fromUid);
            return !fromNumber.equals(previous.fromNumber);
        }
    }

    @Override
    public final int getItemCount() {
        return messages.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // A null entry returns -1, which onCreateViewHolder builds as a group-update row.
        ConversationMessage message = messages.get(position);
        if (message == null) return -1;

        // A text row must have no media and must not be a group change or participant notice.
        // Media rows are split by direction only, so a media message that is also a group change
        // still renders as media. Everything else becomes a notice row.
        if (!hasMedia(message) && isOutgoing(message) && !isGroupChangeMessage(message) && !isParticipantNotification(message)) {
            Log.debug("getItemViewType", "0");
            return VIEW_TYPE_MESSAGE_SENT;
        } else if (!hasMedia(message) && !isOutgoing(message) && !isGroupChangeMessage(message) && !isParticipantNotification(message)) {
            Log.debug("getItemViewType", "1");
            return VIEW_TYPE_MESSAGE_RECEIVED;
        } else if (hasMedia(message) && isOutgoing(message)) {
            Log.debug("getItemViewType", "2");
            return VIEW_TYPE_MEDIA_SENT;
        } else if (hasMedia(message) && !isOutgoing(message)) {
            Log.debug("getItemViewType", "4");
            return VIEW_TYPE_MEDIA_RECEIVED;
        } else return VIEW_TYPE_GROUP_CHAT_UPDATE;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each branch inflates its layout and stores the child views on the holder once, so
        // binding never needs findViewById.
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message_sent, parent, false);
            ViewHolderSent viewHolder = new ViewHolderSent(view);
            viewHolder.messageBody = (TextView) view.findViewById(R.id.text_message_body);
            viewHolder.timeText = (TextView) view.findViewById(R.id.text_message_time);
            viewHolder.bubbleLayout = (ConstraintLayout) view.findViewById(R.id.chat_sent_bubble_layout);
            return viewHolder;
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message_received, parent, false);
            ViewHolderReceived viewHolder = new ViewHolderReceived(view);
            viewHolder.messageBody = (TextView) view.findViewById(R.id.text_message_body);
            viewHolder.timeText = (TextView) view.findViewById(R.id.text_message_time);
            viewHolder.gravatarImage = (CircleImageView) view.findViewById(R.id.chat_gravatar);
            viewHolder.textParentLayout = view.findViewById(R.id.text_parent_layout);
            viewHolder.receivedGravatarLayout = view.findViewById(R.id.chat_received_gravatar);
            viewHolder.receivedBubbleLayout = view.findViewById(R.id.chat_received_bubble_layout);
            viewHolder.initialsText = view.findViewById(R.id.chat_image_initials);
            viewHolder.leftBorderCircle = view.findViewById(R.id.left_border_circle);
            viewHolder.borderCircle = view.findViewById(R.id.border_circle);
            viewHolder.chatAvailabilityIcon = view.findViewById(R.id.message_chat_availability);
            viewHolder.callAvailabilityIcon = view.findViewById(R.id.message_call_availability);
            return viewHolder;
        } else if (viewType == VIEW_TYPE_MEDIA_SENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mms_picture_view, parent, false);
            MediaSent viewHolder = new MediaSent(view);
            viewHolder.pictureView = (ImageView) view.findViewById(R.id.chat_picture_view);
            viewHolder.statusText = (TextView) view.findViewById(R.id.send_picture_status);
            viewHolder.playCircle = (ImageView) view.findViewById(R.id.play_circle);
            viewHolder.progressSpinner = view.findViewById(R.id.mms_progress_spinner);
            return viewHolder;
        } else if (viewType == VIEW_TYPE_MEDIA_RECEIVED) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mms_picture_view_received, parent, false);
            MediaReceived viewHolder = new MediaReceived(view);
            viewHolder.pictureView = (ImageView) view.findViewById(R.id.chat_picture_view);
            viewHolder.gravatarCircle = (CircleImageView) view.findViewById(R.id.gravatar_received);
            viewHolder.statusText = (TextView) view.findViewById(R.id.send_picture_status);
            viewHolder.playCircle = (ImageView) view.findViewById(R.id.play_circle);
            viewHolder.gravatarLayout = view.findViewById(R.id.received_gravatar_layout);
            viewHolder.parentLayout = view.findViewById(R.id.mms_received_parent_view);
            viewHolder.initialsText = view.findViewById(R.id.chat_image_initials);
            viewHolder.chatAvailabilityIcon = view.findViewById(R.id.message_chat_availability);
            viewHolder.callAvailabilityIcon = view.findViewById(R.id.message_call_availability);
            viewHolder.leftBorderCircle = view.findViewById(R.id.left_border_circle);
            viewHolder.borderCircle = view.findViewById(R.id.border_circle);

            return viewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chat_status_update, parent, false);
            GroupChatUpdate viewHolder = new GroupChatUpdate(view);
            viewHolder.updateText = (TextView) view.findViewById(R.id.group_chat_update);
            return viewHolder;
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Copied once so the anonymous Glide listeners created below all capture the same
        // listener.
        final OnLastPictureLoaded listener = lastPictureListener;
        Context context = this.activity;

        Log.debug("onBindViewHolder", "true");

        // The listeners created below capture this message object, so later taps and long presses
        // act on the message bound at this moment.
        ConversationMessage message = messages.get(position);

        // getItemViewType is computed again for each test. It depends only on the message, so
        // these tests agree with the holder type built for this position.
        if (getItemViewType(position) == VIEW_TYPE_MESSAGE_SENT) {
            Log.debug("Message sent", message.text.toCharArray().toString());
            // Any exception from trimming or building the spans is logged, and the recycled view
            // keeps the text it showed before.
            try {
                ((ViewHolderSent) holder).messageBody.setText(linkifyText(message.text.trim()));
                ((ViewHolderSent) holder).messageBody.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception x) {
                x.printStackTrace();
            }
            // Only the last row of a group shows the relative time. Other rows use GONE, so no
            // space is kept for the time.
            if (isLastInGroup(position)) {
                ((ViewHolderSent) holder).timeText.setVisibility(View.VISIBLE);
                ((ViewHolderSent) holder).timeText.setText(TimestampHelper.getRelativeTime(context, message.timestamp));
            } else
                ((ViewHolderSent) holder).timeText.setVisibility(View.GONE);

            // Text rows have nothing to load, so the pending scroll fires as soon as the last row
            // binds.
            if (position == messages.size() - 1 && scrollToBottomPending) {
                scrollToBottomPending = false;
                listener.onLastPictureLoaded();
            }

            // The green bubble also switches the body to the dark chat text colour. The orange
            // branch keeps the layout's own text colour.
            if (greenBubbles) {
                int buttonColor = ContextCompat.getColor(context, R.color.black_text_in_chat);
                ((ViewHolderSent) holder).bubbleLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_rounded_rectangle_green));
                ((ViewHolderSent) holder).messageBody.setTextColor(buttonColor);
            } else
                ((ViewHolderSent) holder).bubbleLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_rounded_rectangle_orange));

            ((ViewHolderSent) holder).bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {
                // A long press on the bubble or on the body copies the raw message text, not the
                // linkified spans. Returning true consumes the press.
                @Override
                public boolean onLongClick(View v) {
                    copyToClipboard(ChatDetailsRVAdapter.this, "message", message.text);
                    return true;
                }
            });
            ((ViewHolderSent) holder).messageBody.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copyToClipboard(ChatDetailsRVAdapter.this, "message", message.text);
                    return true;
                }
            });
        } else if (getItemViewType(position) == VIEW_TYPE_MESSAGE_RECEIVED) {
            // Logs every field of the incoming message for debugging; participants prints as empty
            // when null.
            Log.debug("Message Received Debug", "Timestamp: " + message.timestamp + ",\n" + "Type: " + message.type + ",\n" + "Text: " + message.text + ",\n" + "From UID: " + message.fromUid + ",\n" + "From number: " + message.fromNumber + ",\n" + "Session ID: " + message.sessionId + ",\n" + "Message ID: " + message.messageId + ",\n" + "Participants: " + (message.participants == null ? "empty" : message.participants.toString()) + ",\n" + "Smsani: " + message.smsani);
            String gravatarURL = "";
            String from = message.fromUid;
            String fromNumber = message.fromNumber;
            // The avatar URL comes from the server directory, looked up by the full UID. The
            // contact below is looked up by the stripped UID, or by fromNumber when there is no
            // UID, so the two lookups can find different records.
            Contact serverContact = ServerContact.getContactForUid(from);

            if (serverContact == null) gravatarURL = "";
            else gravatarURL = serverContact.getGravitarURL();

            Log.debug("Message received", message.text.toCharArray().toString());

            // Strips the domain after '@'. SMS messages with no UID fall back to their number.
            String fromUsername = from;
            if (from != null && from.contains("@"))
                fromUsername = from.substring(0, from.indexOf("@"));
            if (fromUsername == null || fromUsername.equals("")) fromUsername = fromNumber;
            Contact contact = ContactUtility.findContact(fromUsername);

            // The presence ring and call icon show only for directory contacts whose presence is
            // not -1. The chat icon and its left ring also need hasChat. Every branch sets
            // visibility explicitly, because a holder may come from a row with another sender.
            if (contact instanceof ServerContact && ((ServerContact) contact).getPresence() != -1) {
                ServerContact sContact = (ServerContact) contact;
                ((ViewHolderReceived) holder).callAvailabilityIcon.setVisibility(View.VISIBLE);
                ((ViewHolderReceived) holder).borderCircle.setVisibility(View.VISIBLE);
                if (contact.hasChat(context)) {
                    ((ViewHolderReceived) holder).leftBorderCircle.setVisibility(View.VISIBLE);
                    ((ViewHolderReceived) holder).chatAvailabilityIcon.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolderReceived) holder).leftBorderCircle.setVisibility(View.GONE);
                    ((ViewHolderReceived) holder).chatAvailabilityIcon.setVisibility(View.GONE);
                }

                // Presence codes 0, 1 and 2 each fill the ring with a fixed opaque colour. Any
                // other code leaves the drawable from the previous bind.
                switch (sContact.getPresence()) {
                    case 0:
                        ((ViewHolderReceived) holder).borderCircle.setImageDrawable(new ColorDrawable(0xFF00AA00));
                        break;
                    case 1:
                        ((ViewHolderReceived) holder).borderCircle.setImageDrawable(new ColorDrawable(0xFF999999));
                        break;
                    case 2:
                        ((ViewHolderReceived) holder).borderCircle.setImageDrawable(new ColorDrawable(0xFFAA0000));
                        break;
                }
            } else {
                ((ViewHolderReceived) holder).chatAvailabilityIcon.setVisibility(View.GONE);
                ((ViewHolderReceived) holder).leftBorderCircle.setVisibility(View.GONE);
                ((ViewHolderReceived) holder).borderCircle.setVisibility(View.GONE);
                ((ViewHolderReceived) holder).callAvailabilityIcon.setVisibility(View.GONE);
            }

            // Builds the spans as for outgoing rows. Links are tappable only because the movement
            // method is set on the body.
            try {
                ((ViewHolderReceived) holder).messageBody.setText(linkifyText(message.text.trim()));
                ((ViewHolderReceived) holder).messageBody.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception x) {
                x.printStackTrace();
            }
            if (isLastInGroup(position)) {
                ((ViewHolderReceived) holder).timeText.setVisibility(View.VISIBLE);
                // The sender name is HTML-encoded before it goes between <b> tags, so a name like
                // A<B> shows as written instead of being read as a tag. A middle dot separates the
                // name from the time.
                if (showSenderNames) {
                    Spanned contactName = Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(resolveSenderName(context, from, fromNumber))) + "</b> \u00b7 " + TimestampHelper.getRelativeTime(context, message.timestamp));
                    ((ViewHolderReceived) holder).timeText.setText(contactName);
                } else {
                    ((ViewHolderReceived) holder).timeText.setText(TimestampHelper.getRelativeTime(context, message.timestamp));
                }
            } else
                ((ViewHolderReceived) holder).timeText.setVisibility(View.GONE);

            CircleImageView gravatarImage = ((ViewHolderReceived) holder).gravatarImage;
            TextView messageBody = ((ViewHolderReceived) holder).messageBody;
            TextView initialsText = ((ViewHolderReceived) holder).initialsText;
            View receivedBack = ((ViewHolderReceived) holder).receivedBubbleLayout;
            // Tapping the avatar shows the contact's whole name in the main activity's snackbar.
            // Nothing happens for an unknown sender or when LinphoneActivity is not instantiated.
            gravatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contact != null && LinphoneActivity.isInstantiated()) {
                        LinphoneActivity.instance.showSnackbar(-1, contact.getWholeName(activity));
                    }
                }
            });

            // Boolean.TRUE.equals treats a missing flag as false, which gives the small gap. The
            // paddings are raw pixels: 100 above a new sender and 6 inside a group.
            if (Boolean.TRUE.equals(largeGapFlags.get(position)))
                ((ViewHolderReceived) holder).textParentLayout.setPaddingRelative(0, 100, 0, 0);
            else
                ((ViewHolderReceived) holder).textParentLayout.setPaddingRelative(0, 6, 0, 0);

            // The first row of a group shows the avatar and the white bubble with a tail. Other
            // rows set the avatar to INVISIBLE rather than GONE, so it still takes its width and
            // later bubbles line up under the first one.
            if (Boolean.TRUE.equals(senderStartFlags.get(position))) {
                ((ViewHolderReceived) holder).receivedGravatarLayout.setVisibility(View.VISIBLE);
                receivedBack.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_rounded_rect_tail_white));
                // Converts 12 dp to pixels by scaling with density/160; at 480 dpi this is 12 × 3
                // = 36 px. Both branches set the same left padding, so a recycled row never keeps
                // an older value.
                messageBody.setPadding((int) (12 * (activity.getResources().getDisplayMetrics().densityDpi / 160f)), 0, 0, 0);

                // The remote avatar is used only when the URL is non-empty and the gravatar
                // setting is on. The initials are hidden first and shown again only if the load
                // fails. Returning false from both callbacks leaves the target to Glide's normal
                // handling.
                if (gravatarURL != null && !gravatarURL.equals("") && GlideUtility.isGravatarEnabled(context)) {
                    initialsText.setVisibility(View.GONE);
                    String contactInitials = contact != null ? contact.getInitials(context) : "";
                    GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(context);
                    request.url = gravatarURL;
                    request.requestListener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Fall back to the contact's initials
                            if (contactInitials != null && !contactInitials.equals("")) {
                                initialsText.setVisibility(View.VISIBLE);
                                initialsText.setText(contactInitials);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    };
                    request.imageView = gravatarImage;
                    GlideUtility.load(request);
                } else {
                    // Without a remote avatar, the contact's initials show when it has any.
                    // Otherwise the default picture shows and the initials are hidden.
                    if (contact == null || contact.getInitials(context) == null || contact.getInitials(context).equals("")) {
                        initialsText.setVisibility(View.GONE);
                        gravatarImage.setImageResource(R.drawable.gravitar_default);
                    }
                    else {
                        initialsText.setVisibility(View.VISIBLE);
                        initialsText.setText(contact.getInitials(context));
                    }
                }
            } else {
                // A row that continues a group gets the plain grey bubble without a tail.
                receivedBack.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_rounded_rectangle_grey));
                ((ViewHolderReceived) holder).receivedGravatarLayout.setVisibility(View.INVISIBLE);
                messageBody.setPadding((int) (12 * (activity.getResources().getDisplayMetrics().densityDpi / 160f)), 0, 0, 0);
            }

            // Runs the same pending-scroll check as the outgoing text rows.
            if (position == messages.size() - 1 && scrollToBottomPending) {
                scrollToBottomPending = false;
                listener.onLastPictureLoaded();
            }

            // A long press on either the bubble or the body copies the raw message text.
            receivedBack.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copyToClipboard(ChatDetailsRVAdapter.this, "message", message.text);
                    return true;
                }
            });

            messageBody.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copyToClipboard(ChatDetailsRVAdapter.this, "message", message.text);
                    return true;
                }
            });
        } else if (getItemViewType(position) == VIEW_TYPE_MEDIA_SENT) {
            // Both state maps get a value only the first time a message is seen, so sending state
            // later changed by updateMediaSendingState survives rebinding. The holder's loaded
            // field mirrors the entry stored for this messageId.
            String timestamp = message.timestamp;
            if (!mediaLoadedByMessageId.containsKey(message.messageId))
                mediaLoadedByMessageId.put(message.messageId, message.isPhoto || message.isImage);
            if (!mediaSendingFlags.containsKey(message))
                mediaSendingFlags.put(message, message.isSending);

            ((MediaSent) holder).loaded = mediaLoadedByMessageId.get(message.messageId);
            ImageView pictureView = ((MediaSent) holder).pictureView;
            TextView statusText = ((MediaSent) holder).statusText;
            ImageView playCircle = ((MediaSent) holder).playCircle;
            ProgressBar progressSpinner = ((MediaSent) holder).progressSpinner;

            // Clips the picture to a rounded rectangle inset 60 px on each side, with radius 30.
            // For example, a 400 × 300 view is clipped to the area from 60,60 to 340,240.
            pictureView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(60, 60, view.getWidth() - 60, view.getHeight() - 60, 30);
                }
            });
            pictureView.setClipToOutline(true);

            // While sending, the spinner shows and a translucent black DARKEN filter dims the
            // image. Otherwise both are removed, so a recycled holder does not keep them.
            if (mediaSendingFlags.get(message)) {
                progressSpinner.setVisibility(View.VISIBLE);
                pictureView.setColorFilter(0x7F000000, PorterDuff.Mode.DARKEN);
            } else {
                progressSpinner.setVisibility(View.INVISIBLE);
                pictureView.clearColorFilter();
            }
            // The view's current width and height become Glide's override size for this load.
            int width = pictureView.getWidth();
            int height = pictureView.getHeight();
            Log.debug("Media Sent isPhoto", "Position: " + position + ", " + (message.isPhoto || message.isImage));

            // For photos, the play icon is hidden and the dim filter is cleared, unless the send
            // is still running or ImageStack records the URI as failed. Only photo loads have an
            // onResourceReady that fires the pending scroll, so the screen scrolls once the last
            // picture is actually shown.
            if (message.isPhoto) {
                Log.debug("Is downloaded", String.valueOf(message.mediaUrl != null && message.mediaUrl.contains("http")));
                playCircle.setVisibility(View.INVISIBLE);
                if (!mediaSendingFlags.get(message) && !ImageStack.getInstance().isFailed(message.mediaUri))
                    pictureView.clearColorFilter();

                GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(context);
                request.requestListener = new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (position == messages.size() - 1 && scrollToBottomPending) {
                            scrollToBottomPending = false;
                            listener.onLastPictureLoaded();
                        }
                        return false;
                    }
                };
                request.options = new RequestOptions().override(width, height);
                request.imageView = pictureView;
                // A local mediaUri takes precedence over mediaUrl as the load source.
                if (message.mediaUri != null) request.uri = message.mediaUri;
                else request.url = message.mediaUrl;
                GlideUtility.load(request);

            } else {
                // Other media keep the dim filter and the play icon. They load without a listener,
                // so they never fire the pending scroll.
                pictureView.setColorFilter(0x7F000000, PorterDuff.Mode.DARKEN);
                playCircle.setVisibility(View.VISIBLE);
                GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(context);
                request.options = new RequestOptions().override(width, height);
                request.imageView = pictureView;
                if (message.mediaUri != null) request.uri = message.mediaUri;
                else request.url = message.mediaUrl;
                GlideUtility.load(request);
            }

            Log.debug("Message URL", message.mediaUrl);
            // For https media, a task on the shared LinphoneActivity executor logs the source URL
            // together with the local path that getMediaFilePath builds.
            if (message.mediaUrl != null && message.mediaUrl.contains("https://")) {
                String url = message.mediaUrl;
                String typeFinal = message.mediaType;
                LinphoneActivity.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        Log.debug("Media download", url + " -> " + getMediaFilePath(timestamp, typeFinal));
                    }
                });
                pictureView.setClickable(true);
            } else pictureView.setClickable(true);

            // Only the group's last row shows a status. It shows the time once the media is sent.
            // While sending, it shows compressing first if that applies, then failed (red text,
            // spinner hidden), otherwise sending.
            if (isLastInGroup(position)) {
                statusText.setVisibility(View.VISIBLE);
                if (!mediaSendingFlags.get(message)) {
                    statusText.setTextColor(ContextCompat.getColor(context, R.color.grey_color));
                    statusText.setText(TimestampHelper.getRelativeTime(context, timestamp));
                } else {
                    ImageStack stack = ImageStack.getInstance();
                    boolean compressing;
                    // compressingUris is read while holding the ImageStack instance's monitor.
                    synchronized (stack) {
                        compressing = stack.compressingUris.contains(message.mediaUri);
                    }
                    if (compressing) {
                        statusText.setTextColor(ContextCompat.getColor(context, R.color.grey_color));
                        statusText.setText(context.getString(R.string.compressing_video));
                    } else if (ImageStack.getInstance().isFailed(message.mediaUri)) {
                        statusText.setTextColor(ContextCompat.getColor(context, R.color.red));
                        statusText.setText(context.getString(R.string.failed_to_send_mms));
                        progressSpinner.setVisibility(View.INVISIBLE);
                    } else {
                        statusText.setTextColor(ContextCompat.getColor(context, R.color.grey_color));
                        statusText.setText(context.getString(R.string.sending));
                    }
                }
            } else
                statusText.setVisibility(View.GONE);

            // mediaUri is set only when the holder has none yet, so it keeps the first URI bound
            // to it.
            if (((MediaSent) holder).mediaUri == null) {
                ((MediaSent) holder).mediaUri = message.mediaUri;
            }
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failed send goes to failedMediaListener instead of being opened. Otherwise
                    // the media opens in an external viewer, and a missing viewer or a bad URI is
                    // only logged.
                    if (ImageStack.getInstance().isFailed(message.mediaUri) && failedMediaListener != null) {
                        failedMediaListener.onFailedMediaClicked(message);
                        return;
                    }
                    try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(message.mediaUri != null ? message.mediaUri : Uri.parse(message.mediaUrl));
                        activity.startActivity(viewIntent);
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }
            });

        } else if (getItemViewType(position) == VIEW_TYPE_MEDIA_RECEIVED) {
            // recipient holds fromNumber. It is the lookup key when the UID is empty, and it is
            // passed to resolveSenderName for the name.
            String from = message.fromUid;
            String recipient = message.fromNumber;
            String timestamp = message.timestamp;
            String from_last_dig = from;
            Contact picContact = ServerContact.getContactForUid(from);
            String gravatarURL = "";
            if (picContact == null) gravatarURL = "";
            else gravatarURL = picContact.getGravitarURL();
            if (from != null && from.contains("@"))
                from_last_dig = from.substring(0, from.indexOf("@"));
            if (from_last_dig == null || from_last_dig.equals(""))
                from_last_dig = recipient;
            Contact contact = ContactUtility.findContact(from_last_dig);

            // The presence ring and icons follow the same rules as in incoming text rows.
            if (contact instanceof ServerContact && ((ServerContact) contact).getPresence() != -1) {
                ServerContact sContact = (ServerContact) contact;
                ((MediaReceived) holder).callAvailabilityIcon.setVisibility(View.VISIBLE);
                ((MediaReceived) holder).borderCircle.setVisibility(View.VISIBLE);
                if (contact.hasChat(context)) {
                    ((MediaReceived) holder).leftBorderCircle.setVisibility(View.VISIBLE);
                    ((MediaReceived) holder).chatAvailabilityIcon.setVisibility(View.VISIBLE);
                } else {
                    ((MediaReceived) holder).leftBorderCircle.setVisibility(View.GONE);
                    ((MediaReceived) holder).chatAvailabilityIcon.setVisibility(View.GONE);
                }

                switch (sContact.getPresence()) {
                    case 0:
                        ((MediaReceived) holder).borderCircle.setImageDrawable(new ColorDrawable(0xFF00AA00));
                        break;
                    case 1:
                        ((MediaReceived) holder).borderCircle.setImageDrawable(new ColorDrawable(0xFF999999));
                        break;
                    case 2:
                        ((MediaReceived) holder).borderCircle.setImageDrawable(new ColorDrawable(0xFFAA0000));
                        break;
                }
            }
            else {
                ((MediaReceived) holder).chatAvailabilityIcon.setVisibility(View.GONE);
                ((MediaReceived) holder).leftBorderCircle.setVisibility(View.GONE);
                ((MediaReceived) holder).borderCircle.setVisibility(View.GONE);
                ((MediaReceived) holder).callAvailabilityIcon.setVisibility(View.GONE);
            }

            // Only the loaded map gets a value here; incoming media keep no sending state.
            if (!mediaLoadedByMessageId.containsKey(message.messageId))
                mediaLoadedByMessageId.put(message.messageId, message.isPhoto || message.isImage);

            ImageView pictureView = ((MediaReceived) holder).pictureView;
            TextView statusText = ((MediaReceived) holder).statusText;
            ImageView playCircle = ((MediaReceived) holder).playCircle;

            // These lookups unbox the flags directly, unlike the text branch, so both flag maps
            // need an entry for every bound position.
            if (largeGapFlags.get(position))
                ((MediaReceived) holder).parentLayout.setPaddingRelative(0, 100, 0, 0);
            else
                ((MediaReceived) holder).parentLayout.setPaddingRelative(0, 6, 0, 0);

            // Avatar handling matches the incoming text row. Rows that continue a group hide the
            // avatar with INVISIBLE so that alignment is kept.
            if (senderStartFlags.get(position)) {
                ((MediaReceived) holder).gravatarLayout.setVisibility(View.VISIBLE);
                CircleImageView gravatarImage = ((MediaReceived) holder).gravatarCircle;
                TextView initialsText = ((MediaReceived) holder).initialsText;
                if (gravatarURL != null && !gravatarURL.equals("") && GlideUtility.isGravatarEnabled(context)) {
                    initialsText.setVisibility(View.GONE);
                    String contactInitials = contact != null ? contact.getInitials(context) : "";
                    GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(context);
                    request.url = gravatarURL;
                    request.requestListener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Fall back to the contact's initials
                            if (contactInitials != null && !contactInitials.equals("")) {
                                initialsText.setVisibility(View.VISIBLE);
                                initialsText.setText(contactInitials);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    };
                    request.imageView = gravatarImage;
                    GlideUtility.load(request);
                } else {
                    if (contact == null || contact.getInitials(context) == null || contact.getInitials(context).equals("")) {
                        initialsText.setVisibility(View.GONE);
                        ((MediaReceived) holder).gravatarCircle.setImageResource(R.drawable.gravitar_default);
                    } else {
                        initialsText.setVisibility(View.VISIBLE);
                        initialsText.setText(contact.getInitials(context));
                    }
                }
            } else
                ((MediaReceived) holder).gravatarLayout.setVisibility(View.INVISIBLE);

            // Uses the same 60 px inset rounded clip as the outgoing media rows.
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(60, 60, view.getWidth() - 60, view.getHeight() - 60, 30);
                }
            };
            pictureView.setOutlineProvider(viewOutlineProvider);
            pictureView.setClipToOutline(true);

            int width = pictureView.getWidth();
            int height = pictureView.getHeight();
            // Incoming media always load from mediaUrl. Photos clear the dim filter and can fire
            // the pending scroll; other media stay dimmed and show the play icon.
            if (message.isPhoto) {
                pictureView.clearColorFilter();
                playCircle.setVisibility(View.INVISIBLE);
                GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(context);
                request.url = message.mediaUrl;
                request.options = new RequestOptions().override(width, height);
                request.requestListener = new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (position == messages.size() - 1 && scrollToBottomPending) {
                            scrollToBottomPending = false;
                            listener.onLastPictureLoaded();
                        }
                        return false;
                    }
                };
                request.imageView = pictureView;
                GlideUtility.load(request);

            } else {
                pictureView.setColorFilter(0x7F000000, PorterDuff.Mode.DARKEN);
                playCircle.setVisibility(View.VISIBLE);
                GlideUtility.GlideRequest request = new GlideUtility.GlideRequest(context);
                request.url = message.mediaUrl;
                request.options = new RequestOptions().override(width, height);
                request.imageView = pictureView;
                GlideUtility.load(request);
            }

            // The status line shows only on the group's last row, with the bold sender name first
            // when showSenderNames is set.
            if (isLastInGroup(position)) {
                statusText.setVisibility(View.VISIBLE);
                if (showSenderNames) {
                    Spanned contactName = Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(resolveSenderName(context, from, recipient))) + "</b> \u00b7 " + TimestampHelper.getRelativeTime(context, timestamp));
                    statusText.setText(contactName);
                } else {
                    statusText.setText(TimestampHelper.getRelativeTime(context, timestamp));
                }
            } else
                statusText.setVisibility(View.GONE);

            ((MediaReceived) holder).gravatarCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contact != null && LinphoneActivity.isInstantiated()) {
                        LinphoneActivity.instance.showSnackbar(-1, contact.getWholeName(activity));
                    }
                }
            });

            // A tap always opens mediaUrl in an external viewer; any failure is only logged.
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse(message.mediaUrl));
                        activity.startActivity(viewIntent);
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }
            });
            Log.debug("Message URL", message.mediaUrl);
            // Logs the https source and its local path on the executor, as the outgoing media
            // branch does.
            if (message.mediaUrl != null && message.mediaUrl.contains("https://")) {
                String url = message.mediaUrl;
                String typeFinal = message.mediaType;

                LinphoneActivity.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        Log.debug("Media download", url + " -> " + getMediaFilePath(timestamp, typeFinal));
                    }
                });
                pictureView.setClickable(true);
            } else pictureView.setClickable(true);

        } else {
            // In a notice, fromUid is the actor and must be non-null, text holds the affected
            // participant, and groupName holds the new group name.
            String type = message.type;
            String from = message.fromUid;
            String oldSender = message.text;
            String newSender = message.groupName;
            // Participant notifications can still arrive through addMessage or prependMessage,
            // which do not filter them. For these the row keeps whatever the holder showed before.
            if (type.equals("chat-participant-remove-notification")
                    || type.equals("chat-participant-add-notification")) {
                Log.debug("Unwanted empty message", "returned");
                return;
            }
            if (from.contains("@")) from = from.substring(0, from.indexOf("@"));
            Contact fromContact = ContactUtility.findContact(from);
            String firstName = "";
            // Actor name: with no contact, the raw message text is used. With a contact, the
            // user's own extension becomes the localized 'you' string and anyone else becomes
            // their first name. The null check comes first, so the own extension reads as 'you'
            // only when a contact exists for it.
            if (fromContact == null) firstName = oldSender;
            else if (from.equals(User.getExtension())) {
                if (context != null) firstName = context.getResources().getString(R.string.you);
                else firstName = "You";
            } else {
                firstName = fromContact.getFirstName();
            }

            String finalFirstName = firstName;

            String getNameInput = oldSender;
            Log.debug("Get name input", getNameInput);
            // The participant id loses its domain and is looked up as given, then without its
            // first character. With no match it stays as the raw id.
            if (getNameInput.contains("@"))
                getNameInput = getNameInput.substring(0, getNameInput.indexOf("@"));
            String firstAndLastName = getNameInput;

            if (ContactUtility.findContact(getNameInput) != null) {
                firstAndLastName = ContactUtility.findContact(getNameInput).getWholeName(context);
            } else if (getNameInput.length() > 0 && ContactUtility.findContact(getNameInput.substring(1)) != null) {
                firstAndLastName = ContactUtility.findContact(getNameInput.substring(1)).getWholeName(context);
            } else {
                Log.debug("Get name", "no contact");
            }

            // Maps the type string to a case number. Unknown types keep -1 and produce an empty
            // notice.
            int switchCondition = -1;
            switch (type) {
                case "chat-participant-remove":
                    switchCondition = 0;
                    break;
                case "chat-participant-leave":
                    switchCondition = 1;
                    break;
                case "chat-participant-add":
                    switchCondition = 2;
                    break;
                case "chat-name-change":
                    switchCondition = 3;
                    break;
            }

            Spanned fromHTML;

            // All three names are HTML-encoded before they are placed between <b> tags.
            finalFirstName = TextUtils.htmlEncode(String.valueOf(finalFirstName));
            firstAndLastName = TextUtils.htmlEncode(String.valueOf(firstAndLastName));
            newSender = TextUtils.htmlEncode(String.valueOf(newSender));

            // Each notice uses localized fragments when context is set and English fallbacks
            // otherwise. Example: actor A adding participant B reads 'A added B to the group'.
            switch (switchCondition) {
                case 0:
                    fromHTML = Html.fromHtml("<b>" + finalFirstName + "</b>" + (context != null ? (" " + context.getString(R.string.removed) + " ") : " removed ") + "<b>" + firstAndLastName + "</b>" + (context != null ? (" " + context.getString(R.string.from_the_group)) : " from the group"), Html.FROM_HTML_MODE_LEGACY);
                    break;
                case 1:
                    fromHTML = Html.fromHtml("<b>" + firstAndLastName + "</b>" + (context != null ? (" " + context.getString(R.string.has_left_the_group)) : " has left the group"), Html.FROM_HTML_MODE_LEGACY);
                    break;
                case 2:
                    fromHTML = Html.fromHtml("<b>" + finalFirstName + "</b>" + (context != null ? (" " + context.getString(R.string.added) + " ") : " added ") + "<b>" + firstAndLastName + "</b>" + (context != null ? (" " + context.getString(R.string.to_the_group)) : " to the group"), Html.FROM_HTML_MODE_LEGACY);
                    break;
                case 3:
                    fromHTML = Html.fromHtml("<b>" + finalFirstName + "</b>" + (context != null ? (" " + context.getString(R.string.named_the_group) + " ") : " named the group ") + "<b>" + newSender + "</b>", Html.FROM_HTML_MODE_LEGACY);
                    break;
                default:
                    fromHTML = Html.fromHtml("", Html.FROM_HTML_MODE_LEGACY);
            }

            TextView groupChatViewText = ((GroupChatUpdate) holder).updateText;
            groupChatViewText.setText(fromHTML);

            // A notice that is the last row also releases the pending scroll.
            if (position == messages.size() - 1 && scrollToBottomPending) {
                scrollToBottomPending = false;
                listener.onLastPictureLoaded();
            }
        }
    }

    /**
     * Appends one message and requests a scroll to it. Flags are computed only for the new last
     * position, the full data-set notice rebinds every row so the previous last row can hide the
     * time it showed while it ended the group, and newMessageListener runs after the list is
     * updated.
     */
    public final void addMessage(ConversationMessage message) {
        scrollToBottomPending = true;
        ArrayList<ConversationMessage> incomingMessageList = new ArrayList<>();
        incomingMessageList.add(message);
        messages.addAll(incomingMessageList);
        // The insert notice uses the new size minus one, which is the appended row's position.
        notifyItemRangeInserted(messages.size() - 1, 1);
        senderStartFlags.put(messages.size() - 1, isFirstInGroup(messages.size() - 1, messages.get(messages.size() - 1).fromUid, messages.get(messages.size() - 1).fromNumber));
        largeGapFlags.put(messages.size() - 1, isNewSender(messages.size() - 1, messages.get(messages.size() - 1).fromUid, messages.get(messages.size() - 1).fromNumber));
        notifyDataSetChanged();
        if (newMessageListener != null) newMessageListener.onNewMessageSent();
    }

    public final void prependMessage(ConversationMessage message) {
        // Loading older messages must not scroll, so any pending scroll is dropped. Inserting at 0
        // shifts every position by one, so both position-keyed maps are rebuilt from scratch.
        scrollToBottomPending = false;
        messages.add(0, message);
        notifyItemRangeInserted(0, 1);

        senderStartFlags.clear();
        largeGapFlags.clear();
        for (int i = 0; i < messages.size(); i++) {
            senderStartFlags.put(i, isFirstInGroup(i, messages.get(i).fromUid, messages.get(i).fromNumber));
            largeGapFlags.put(i, isNewSender(i, messages.get(i).fromUid, messages.get(i).fromNumber));
        }
    }

    /**
     * Holder fields are filled in onCreateViewHolder; the constructor only passes the view to
     * RecyclerView.
     */
    public static class ViewHolderSent extends RecyclerView.ViewHolder {
        public TextView messageBody;
        public TextView timeText;
        public ConstraintLayout bubbleLayout;

        public ViewHolderSent(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for incoming text. It carries the avatar, initials, presence rings and icons, and the
     * layouts whose padding and background change on each bind.
     */
    public static class ViewHolderReceived extends RecyclerView.ViewHolder {
        public TextView messageBody;
        public TextView timeText;
        public CircleImageView gravatarImage;
        public RelativeLayout receivedGravatarLayout;
        public RelativeLayout receivedBubbleLayout;
        public RelativeLayout textParentLayout;
        public TextView initialsText;
        public ImageView callAvailabilityIcon;
        public ImageView chatAvailabilityIcon;
        public CircleImageView leftBorderCircle;
        public CircleImageView borderCircle;

        public ViewHolderReceived(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for outgoing media. mediaUri and loaded are filled during binding from the message
     * and from the loaded map.
     */
    public static class MediaSent extends RecyclerView.ViewHolder {
        public ImageView pictureView;
        public TextView statusText;
        public ImageView playCircle;
        public ProgressBar progressSpinner;
        public Uri mediaUri;
        public boolean loaded;

        public MediaSent(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for incoming media. parentLayout takes the gap padding and gravatarLayout the avatar
     * visibility.
     */
    public static class MediaReceived extends RecyclerView.ViewHolder {
        public ImageView pictureView;
        public CircleImageView gravatarCircle;
        public TextView statusText;
        public ImageView playCircle;
        public RelativeLayout gravatarLayout;
        public TextView initialsText;
        public ImageView callAvailabilityIcon;
        public ImageView chatAvailabilityIcon;
        public CircleImageView borderCircle;
        public CircleImageView leftBorderCircle;
        public LinearLayout parentLayout;

        public MediaReceived(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for notice rows, with a single text view.
     */
    public static class GroupChatUpdate extends RecyclerView.ViewHolder {
        public TextView updateText;

        public GroupChatUpdate(View itemView) {
            super(itemView);
        }
    }

}
