package app.adapter;

import android.service.notification.StatusBarNotification;

/**
 * Callbacks for posted, removed and cleared status bar notifications.
 */
public interface NotificationListener {
    void onNotificationPosted(StatusBarNotification statusBarNotification);

    void onNotificationRemoved(StatusBarNotification statusBarNotification);

    void onNotificationsCleared();
}
