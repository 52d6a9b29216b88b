/*
 * Posts call notifications on their own channels. onShowIncomingCallUi builds an ongoing
 * full-screen notice whose open, answer and decline intents carry the call's number, name and id.
 * It also starts the incoming-call screen directly when the app is up and the device is unlocked.
 * showMissedCallNotification records each missed call in shared preferences and shows one notice
 * per caller. Both go through channel, which makes sure the channel exists, and notify, which
 * swallows a refused post.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.services.RejectCallReceiver;

import java.util.ArrayList;
import java.util.Map;

import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallIncomingActivity;

/**
 * The call notifications: the incoming call (full screen, answer and decline actions) and the missed
 * call. A notification's id is the hash of its call id (else of the number).
 */
public final class NotificationUtility {
    /** Whether the app was in the foreground when the last incoming call was announced. */
    public static boolean inForeground;
    /**
     * FLAG_IMMUTABLE is required for PendingIntents on recent Android. UPDATE_CURRENT refreshes
     * the extras when a PendingIntent with the same request code and intent is reused.
     */
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    private NotificationUtility() {
    }

    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    public static void onShowIncomingCallUi(Context context, String number, String callerName, String callId) {
        inForeground = LinphoneService.inForeground;
        // A missing call id falls back to the number, so two calls from the same number without
        // ids share one notification.
        String key = callId != null ? callId : number;
        MyConnection.notificationCallIds.put(key, key);
        int id = HashUtility.computeStringHash(key);
        // The content intent carries an empty action and the answer button's copy carries answer;
        // otherwise they are the same intent.
        Intent show = incomingCall(context, number, callerName, callId, "");
        PendingIntent open = PendingIntent.getActivity(context, id, show, FLAGS);
        Intent reject = new Intent(context, RejectCallReceiver.class).putExtra("callId", callId).putExtra("number", number);
        String title = context.getString(R.string.call_incoming);
        notify(context, id, new NotificationCompat.Builder(context, channel(context, "incoming_calls", title, NotificationManager.IMPORTANCE_HIGH))
                .setSmallIcon(R.drawable.ic_call)
                .setContentTitle(title)
                .setContentText(callerName != null && !callerName.isEmpty() ? callerName : number)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(open)
                .setFullScreenIntent(open, true)
                .addAction(R.drawable.ic_answer_call, context.getString(R.string.answer),
                        PendingIntent.getActivity(context, id + 1, incomingCall(context, number, callerName, callId, "answer"), FLAGS))
                .addAction(R.drawable.ic_call_reject, context.getString(R.string.decline), PendingIntent.getBroadcast(context, id, reject, FLAGS)));
        // Otherwise the full-screen intent is left to show the call screen, for example when the
        // device is locked.
        if (inForeground && !isDeviceLocked(context)) context.startActivity(show);
    }

    /**
     * One notice per caller, its id the caller's hash; each missed call is kept under its caller in
     * missed_call_notifications, which the call-history badge counts and its tab cancels.
     */
    public static void showMissedCallNotification(Context context, String title, String message, String fromUid, String messageId) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.user_preferences_file_key), Context.MODE_PRIVATE);
        // A missing entry reads as an empty JSON map.
        Map<String, ArrayList<Integer>> missed = GsonUtility.parseNotificationMap(SharedPreferencesUtility.getString(preferences, "missed_call_notifications", "{}"));
        // A null fromUid is keyed as the text null. Each missed call adds its messageId hash to
        // that caller's list, so two calls from one number give a list of two.
        missed.computeIfAbsent(String.valueOf(fromUid), key -> new ArrayList<>()).add(HashUtility.computeStringHash(messageId));
        preferences.edit().putString("missed_call_notifications", new Gson().toJson(missed)).apply();
        Intent open = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, LinphoneLauncherActivity.class)
                .putExtra("number", fromUid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses String.hashCode of the caller rather than HashUtility, so a later miss from the
        // same caller replaces the earlier notice.
        int id = String.valueOf(fromUid).hashCode();
        notify(context, id, new NotificationCompat.Builder(context, channel(context, "missed_calls", context.getString(R.string.missed_call), NotificationManager.IMPORTANCE_DEFAULT))
                .setSmallIcon(R.drawable.ic_call_missed)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, FLAGS)));
    }

    private static Intent incomingCall(Context context, String number, String callerName, String callId, String action) {
        return new Intent(context, CallIncomingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("action", action).putExtra("number", number).putExtra("callername", callerName).putExtra("callId", callId);
    }

    private static String channel(Context context, String id, String name, int importance) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Called before every post so the channel exists; the builder below refers to it only by
        // id.
        if (manager != null) manager.createNotificationChannel(new NotificationChannel(id, name, importance));
        return id;
    }

    private static void notify(Context context, int id, NotificationCompat.Builder builder) {
        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            Log.debug("NotificationUtility", "Notifications not allowed: " + e.getMessage());
        }
    }
}
