/*
 * Shows one conversation's messages in a bubble window and sends text replies to it. onCreate
 * reads the session and destination from the launch intent, builds a list that keeps the newest
 * message at the bottom, loads the messages and opens a socket whose "chat" events reload them.
 * refreshMessages and subscribe are static and work through the static instance, session id and
 * socket, so a load or subscription only takes effect while an activity is live. sendMessage shows
 * the message at once, posts it on a background executor, and reloads the list if the post fails.
 */
package com.lanralin.snapmobileandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.fragments.adapters.ChatDetailsRVAdapter;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.objects.OnLastPictureLoaded;
import com.lanralin.snapmobileandroid.objects.OnNewMessageSent;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.ArrayList;

import contacts.CallHistoryClearTask;
import io.socket.client.IO;
import io.socket.client.Socket;
import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

/**
 * A conversation shown in a notification bubble (action "chat_bubble", extras from the message
 * push: id, participants, number, from_uid, notification_session_name, notification_dialed): its
 * messages and a text reply. It follows the portal socket's chat channel while it is open.
 */
public class ChatAndSmsDetailsBubbleActivity extends AppCompatActivity implements OnLastPictureLoaded, OnNewMessageSent {
    /**
     * The live bubble activity. The static helpers read it, and onDestroy clears it only while it
     * still points to that activity, so a newer bubble keeps its state when an older one is
     * destroyed.
     */
    public static ChatAndSmsDetailsBubbleActivity instance;
    /**
     * The session whose messages are read; when it is empty, refreshMessages does nothing.
     */
    public static String currentSessionId = "";
    /**
     * Size of the last loaded list, which is also passed to ConversationSession.updateCount.
     */
    public static int messageCount;
    /**
     * Shared by all instances; connectSocket will not open a second socket while this one is set.
     */
    public static Socket socket;

    public ChatDetailsRVAdapter messageAdapter;
    public RecyclerView messageList;
    public EditText messageText;
    public String destination = "";
    /**
     * The SMS line the conversation was dialed on; when it is non-empty the bubble sends and shows
     * SMS, and when it is empty it uses chat.
     */
    public String dialed = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chat_and_sms_details);
        instance = this;
        if (User.user == null) User.user = GsonUtility.loadUser(this);
        // A missing extra becomes an empty string, so the later isEmpty checks and the refresh
        // guard see a value rather than null.
        currentSessionId = getIntent().getStringExtra("id") == null ? "" : getIntent().getStringExtra("id");
        dialed = getIntent().getStringExtra("notification_dialed") == null ? "" : getIntent().getStringExtra("notification_dialed");
        String participants = getIntent().getStringExtra("participants");
        String uid = getIntent().getStringExtra("from_uid");
        // Participants win when present; otherwise the number extra is used if a dialed line is
        // set or there is no uid, and the uid is used if not. For example, participants "101,102"
        // gives destination "101,102", while no participants, a dialed line and from_uid "7" give
        // the number extra.
        destination = participants != null && !participants.isEmpty() ? participants : !dialed.isEmpty() || uid == null ? getIntent().getStringExtra("number") : uid;
        // A comma in participants means more than one member, so the adapter shows it as a group.
        boolean group = participants != null && participants.contains(",");
        // The attachment row is hidden, so only text can be sent from the bubble.
        findViewById(R.id.chat_attach_layout).setVisibility(View.GONE);
        messageList = findViewById(R.id.chat_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the last message at the bottom of the view.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageAdapter = new ChatDetailsRVAdapter(new ArrayList<>(), this, this, this, null, group, !dialed.isEmpty());
        messageList.setAdapter(messageAdapter);
        messageText = findViewById(R.id.chat_edit_text);
        findViewById(R.id.chat_send_button).setOnClickListener(v -> sendMessage());
        // Loading does not depend on the socket, so messages still show when no socket host is
        // known.
        refreshMessages(true);
        connectSocket();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
            if (socket != null) socket.disconnect();
            socket = null;
        }
        super.onDestroy();
    }

    /** The portal socket; once connected, CallHistoryClearTask(.., 3) subscribes the channels. */
    private void connectSocket() {
        String host = User.user == null ? null : User.user.socketHostname;
        // Skips when there is no host, or when a socket already exists from this or another
        // instance, so listeners are not registered twice.
        if (host == null || host.isEmpty() || socket != null) return;
        try {
            socket = IO.socket(host.startsWith("http") ? host : "https://" + host);
            socket.on(Socket.EVENT_CONNECT, args -> runOnUiThread(new CallHistoryClearTask(this, args)));
            // Every chat event reloads the whole session; refreshMessages does the work off the UI
            // thread and posts the result back to it.
            socket.on("chat", args -> refreshMessages(true));
            socket.connect();
        } catch (Exception e) {
            // After a failure the socket is left null, so a later call can try again and subscribe
            // does nothing meanwhile.
            socket = null;
        }
    }

    /** Subscribes to a portal channel, e.g. ("chat", "101", "user"); a null value sends no filter. */
    public static void subscribe(String channel, String value, String key) {
        if (socket == null) return;
        try {
            // Each request carries the channel type, the domain and the bearer header; the
            // key/value filter is added only when a value is given.
            JSONObject request = new JSONObject().put("type", channel).put("domain", User.getDomain()).put("bearer", ApiManager.extraHeader);
            if (value != null) request.put(key, value);
            socket.emit("subscribe", request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMessage(String text) {
        Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show();
    }

    public void sendMessage() {
        // The text is trimmed, so input made only of whitespace is never sent.
        String text = messageText.getText() == null ? "" : messageText.getText().toString().trim();
        if (text.isEmpty()) return;
        // The field is cleared before the post, so a second tap does not send the same text again.
        messageText.setText("");
        boolean sms = !dialed.isEmpty();
        String params = "object=message&action=create&domain=" + ChatAndSMSDetailsFragment.encode(User.getDomain()) + "&user="
                + ChatAndSMSDetailsFragment.encode(User.getExtension()) + "&session_id=" + ChatAndSMSDetailsFragment.encode(currentSessionId)
                + "&message=" + ChatAndSMSDetailsFragment.encode(text) + "&destination=" + ChatAndSMSDetailsFragment.encode(destination)
                + (sms ? "&type=sms&from_num=" + ChatAndSMSDetailsFragment.encode(dialed) : "&type=chat") + "&format=json";
        // The message is added to the list at once, stamped now and from the user's own uid; a
        // later refresh replaces the whole list with what the server returns.
        messageAdapter.addMessage(new ConversationMessage(ChatAndSMSDetailsFragment.now(), sms ? "sms" : "chat", text, User.getUid(), sms ? dialed : "", "all", currentSessionId));
        String userAgent = VolleyUtility.userAgent(this);
        LinphoneActivity.executor.submit(() -> {
            MutableInteger responseCode = new MutableInteger();
            try {
                ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params, responseCode, userAgent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Not sent (no answer, or the server refused it): the user is told, and the list is read
            // again, which leaves the message out.
            if (responseCode.value < 200 || responseCode.value > 299) runOnUiThread(() -> {
                showMessage(getString(R.string.failed_to_send_mms));
                refreshMessages(true);
            });
        });
    }

    /** Reads the bubble's session (oldest message first) into its list. */
    public static void refreshMessages(boolean scrollToLast) {
        // The static fields are copied first, so the background read works on the activity and
        // session as they were when it was called.
        ChatAndSmsDetailsBubbleActivity activity = instance;
        String sid = currentSessionId;
        if (activity == null || sid == null || sid.isEmpty()) return;
        String userAgent = VolleyUtility.userAgent(activity);
        LinphoneActivity.executor.submit(() -> {
            ArrayList<ConversationMessage> list = new ArrayList<>();
            try {
                String params = "object=message&action=read&session_id=" + ChatAndSMSDetailsFragment.encode(sid) + "&user="
                        + ChatAndSMSDetailsFragment.encode(User.getExtension()) + "&domain=" + ChatAndSMSDetailsFragment.encode(User.getDomain()) + "&order=asc&format=json";
                // The read asks for ascending order, and the answer must be a JSON array; anything
                // else throws, and the current list stays as it was.
                JSONArray array = new JSONArray(ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params, new MutableInteger(), userAgent));
                for (int i = 0; i < array.length(); i++) {
                    // Rows that fail isValidSession are skipped.
                    if (ConversationSession.isValidSession(array.getJSONObject(i))) list.add(ConversationMessage.fromJson(activity, array.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Timestamps are compared as strings, character by character, so values of equal
            // length end up in time order.
            list.sort((a, b) -> String.valueOf(a.timestamp).compareTo(String.valueOf(b.timestamp)));
            activity.runOnUiThread(() -> {
                // The result is dropped if the activity was replaced or the session changed while
                // the read ran.
                if (instance != activity || !sid.equals(currentSessionId)) return;
                messageCount = list.size();
                ConversationSession.getInstance().updateCount(sid, messageCount, true);
                activity.messageAdapter.setMessages(list, scrollToLast);
                // Without scrolling the adapter is simply redrawn; with scrolling it moves to the
                // last item when there is one.
                if (!scrollToLast) activity.messageAdapter.notifyDataSetChanged();
                else if (!list.isEmpty()) activity.messageList.smoothScrollToPosition(list.size() - 1);
            });
        });
    }

    @Override
    public void onLastPictureLoaded() {
        // Scrolls to the last message when the list has any.
        if (messageAdapter.getItemCount() > 0) messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
    }

    @Override
    public void onNewMessageSent() {
        // A sent message gets the same scroll to the bottom as a loaded picture.
        onLastPictureLoaded();
    }
}
