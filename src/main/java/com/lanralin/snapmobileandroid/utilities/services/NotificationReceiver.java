/*
 * Handles the inline reply typed into a message notification. onReceive checks the action and the
 * text and picks the destination. It then keeps the broadcast alive with goAsync while a
 * background task posts the message to the API. The outcome goes, as a message data map, to the
 * chat or SMS handler of the push service, so the notification shows either the reply or a failure
 * line. The pending result is finished in a finally block once the task ends.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.lanralin.snapmobileandroid.ApiManager;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.MutableInteger;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.HashMap;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;

/**
 * The "Reply" action of a chat or SMS notification (action notification_reply): sends the typed
 * text to the conversation (from the SMS line it was dialed on, for SMS) and posts the reply into
 * the conversation's notification.
 */
public class NotificationReceiver extends BroadcastReceiver {
    /**
     * The key the RemoteInput result is read under; the notification's reply action has to store
     * the text under the same key.
     */
    public static final String KEY_TEXT_REPLY = "key_text_reply";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        CharSequence reply = results == null ? null : results.getCharSequence(KEY_TEXT_REPLY);
        // Other actions, a missing reply and a blank reply are all ignored.
        if (!"notification_reply".equals(intent.getAction()) || reply == null || reply.toString().trim().isEmpty()) return;
        String text = reply.toString().trim();
        String sessionId = intent.getStringExtra("notification_session_id");
        String dialed = intent.getStringExtra("notification_dialed");
        boolean sms = dialed != null && !dialed.isEmpty();
        String participants = intent.getStringExtra("notification_participants");
        String fromNum = intent.getStringExtra("notification_from_num"), fromUid = intent.getStringExtra("notification_from_uid");
        // Participants are used, after cleanParticipants, unless they are missing, empty or the
        // literal text "null"; otherwise the destination is from_num for SMS and from_uid for
        // chat.
        String destination = participants != null && !participants.isEmpty() && !participants.equals("null")
                ? MyFirebaseMessagingService.cleanParticipants(participants) : sms ? fromNum : fromUid;
        // The application context outlives this onReceive call, so the background task uses it
        // instead of the receiver's context.
        ContextWrapper app = (ContextWrapper) context.getApplicationContext();
        // goAsync lets the work continue after onReceive returns; pending.finish must be called
        // afterwards to release the broadcast.
        PendingResult pending = goAsync();
        LinphoneActivity.executor.submit(() -> {
            try {
                // The user is read from storage when none is in memory, since the API host and the
                // account fields come from it.
                if (User.user == null) User.user = GsonUtility.loadUser(app);
                String params = "object=message&action=create&domain=" + ChatAndSMSDetailsFragment.encode(User.getDomain())
                        + "&user=" + ChatAndSMSDetailsFragment.encode(User.getExtension()) + "&session_id=" + ChatAndSMSDetailsFragment.encode(sessionId)
                        + "&message=" + ChatAndSMSDetailsFragment.encode(text) + "&destination=" + ChatAndSMSDetailsFragment.encode(destination)
                        + (sms ? "&type=sms&from_num=" + ChatAndSMSDetailsFragment.encode(dialed) : "&type=chat") + "&format=json";
                MutableInteger responseCode = new MutableInteger();
                String answer = null;
                try {
                    // An exception here is only logged and leaves answer null; the response code
                    // alone then decides whether the reply counts as sent.
                    answer = ApiManager.postApiDataWithDefaults(User.user.getApiHostName(), params, responseCode, VolleyUtility.userAgent(app));
                } catch (Exception e) {
                    Log.debug("NotificationReceiver", "Reply not sent: " + e.getMessage());
                }
                // Not sent (no answer, no stored user, or the server refused it): the reply's line in
                // the conversation's notification says so, which also ends its sending state.
                boolean sent = responseCode.value >= 200 && responseCode.value <= 299;
                // The body is parsed only on success. On failure the empty object makes id "" and
                // the timestamp falls back to now.
                JSONObject response = sent ? new JSONObject(answer) : new JSONObject();
                HashMap<String, String> data = new HashMap<>();
                data.put("session_id", sessionId);
                data.put("id", response.optString("id"));
                data.put("timestamp", response.optString("timestamp", ChatAndSMSDetailsFragment.now()));
                data.put("type", sms ? "sms" : "chat");
                // On failure the line is the failed-to-send string followed by the typed text, so
                // nothing typed is lost from view.
                data.put("text", sent ? text : app.getString(R.string.failed_to_send_mms) + ": " + text);
                // The conversation's peer stays the notification's title and the target of its tap and next reply;
                // the reply is the user's own line.
                data.put("from_uid", fromUid);
                data.put("from_num", fromNum);
                data.put("reply", "true");
                // Participants are passed as received, not cleaned, and only when the extra
                // exists.
                if (participants != null) data.put("participants", participants);
                if (intent.getStringExtra("notification_session_name") != null) data.put("session_name", intent.getStringExtra("notification_session_name"));
                if (sms) {
                    // The dialed line is added only for SMS, and the map then goes to the SMS
                    // handler instead of the chat one.
                    data.put("dialed", dialed);
                    MyFirebaseMessagingService.handleSmsMessage(data, app, true);
                } else {
                    MyFirebaseMessagingService.handleChatMessage(data, app, true);
                }
            } catch (Exception e) {
                // Errors after the post, such as a body that is not valid JSON or a failing
                // handler, are logged, and the notification is left unchanged.
                Log.debug("NotificationReceiver", "Reply not sent: " + e.getMessage());
            } finally {
                // Finishing in finally releases the broadcast even when the task fails.
                if (pending != null) pending.finish();
            }
        });
    }
}
