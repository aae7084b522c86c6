/*
 * Keeps the recording service alive in the foreground. onCreate builds a notification whose tap
 * opens Home and whose stop action sends ACTION_STOP back to this service. It creates the
 * notification channel on O and later, then enters the foreground with the media-projection type
 * on Q and later. onStartCommand either stops the recording and the service, or starts recording
 * from the result code and data it carries. onDestroy cancels the notification.
 */
package com.ralrefen.openlauncher.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.R;

import recorder.RecordHelper;

/**
 * Foreground service with a persistent notification, in which the recording starts from the
 * consent it is handed. It cannot be bound, since onBind returns null.
 */
public class RecorderService extends Service {
    /**
     * Matched against the action of each intent that reaches onStartCommand; the notification's
     * stop button sends it.
     */
    public final String ACTION_STOP = "recording_action_stop";
    // Định danh khi hiển thị notification xuống status bar
    public int ID_NOTIFICATION = 1337;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    // Khởi tạo service một notification xuống status bar
    public void onCreate() {
        // Tapping the notification opens Home; FLAG_IMMUTABLE exists only from API 23, so older
        // releases use FLAG_UPDATE_CURRENT alone.
        Intent startIntent = new Intent(this, Home.class);
        PendingIntent pendingIntentStart = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE allows the pending intent to include information only from the original intent creator
            pendingIntentStart = PendingIntent.getActivity(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentStart = PendingIntent.getActivity(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The channel id is the app_name string, the same id used to create the channel below, so
        // a notification built with it lands in that channel. The stop action's PendingIntent uses
        // FLAG_IMMUTABLE on every release.
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(this, getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.recorder_notification_title))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntentStart)
                .setAutoCancel(true)
                .addAction(0, getString(R.string.recorder_stop), PendingIntent.getService(this, 0,
                        new Intent(this, RecorderService.class).setAction(ACTION_STOP),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before startForeground posts the notification on O and later;
        // creating an existing channel again does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.app_name));
            notificationManager.createNotificationChannel(channel);
        }

        // From Q the media-projection foreground type is declared, which screen capture from a
        // foreground service requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(ID_NOTIFICATION, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(ID_NOTIFICATION, builder.build());
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Cancels by the same id that startForeground used.
        notificationManager.cancel(ID_NOTIFICATION);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts the service, leaves the service as it is.
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(ACTION_STOP)) {
                // Stops the recording through RecordHelper, stops this service and removes the
                // notification.
                RecordHelper.stop(this, true);
                stopSelf();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                notificationManager.cancel(ID_NOTIFICATION);
            } else if (intent.hasExtra(RecordHelper.EXTRA_DATA)) {
                // in the foreground now, so the consent handed over may be used
                RecordHelper.record(this, intent.getIntExtra(RecordHelper.EXTRA_CODE, 0),
                        intent.getParcelableExtra(RecordHelper.EXTRA_DATA));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }
}
