/*
 * Looks up the system notification service once, when the object is built, and keeps it in a
 * public field for callers to post or cancel through.
 */
package org.linphone.notifications;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Holds the system notification service for posting and cancelling the app's notifications.
 */
public class NotificationsManager {
    public final NotificationManager notificationManager;

    public NotificationsManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
