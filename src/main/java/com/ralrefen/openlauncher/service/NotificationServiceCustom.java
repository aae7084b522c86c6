/*
 * Listens to the system's notifications and keeps a per-package count of active ones, counting
 * only those NetworkChecker flags as 0. It forwards posted and removed notifications to
 * OverlayService. It follows one media session controller to drive the media header in the control
 * center, notification center and lock screen. While that header shows, a one-second timer
 * refreshes it. Most state is static (myService, the count map, mediaController, callback), so the
 * overlay code can read it. onListenerConnected must run first: it publishes myService, rebuilds
 * the counts and registers for session changes, and the controller updates it triggers run two
 * seconds later on the main thread. A call-like notification posted while a lock screen exists
 * removes the lock screen; removing that same notification later brings it back.
 */
package com.ralrefen.openlauncher.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.ralrefen.openlauncher.activity.Home;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util.Logger;

import app.util.TaskRunner;

import screen.ScreenDimens;

import app.core.AppPreferences;
import app.core.NetworkChecker;

import widget.AppItemView;

public class NotificationServiceCustom extends NotificationListenerService {
    /**
     * Set on connect and cleared on disconnect; notifyNotificationMedia does nothing while it is
     * null.
     */
    public static NotificationServiceCustom myService;

    private Handler handler;

    /**
     * Maps package name to the number of counted active notifications. A rebuild holds this map's
     * own lock, and getHashMapNotification hands out this same instance.
     */
    private final static HashMap<String, Integer> hashMapNotification = new HashMap<>();

    /**
     * The one session followed at a time; it shares the single callback, and both are static, so
     * they outlive a service instance.
     */
    private static MediaController mediaController;
    private static MediaController.Callback callback;
    /**
     * Set by closeMpController so checkMpController reports no header; cleared again by the next
     * notifyNotificationMedia.
     */
    private static boolean isGoneMpController = false;

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Set together with idCuocGoiDenOTT when a call-like notification arrives while a lock screen
     * exists; onNotificationRemoved compares ids to decide when to restore the lock screen.
     */
    public boolean coCuocGoiDenOTT = false;
    private int idCuocGoiDenOTT = 0;

    /**
     * Guarded by this service's monitor, like again, so only one rebuild task runs at a time.
     */
    private boolean running = false;
    /** Set by a call made while a rebuild runs; that rebuild then runs once more. */
    private boolean again = false;
    /** Told of media sessions from connect to disconnect. */
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
    /**
     * Recomputes counts on a TaskRunner thread. Calls made while a rebuild is running are not
     * queued one by one: they make that rebuild run once more when it ends.
     */
    private synchronized void genNewHashMap() {
        // Example: call A starts a rebuild; calls B and C arrive while it runs and both just set
        // again; when A ends, exactly one more rebuild runs, covering B and C.
        if (running) {
            again = true;
            return;
        }
        running = true;
        TaskRunner.execute(() -> {
            synchronized (hashMapNotification) {
                try {
                    // Counts are rebuilt from getActiveNotifications rather than adjusted, so a
                    // missed post or remove event is corrected on the next rebuild; any failure
                    // leaves the map partly filled.
                    hashMapNotification.clear();
                    StatusBarNotification[] notifications = getActiveNotifications();
                    if (notifications != null && notifications.length > 0)
                        for (StatusBarNotification notification : notifications) {
                            // Uses the same flag test that onNotificationPosted and
                            // onNotificationRemoved apply before passing a notification to the
                            // overlay.
                            if (NetworkChecker.getNotificationFlag(getApplicationContext(), notification) == 0) {
                                try {
                                    if (!TextUtils.isEmpty(notification.getPackageName())) {
                                        // A missing entry and a 0 both start at 1; three
                                        // notifications from one package give 1, then 2, then 3.
                                        if (hashMapNotification.get(notification.getPackageName()) == null || hashMapNotification.get(notification.getPackageName()) == 0) {
                                            hashMapNotification.put(notification.getPackageName(), 1);
                                        } else {
                                            int current = hashMapNotification.get(notification.getPackageName());
                                            current++;
                                            hashMapNotification.put(notification.getPackageName(), current);
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.logException("genNewHashMap 1", e);
                                }
                            }
                        }
                } catch (Throwable ignored) {
                }
                // After counting, every AppItemView on the current desktop page and the current
                // dock page is invalidated on its own view's thread, so it is redrawn after the
                // map has changed.
                if (Home.instance != null) {
                    if (Home.instance.binding != null)
                        Home.instance.binding.desktop.post(() -> {
                            try {
                                for (View view : Home.instance.binding.desktop.getCurrentPage().getAllCells()) {
                                    if (view instanceof AppItemView)
                                        view.invalidate();
                                }
                            } catch (Exception ignored) {
                            }
                        });
                    if (Home.instance.binding != null)
                        Home.instance.binding.dock.post(() -> {
                            try {
                                for (View view : Home.instance.binding.dock.getCurrentPage().getAllCells()) {
                                    if (view instanceof AppItemView)
                                        view.invalidate();
                                }
                            } catch (Exception ignored) {
                            }
                        });
                }
            }
            // Reset under the same monitor that genNewHashMap synchronizes on; with again set, the
            // recursive call sees running false and starts a fresh task.
            synchronized (NotificationServiceCustom.this) {
                running = false;
                if (again) {
                    again = false;
                    genNewHashMap();
                }
            }
        });
    }

    private void initCallback() {
        try {
            // Every metadata or playback change calls notifyNotificationMedia, which recomputes
            // whether the media header shows.
            callback = new MediaController.Callback() {
                @Override
                public void onMetadataChanged(@Nullable MediaMetadata metadata) {
                    super.onMetadataChanged(metadata);
                    notifyNotificationMedia();
                }

                @Override
                public void onPlaybackStateChanged(@Nullable PlaybackState state) {
                    super.onPlaybackStateChanged(state);
                    // Once closeMpController has set callback to null, playback changes that still
                    // arrive are not passed on.
                    if (callback == null) return;
                    notifyNotificationMedia();
                }

                @Override
                public void onSessionDestroyed() {
                    super.onSessionDestroyed();
                    // A destroyed session is unregistered and dropped, so checkMpController then
                    // reports no header.
                    if (mediaController != null) {
                        if (callback != null) mediaController.unregisterCallback(callback);
                        mediaController = null;
                    }
                    notifyNotificationMedia();
                }
            };
        } catch (Exception e) {
            Logger.logException("initCallback", e);
        }
    }

    /**
     * Clears isGoneMpController first, so any media change undoes an earlier close. It needs both
     * OverlayService and myService; it refreshes the control center on that view's thread.
     * checkMpController then decides whether the header shows and starts or stops the timer.
     */
    private static void notifyNotificationMedia() {
        isGoneMpController = false;
        if (OverlayService.overlayService != null) {
            if (myService != null) {
                if (OverlayService.overlayService.controlCenter != null)
                    OverlayService.overlayService.controlCenter.post(() -> {
                        if (OverlayService.overlayService.controlCenter != null)
                            OverlayService.overlayService.controlCenter.refreshMediaInfo();
                    });
                boolean isShowMediaControlerNotification = myService.checkMpController();

                if (OverlayService.overlayService.notificationCenter != null)
                    OverlayService.overlayService.notificationCenter.adapter.postHeaderMusicUpdate(isShowMediaControlerNotification);

                if (OverlayService.overlayService.lockScreen != null)
                    OverlayService.overlayService.lockScreen.adapter.postHeaderMusicUpdate(isShowMediaControlerNotification);
            }
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // myService is published first because notifyNotificationMedia and the overlay code read
        // it during the steps that follow.
        myService = this;
        if (OverlayService.overlayService != null && OverlayService.overlayService.notificationCenter != null) {
            OverlayService.overlayService.notificationCenter.reloadNotifications(false);
        }
        genNewHashMap();
        // The callback is created before the session listener is added, because updateMpController
        // registers it on the chosen controller.
        initCallback();
        try {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
            // The listener's own component is passed because getActiveSessions and this listener
            // registration require an enabled notification listener component.
            mediaSessionManager.addOnActiveSessionsChangedListener(sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(@Nullable List<MediaController> controllers) {
                    updateMpController(controllers);
                }
            }, new ComponentName(getPackageName(), getClass().getName()));
            // The listener only reports later changes, so the sessions already active are fetched
            // once here.
            List<MediaController> mediaControllerList = mediaSessionManager.getActiveSessions(new ComponentName(getPackageName(), getClass().getName()));
            updateMpController(mediaControllerList);
        } catch (Exception e) {
            Logger.logException("MediaSessionManager", e);
        }
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        myService = null;
        // a reconnect adds them again
        if (sessionsListener != null) {
            ((MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE)).removeOnActiveSessionsChangedListener(sessionsListener);
            sessionsListener = null;
        }
        stopTimer();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Only notifications with flag 0 go to the overlay, but the counts are rebuilt on every
        // post.
        if (OverlayService.overlayService != null && NetworkChecker.getNotificationFlag(getApplicationContext(), sbn) == 0) {
            OverlayService.overlayService.addNotification(sbn);
        }
        genNewHashMap();
        // Because of operator precedence, the category must be non-empty for either test to count:
        // a notification with a fullScreenIntent but no category is not treated as a call.
        if (sbn.getNotification() != null && !TextUtils.isEmpty(sbn.getNotification().category) && (sbn.getNotification().category.equals(Notification.CATEGORY_CALL) || sbn.getNotification().fullScreenIntent != null)) {
            if (OverlayService.overlayService != null && OverlayService.overlayService.lockScreen != null) {
                // Only acted on while a lock screen exists: the id is remembered and the lock
                // screen is taken down.
                coCuocGoiDenOTT = true;
                idCuocGoiDenOTT = sbn.getId();
                OverlayService.overlayService.removeLS();
                ScreenDimens.onIncomingCall();
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (OverlayService.overlayService != null && NetworkChecker.getNotificationFlag(getApplicationContext(), sbn) == 0) {
            OverlayService.overlayService.removeNotification(sbn);
        }
        genNewHashMap();
        // The lock screen returns only when the removed notification has the remembered id and the
        // lock screen preference is on; with the preference off, the flag stays set.
        if (coCuocGoiDenOTT && sbn.getId() == idCuocGoiDenOTT && coCuocGoiDenOTT && AppPreferences.getInstance().isLockScreenEnabled()) {
            coCuocGoiDenOTT = false;
            if (OverlayService.overlayService != null)
                OverlayService.overlayService.addLockScreen();
        }
    }

    /**
     * Re-attaches the shared callback to the current controller, first recreating it if
     * closeMpController cleared it.
     */
    public void registerCallbackAgain() {
        if (mediaController != null) {
            if (callback == null) {
                initCallback();
            }
            mediaController.registerCallback(callback);
        }
    }

    private void startTimer() {
        // Any timer already running is cancelled first, so at most one ticks; the task runs on the
        // Timer's own thread, first after 1000 ms and then every 1000 ms.
        stopTimer();
        try {
            //set a new Timer
            mTimer = new Timer();
            //initialize the TimerTask's job
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (OverlayService.overlayService != null) {
                        if (OverlayService.overlayService.notificationCenter != null)
                            OverlayService.overlayService.notificationCenter.adapter.postHeaderRefresh();
                        if (OverlayService.overlayService.lockScreen != null)
                            OverlayService.overlayService.lockScreen.adapter.postHeaderRefresh();
                    }
                }
            };
            //schedule the timer, after the first 1000ms the TimerTask will run every 1000ms
            mTimer.schedule(mTimerTask, 1000, 1000);
        } catch (Throwable ignore) {
        }
    }

    /**
     * The header shows only when a controller is held, it is not closed, and its playback state is
     * non-null and not STATE_NONE; a paused session still shows. An exception from the controller
     * counts as not showing. As a side effect the refresh timer is started or stopped to match.
     */
    public boolean checkMpController() {
        boolean isShowMediaControlerNotification = false;
        try {
            if (mediaController != null && !isGoneMpController && mediaController.getPlaybackState() != null && mediaController.getPlaybackState().getState() != PlaybackState.STATE_NONE) {
                isShowMediaControlerNotification = true;
            }
        } catch (Exception ignore) {
        }
        if (isShowMediaControlerNotification) {
            startTimer();
        } else {
            stopTimer();
        }
        return isShowMediaControlerNotification;
    }

    /**
     * Unregisters and nulls the callback but keeps mediaController. With isGoneMpController set,
     * checkMpController returns false until the next media change calls notifyNotificationMedia.
     */
    public void closeMpController() {
        if (mediaController != null) {
            if (callback != null)
                mediaController.unregisterCallback(callback);
            callback = null;
        }
        isGoneMpController = true;
        if (OverlayService.overlayService != null) {
            if (OverlayService.overlayService.controlCenter != null)
                OverlayService.overlayService.controlCenter.resetMediaInfo();

            boolean isShowMediaControlerNotification = myService.checkMpController();

            if (OverlayService.overlayService.notificationCenter != null)
                OverlayService.overlayService.notificationCenter.adapter.postHeaderMusicUpdate(isShowMediaControlerNotification);

            if (OverlayService.overlayService.lockScreen != null)
                OverlayService.overlayService.lockScreen.adapter.postHeaderMusicUpdate(isShowMediaControlerNotification);
        }
    }

    /**
     * Can be called any number of times; both fields are nulled because a cancelled Timer cannot
     * be scheduled again, so startTimer always builds a new one.
     */
    public void stopTimer() {
        try {
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            mTimerTask = null;
        } catch (Exception ignored) {
        }
        try {
            if (mTimer != null) {
                //stop the timer, if it's not already null
                mTimer.cancel();
            }
            mTimer = null;
        } catch (Exception ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private void updateMpController(List<MediaController> controllers) {
        // Runs 2000 ms later on the main thread. An empty or null list drops the controller.
        // Otherwise the first controller is taken if none is held, and a later one replaces it
        // only if it is playing. Example: with none held, [paused A, playing B] takes A, then
        // switches to B.
        getHandler().postDelayed(() -> {
            try {
                if (controllers == null || controllers.size() == 0) {
                    if (mediaController != null) {
                        if (callback != null)
                            mediaController.unregisterCallback(callback);
                        mediaController = null;
                    }
                    notifyNotificationMedia();
                } else {
                    for (MediaController controller : controllers) {
                        if (callback == null) {
                            initCallback();
                        }
                        if (mediaController == null) {
                            mediaController = controller;
                            controller.registerCallback(callback);
                        } else {
                            if (controller.getPlaybackState() != null && controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                                if (mediaController != null && callback != null) {
                                    mediaController.unregisterCallback(callback);
                                }
                                mediaController = controller;
                                controller.registerCallback(callback);
                            }
                        }
                    }
                    notifyNotificationMedia();
                }
            } catch (Exception e) {
                Logger.logException("updateMpController", e);
            }
        }, 2000);
    }

    /**
     * Created lazily on the main looper, so delayed controller updates always run on the main
     * thread.
     */
    public Handler getHandler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /**
     * Returns the live shared map itself; synchronizing here uses the service's monitor, not the
     * map's lock that rebuilds hold.
     */
    public synchronized HashMap<String, Integer> getHashMapNotification() {
        return hashMapNotification;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the session listener on destroy as well, in case onListenerDisconnected did not
        // run first.
        if (sessionsListener != null)
            ((MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE)).removeOnActiveSessionsChangedListener(sessionsListener);
        stopTimer();
    }

    public MediaController getMediaController() {
        return mediaController;
    }
}
