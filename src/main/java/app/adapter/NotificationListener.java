package app.adapter;

import android.service.notification.StatusBarNotification;

/**
 * Callbacks for taps in the notification list: an entry, its options button and a group's expand.
 */
public interface NotificationListener {
    void onNotificationClicked(StatusBarNotification statusBarNotification);

    void onNotificationOptionsClicked(StatusBarNotification statusBarNotification);

    void onGroupExpanded();
}
