/*
 * Keeps a set of floating overlay windows on screen from a background Android service: a touch
 * button and panel, control and notification centres, a thin transparent strip at the top, a home
 * bar, a top-centre portrait view and a full-screen lock screen. Callers start it through
 * startServiceExt, which packs an action and string extras into an Intent; onStartCommand
 * dispatches on that action, and a start with no action removes everything and redraws it. Each
 * draw method removes the old view, checks a preference, builds the view and its layout params,
 * then posts a delayed runnable on handler that adds it to the WindowManager; each remove method
 * cancels that runnable first. Other code reaches the running instance through the static
 * overlayService and its public view fields, and EventBus DarkModeEvent messages, handled on the
 * main thread, drive visibility changes and gesture actions.
 */
package com.ralrefen.openlauncher.service;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.activity.ScreenRecorderActivity;
import com.ralrefen.openlauncher.model.App;

import app.util.AppPrefs;
import app.util.DimenUtils;
import app.util.Logger;

import app.ads.AdsManager;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import screen.ScreenDimens;
import ext.ExtHelper;

import app.core.AppDatabase;
import app.core.AppLauncher;
import app.core.AppPreferences;
import app.core.AppRegistry;
import app.core.DarkModeEvent;

import app.controlcenter.ControlCenterExtView;
import app.controlcenter.ControlCenterView;
import app.controlcenter.HomeBarView;
import app.controlcenter.LockScreenView;
import app.controlcenter.NotificationView;
import app.controlcenter.TouchButtonView;
import app.controlcenter.TouchPanelView;

import listener.UnlockListener;

public class OverlayService extends Service {

    /**
     * The string values, not the constant names, travel in the Intent and are compared with equals
     * in onStartCommand; several names and values differ in spelling (ACION_DRAW_TAI_THO holds
     * "ACTION_DRAW_TAI_THO", ACTION_NOTIFICATION holds "ACION_NOTIFICATION"), so senders should
     * use the constants rather than typed literals.
     */
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACION_REMOVE_ALL_EXT = "ACION_REMOVE_ALL_EXT";
    public static final String ACION_SHOW_HELP = "ACION_SHOW_HELP";
    public static final String ACION_SHOW_HELP_EXT = "ACION_SHOW_HELP_EXT";
    public static final String ACION_SHOW_HELP_EXT1 = "ACION_SHOW_HELP_EXT1";
    public static final String ACION_SHOW_HELP_EXT2 = "ACION_SHOW_HELP_EXT2";
    public static final String ACION_DRAW_TAI_THO = "ACTION_DRAW_TAI_THO";
    public static final String ACION_DRAW_CENTER = "ACTION_DRAW_CENTER";
    public static final String ACION_DRAW_DIALOG = "ACION_DRAW_DIALOG";
    public static final String ACTION_NOTIFICATION = "ACION_NOTIFICATION";
    public static final String ACION_DRAW_HOME_BAR = "ACTION_DRAW_HOME_BAR";
    public static final String ACTION_DRAW_WATERMARK = "ACION_DRAW_WATERMARK";
    public static final String ACTION_REMOVE_WATERMARK = "ACTION_REMOVE_WATERMARK";
    public static final String ACION_DRAW_TOUCH = "ACTION_DRAW_TOUCH";
    public static final String ACION_REQUEST_DEFAULT_LAUNCHER = "ACTION_REQUEST_DEFAULT_LAUNCHER";
    @SuppressLint("StaticFieldLeak")
    public static OverlayService overlayService = null;
    /**
     * Created by drawCenter only while the control centre preference is on and set to null by
     * removeCenter, so every reader checks for null first.
     */
    public ControlCenterView controlCenter;
    /**
     * Created only by drawNC; removeCenter and the dark-mode event both discard it, after which it
     * stays null until drawNC runs again.
     */
    public NotificationView notificationCenter;
    /**
     * Built by drawHomeBar, but only refreshed and shown or hidden once runnableAddHomeBar runs
     * 800 ms later.
     */
    public HomeBarView homeBar;
    /**
     * The button and the panel are created together by drawTouch and destroyed together by
     * removeTouch, so both are null or both are set.
     */
    public TouchButtonView touchButton;
    public TouchPanelView touchPanel;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the service, the main
     * thread, so the delayed adds and lock-screen work below all run there.
     */
    public Handler handler = new Handler();
    /**
     * Non-null from the first addLockScreen until removeLS; while it is set, addLockScreen reuses
     * it instead of building a new window.
     */
    public LockScreenView lockScreen = null;
    /**
     * Updated by the system UI visibility listener on centerExt; it stays true until that listener
     * first reports a change.
     */
    public boolean isFullScreen = true;
    /**
     * Fetched in onStartCommand, but runnables and remove methods also fetch it lazily because
     * they can run before the first start command has set it.
     */
    private WindowManager windowManager;
    /**
     * Exists only when the control centre and its ext preference are both on; its visibility also
     * depends on adsVisible and the always-visible preference.
     */
    private ControlCenterExtView ccExt;
    /**
     * A transparent full-width strip 12 dp tall at the top of the screen, created by drawCenter
     * and attached by runnableAddCenter.
     */
    private View centerExt;
    /**
     * Held in a field so onStop can cancel a pending hide with removeCallbacks before scheduling a
     * new one, keeping at most one hide queued on the bar.
     */
    private Runnable runnableHideHomeBar = new Runnable() {
        @Override
        public void run() {
            if (homeBar != null) {
                homeBar.hideBar();
            }
        }
    };
    /**
     * Built by drawTaiTho but attached only when runnableAddTaiThoView runs, so between the two
     * its parent is null.
     */
    private View taithoView = null;

    /**
     * Starts the service with no action, which sends onStartCommand down its full
     * remove-and-redraw branch; the Context comes from AdsManager.getInstance(), and any exception
     * from the start is swallowed.
     */
    public static void resetService() {
        try {
            Intent startIntent = new Intent(AdsManager.getInstance(), OverlayService.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AdsManager.getInstance().startService(startIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * The shorter overloads fill in style 1 and icon -1 (no "icon" extra); passing a null action
     * through them means start only if no instance is running.
     */
    public static void startServiceExt(Context context, String action) {
        // An empty extras array adds no string extras, but a non-null action still gets the
        // "style" extra.
        startServiceExt(context, action, 1, -1, new String[][]{});
    }

    public static void startServiceExt(Context context, String action, String[]... extras) {
        startServiceExt(context, action, 1, -1, extras);
    }

    /**
     * Lets callers such as processAction pass a dialog style while leaving the icon unset.
     */
    public static void startServiceExt(Context context, String action, int style, String[]... extras) {
        startServiceExt(context, action, style, -1, extras);
    }

    /**
     * With a null action the service is started only when no instance is running. A non-null
     * action always starts it, which delivers the action to onStartCommand. Each extras entry
     * needs at least two elements, key then value; a shorter entry throws, the exception is
     * swallowed and the service is not started. "style" is written after the extras, so it
     * replaces any extra with the same key. "icon" is added only when icon is not -1.
     */
    public static void startServiceExt(Context context, String action, int style, int icon, String[]... extras) {
        try {
            if (action == null) {
                if (overlayService == null) {
                    Intent intent = new Intent(context, OverlayService.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startService(intent);
                }
            } else {
                Intent intent = new Intent(context, OverlayService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(action);
                if (icon != -1) {
                    intent.putExtra("icon", icon);
                }

                if (extras != null) {
                    for (String[] extra : extras) {
                        intent.putExtra(extra[0], extra[1]);
                    }
                }

                // ACION_DRAW_DIALOG reads this with a default of 1; processAction passes 2, so its
                // unavailable-function dialogs are shown with style 2.
                intent.putExtra("style", style);
                context.startService(intent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A notification reaches the lock screen only while it is visible, but always reaches the
     * notification centre; removeNotification, by contrast, removes from the lock screen whatever
     * its visibility. Failures are logged as warnings and not rethrown.
     */
    public void addNotification(StatusBarNotification sbn) {
        try {
            if (lockScreen != null && lockScreen.getVisibility() == View.VISIBLE) {
                lockScreen.addNotification(sbn);
            }

            if (notificationCenter != null) {
                notificationCenter.onNotificationPosted(sbn);
            }
        } catch (Exception ex) {
            Logger.logWarning("addNotification: " + ex.getMessage());
        }
    }

    /**
     * Replaces any existing notification centre; when the preference is off the old one is still
     * removed and cb is never handed to a new view by this method.
     */
    public void drawNC(Runnable cb) {
        try {
            removeNC();

            if (!AppPreferences.getInstance().isNotificationCenterEnabled()) {
                return;
            }

            notificationCenter = new NotificationView(this.getApplicationContext());
            notificationCenter.showInWindow(cb);
        } catch (Exception ex) {
            Logger.logError("draw NC", ex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // false keeps the touch views, the lock screen and the centres in place and removes only
        // the top-centre view, the home bar and ExtHelper's overlays, which depend on screen size.
        removeAll(false);

        drawHomeBar();

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // drawTaiTho itself returns unless the orientation is portrait, so this only redraws
            // when the new configuration allows it.
            drawTaiTho();
        } else {
            if (AccessibilityServiceExt.centerExtAcc != null) {
                // In landscape the accessibility strip is hidden; nothing here shows it again on
                // return to portrait, that is left to centerExt's system UI listener.
                AccessibilityServiceExt.centerExtAcc.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        overlayService = this;
        try {
            // EventBus throws if the same subscriber registers twice, so the check keeps a
            // repeated onCreate from failing here.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception ex) {
            Logger.logError("register eventBus", ex);
        }
        // Screen-off broadcasts are only delivered to receivers registered at run time, hence the
        // code registration; onDestroy unregisters it.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /** The lock screen, when enabled, is put up as the screen goes off, so it is there when it comes on. */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppPreferences.getInstance().isLockScreenEnabled()) addLockScreen();
        }
    };

    @Override
    public void onDestroy() {
        // Removes every window while windowManager and the views are still valid, before the
        // static reference is cleared.
        removeAll(true);
        unregisterReceiver(screenOffReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        overlayService = null;
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers each event on the main thread, where the overlay views may be
     * touched; an action string not listed here is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DarkModeEvent event) {
        switch (event.getAction()) {
            case "action_show_touch_panel":
                if (touchPanel != null) {
                    // A delay of 0 applies the change at once; any other delay posts it on the
                    // panel and reads the field again when it runs, in case removeTouch or
                    // drawTouch changed it meanwhile.
                    if (event.getDelay() == 0) {
                        touchPanel.setPanelVisible(event.isVisible());

                    } else {
                        touchPanel.postDelayed(() -> {
                            if (touchPanel != null) {
                                touchPanel.setPanelVisible(event.isVisible());
                            }
                        }, event.getDelay());
                    }
                }
                break;
            case "action_resume_touch_panel":
                if (touchPanel != null) {
                    touchPanel.resumePanel();
                }
                break;

            case "action_touch_panel_remove_runnable_gone":
                if (touchPanel != null) {
                    touchPanel.removeHideCallback();
                }
                break;
            // Shows or hides both strips together, without looking at adsVisible or the
            // always-visible preference that drawCenter and onResume honour.
            case "action_visible_or_gone_ccext":
                if (centerExt != null) {
                    if (event.isVisible()) {
                        centerExt.setVisibility(View.VISIBLE);
                    } else {
                        centerExt.setVisibility(View.GONE);
                    }
                }
                if (this.ccExt != null) {
                    if (event.isVisible()) {
                        this.ccExt.setVisibility(View.VISIBLE);
                    } else {
                        this.ccExt.setVisibility(View.GONE);
                    }
                }
                break;
            case "action_change_darkmode":
                // The centre and lock screen are discarded only; nothing in this branch draws them
                // again, that happens on the next drawNC or addLockScreen call.
                removeNC();
                removeLS();
                break;
            case "action_single_click_touch_button":
                // Gesture index 0, 1 and 2 stand for single click, double click and long press;
                // processAction turns each into the action the user configured for it.
                processAction(0);
                break;

            case "action_double_click_touch_button":
                Logger.logDebug("double click");
                processAction(1);
                break;

            case "action_long_press_touch_button":
                Logger.logDebug("long press");
                processAction(2);
                break;
            case "action_hide_touch_button":
                if (touchButton != null) {
                    // Cancelling the pending show first keeps a delayed re-show from
                    // action_hide_touch_button_delay from bringing the button straight back.
                    touchButton.removeCallbacks(runnableShowTouchButton);
                    touchButton.hide();
                }
                break;
            case "action_show_touch_button":
                if (touchButton != null) {
                    if (touchButton.getVisibility() != View.VISIBLE) {
                        touchButton.removeCallbacks(runnableShowTouchButton);
                        touchButton.show();
                    }
                }
                break;
            case "action_hide_ads":
                // Clearing the flag lets drawCenter and onStop show ccExt again; the button is
                // brought back the same way action_show_touch_button does.
                adsVisible = false;
                if (touchButton != null) {
                    if (touchButton.getVisibility() != View.VISIBLE) {
                        touchButton.removeCallbacks(runnableShowTouchButton);
                        touchButton.show();
                    }
                }
                break;
            case "action_show_ads":
                // While adsVisible is true, drawCenter and onStop leave ccExt hidden; the button,
                // both strips and ExtHelper's overlays are taken down here.
                adsVisible = true;

                if (touchButton != null) {
                    touchButton.removeCallbacks(runnableShowTouchButton);
                    touchButton.hide();
                }

                if (centerExt != null) {
                    centerExt.setVisibility(View.GONE);
                }

                if (this.ccExt != null) {
                    this.ccExt.setVisibility(View.GONE);
                }

                ExtHelper.get(this).clearExt();
                break;
            case "action_hide_touch_panel":
                if (touchPanel != null) {
                    touchPanel.hidePanel(true, event.getDelay());
                }
                break;
            case "action_hide_touch_button_delay":
                if (touchButton != null) {
                    // Hides now and schedules runnableShowTouchButton, which posts
                    // action_show_touch_button back through EventBus; with a delay of 2000 the
                    // button returns about two seconds later unless a plain hide cancels it first.
                    touchButton.removeCallbacks(runnableShowTouchButton);
                    touchButton.hide();
                    touchButton.postDelayed(runnableShowTouchButton, event.getDelay());
                }
                break;
        }
    }

    /**
     * Looks up the action configured for the gesture and runs it: 1 touch panel, 2 home, 3 back, 4
     * recents, 5 notifications, 6 control centre, 7 power dialog, 8 screen recorder, 9 lock
     * screen; any other code does nothing. Actions needing the accessibility service show the
     * unavailable-function dialog when its instance is null.
     */
    private void processAction(int actionType) {
        switch (AppPreferences.getInstance().getGestureAction(actionType)) {
            case 1: {
                // Goes back through EventBus to this service's own action_show_touch_panel branch
                // rather than touching the panel directly.
                EventBus.getDefault().post(new DarkModeEvent("action_show_touch_panel"));
            }
            break;
            case 2:
                AppLauncher.launchHome(this);
                break;
            case 3:
                if (AccessibilityServiceExt.instance == null) {
                    OverlayService.startServiceExt(OverlayService.this, OverlayService.ACION_DRAW_DIALOG, 2, new String[][]{
                            {"title", getString(R.string.dialog_function_unavailable_title)},
                            {"msg", getString(R.string.cannot_process_function)}});
                } else {
                    // The system back action is sent only in global action mode 0; in every mode
                    // both panels are closed afterwards.
                    if (AppPreferences.getInstance().getGlobalActionMode() == 0) {
                        AccessibilityServiceExt.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                    }
                    if (OverlayService.overlayService != null) {
                        if (OverlayService.overlayService.controlCenter != null) {
                            OverlayService.overlayService.controlCenter.setPanelVisible(false);
                        }

                        if (OverlayService.overlayService.notificationCenter != null) {
                            OverlayService.overlayService.notificationCenter.setPanelVisible(false);
                        }
                    }
                }
                break;
            case 4:
                if (AccessibilityServiceExt.instance == null) {
                    OverlayService.startServiceExt(OverlayService.this, OverlayService.ACION_DRAW_DIALOG, 2, new String[][]{
                            {"title", getString(R.string.dialog_function_unavailable_title)},
                            {"msg", getString(R.string.cannot_process_function)}});
                } else {
                    // Same pattern as case 3, sending the recents action only in mode 0 and
                    // closing both panels regardless.
                    if (AppPreferences.getInstance().getGlobalActionMode() == 0) {
                        AccessibilityServiceExt.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                    }
                    if (OverlayService.overlayService != null) {
                        if (OverlayService.overlayService.controlCenter != null) {
                            OverlayService.overlayService.controlCenter.setPanelVisible(false);
                        }

                        if (OverlayService.overlayService.notificationCenter != null) {
                            OverlayService.overlayService.notificationCenter.setPanelVisible(false);
                        }
                    }
                }

                break;
            case 5:
                // The app's own notification centre is preferred; only without it does the code
                // fall back to opening the system notification shade through the accessibility
                // service.
                if (OverlayService.overlayService != null && overlayService.notificationCenter != null) {
                    overlayService.notificationCenter.setVisibility(View.VISIBLE);
                    overlayService.notificationCenter.setPanelVisible(true);
                } else {
                    if (AccessibilityServiceExt.instance == null) {
                        OverlayService.startServiceExt(OverlayService.this, OverlayService.ACION_DRAW_DIALOG, 2, new String[][]{
                                {"title", getString(R.string.dialog_function_unavailable_title)},
                                {"msg", getString(R.string.cannot_process_function)}});
                    } else {
                        AccessibilityServiceExt.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                    }
                }

                break;
            case 6:
                // Without a control centre this case does nothing and shows no dialog.
                if (OverlayService.overlayService != null && OverlayService.overlayService.controlCenter != null) {
                    OverlayService.overlayService.controlCenter.setVisibility(View.VISIBLE);
                    OverlayService.overlayService.controlCenter.setPanelVisible(true);
                }
                break;
            case 7:
                if (AccessibilityServiceExt.instance == null) {
                    OverlayService.startServiceExt(OverlayService.this, OverlayService.ACION_DRAW_DIALOG, 2, new String[][]{
                            {"title", getString(R.string.dialog_function_unavailable_title)},
                            {"msg", getString(R.string.cannot_process_function)}});
                } else {
                    AccessibilityServiceExt.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                }
                break;
            case 9:
                // The lock-screen global action exists only from API 28, so older devices get a
                // toast instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (AccessibilityServiceExt.instance == null) {
                        OverlayService.startServiceExt(OverlayService.this, OverlayService.ACION_DRAW_DIALOG, 2, new String[][]{
                                {"title", getString(R.string.dialog_function_unavailable_title)},
                                {"msg", getString(R.string.cannot_process_function)}});
                    } else {
                        AccessibilityServiceExt.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.requires_at_least_api_level_28), Toast.LENGTH_SHORT).show();
                }
                break;
            // Listed after 9, which has no effect on a switch; the new-task flag is needed because
            // the activity is started from a service context, not an activity.
            case 8: {
                Intent intent = new Intent(this, ScreenRecorderActivity.class);
                intent.putExtra("type", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Removing first lets the runnable run more than once without addView failing on an already
     * attached view, and a removeView on a view that is not attached is ignored; it returns early
     * if removeTaiTho has cleared the view.
     */
    private Runnable runnableAddTaiThoView = new Runnable() {
        @Override
        public void run() {
            if (taithoView == null) {
                return;
            }
            if (windowManager == null) {
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            }

            try {
                windowManager.removeView(taithoView);
            } catch (Exception ignored) {
            }

            try {
                windowManager.addView(taithoView, taithoView.getLayoutParams());
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Same remove-then-add pattern for both strips, but here a failed add is logged; the control
     * centre re-attaches its own window afterwards.
     */
    private Runnable runnableAddCenter = new Runnable() {
        @Override
        public void run() {
            if (windowManager == null) {
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            }

            if (centerExt != null) {
                try {
                    windowManager.removeView(centerExt);
                } catch (Exception ignored) {
                }

                try {
                    windowManager.addView(centerExt, centerExt.getLayoutParams());
                } catch (Exception ex) {
                    Logger.logError("windowManager centerExt", ex);
                }
            }

            if (ccExt != null) {
                try {
                    windowManager.removeView(ccExt);
                } catch (Exception ignored) {
                }

                try {
                    windowManager.addView(ccExt, ccExt.getLayoutParams());
                } catch (Exception ex) {
                    Logger.logError("windowManager ccExt", ex);
                }
            }

            if (controlCenter != null) {
                controlCenter.reinstallWindow();
            }
        }
    };

    /**
     * Decides whether and for how long the bar shows: landscape hides it after 3 s; the first
     * portrait show hides it after 6 s only if centerExt is gone, and clears the first-show flag
     * so this happens once; later, mode 0 hides at once, mode 4 stays shown, mode 2 waits 10 s,
     * mode 3 waits 15 s and any other mode 3 s.
     */
    private Runnable runnableAddHomeBar = new Runnable() {
        @Override
        public void run() {
            if (homeBar == null) {
                return;
            }

            homeBar.refresh();

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // This hide is a lambda, not runnableHideHomeBar, so onStop's removeCallbacks does
                // not cancel it.
                homeBar.postDelayed(() -> {
                    if (homeBar != null) {
                        homeBar.hideBar();
                    }
                }, 3000);
            } else {
                if (AppPreferences.getInstance().isHomeBarFirstShow()) {
                    homeBar.postDelayed(() -> {
                        try {
                            // centerExt can be null here; the exception is caught and the bar then
                            // stays as it is.
                            if (centerExt.getVisibility() == View.GONE) {
                                homeBar.hideBar();
                            }
                        } catch (Exception ignored) {
                        }
                    }, 6000);
                    AppPreferences.getInstance().setHomeBarFirstShow(false);
                } else {
                    if (AppPreferences.getInstance().getHomeBarMode() != 0) {
                        homeBar.showBar();

                        if (AppPreferences.getInstance().getHomeBarMode() != 4) {
                            // Example: mode 3 shows the bar and posts runnableHideHomeBar with
                            // 15000 ms, so the bar hides after fifteen seconds.
                            int delay = 3000;
                            switch (AppPreferences.getInstance().getHomeBarMode()) {
                                case 2:
                                    delay = 10000;
                                    break;
                                case 3:
                                    delay = 15000;
                                    break;
                            }
                            homeBar.postDelayed(runnableHideHomeBar, delay);
                        }
                    } else {
                        homeBar.hideBar();
                    }
                }
            }
        }
    };

    /**
     * When true, unlocking the lock screen resets it to false and opens the camera, so it triggers
     * once per unlock.
     */
    public boolean isWaittingCamera = false;
    /**
     * Set by action_show_ads and cleared by action_hide_ads; it only gates whether ccExt may be
     * made visible.
     */
    private boolean adsVisible = false;

    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without overlay permission no window can be added, so the service stops itself before
        // touching any view.
        if (!DimenUtils.canDrawOverlay(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        try {
            // The intent can be null; the try only keeps this log line from failing on it.
            Logger.logDebug("onStartCommand OverlayService " + intent.getAction());
        } catch (Exception ignored) {
        }

        // Stored again here as well as in onCreate, so the static reference is set whichever
        // lifecycle call runs.
        overlayService = this;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // A null intent or an intent with no action takes the full rebuild branch below instead of
        // the dispatch.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(ACTION_STOP)) {
                // onDestroy runs removeAll(true) again after stopSelf; each remove method checks
                // its field for null, so the second pass finds nothing left to remove.
                removeAll(true);
                stopForeground(true);
                stopSelf();
            } else if (intent.getAction().equals(ACION_REMOVE_ALL_EXT)) {
                ExtHelper.get(this).clearExt();

                if (Home.instance != null) {
                    Home.instance.onOverlayRemoved();
                }
            } else if (intent.getAction().equals(ACION_SHOW_HELP)) {
                ExtHelper.get(this).showHelp();
            } else if (intent.getAction().equals(ACION_SHOW_HELP_EXT)) {
                ExtHelper.get(this).showHelpExt(1);
            } else if (intent.getAction().equals(ACION_SHOW_HELP_EXT1)) {
                ExtHelper.get(this).showHelpExt(2);
            } else if (intent.getAction().equals(ACION_SHOW_HELP_EXT2)) {
                ExtHelper.get(this).showHelpExt(3);
            } else if (intent.getAction().equals(ACION_DRAW_TAI_THO)) {
                drawTaiTho();
            } else if (intent.getAction().equals(ACION_DRAW_CENTER)) {
                // true makes the top strip visible straight away, unlike the full rebuild, which
                // draws it hidden.
                drawCenter(true);
            } else if (intent.getAction().equals(ACION_DRAW_HOME_BAR)) {
                drawHomeBar();
            } else if (intent.getAction().equals(ACION_REQUEST_DEFAULT_LAUNCHER)) {
                ExtHelper.get(this).requestDefaultLauncher();
            } else if (intent.getAction().equals(ACION_DRAW_DIALOG)) {
                // getExtras() is non-null for intents built by startServiceExt, since a non-null
                // action always gets the "style" extra; the dialog's own default style is 1.
                ExtHelper.get(this).showDialog(intent.getExtras().getString("title"),
                        intent.getExtras().getString("msg"),
                        intent.getExtras().getInt("style", 1));
            } else if (intent.getAction().equals(ACION_DRAW_TOUCH)) {
                drawTouch();
            } else if (intent.getAction().equals(ACTION_NOTIFICATION)) {
                // When startServiceExt got no icon (icon == -1), "icon" is absent and ic_cancel is
                // shown.
                ExtHelper.get(this).showNotification(intent.getExtras().getInt("icon", R.drawable.ic_cancel), intent.getExtras().getString("title"), intent.getExtras().getString("msg"));
            } else if (intent.getAction().equals(ACTION_DRAW_WATERMARK)) {
                ExtHelper.get(this).showWatermark();
            } else if (intent.getAction().equals(ACTION_REMOVE_WATERMARK)) {
                ExtHelper.get(this).removeWatermark();
            }
        } else {
            // The full rebuild removes everything and redraws touch, top-centre view, centres and
            // home bar; the touch views are built directly, while the others are attached by
            // runnables posted 800, 1200 and 800 ms later.
            removeAll(true);
            drawTouch();
            drawTaiTho();
            drawCenter(false);
            drawHomeBar();
        }

        // NOT_STICKY means the system does not recreate the service after killing it; it runs
        // again only when something starts it.
        return START_NOT_STICKY;
    } // onStartCommand

    private Runnable runnableShowTouchButton = new Runnable() {
        @Override
        public void run() {
            // Posting the event instead of calling show() routes the delayed re-show through the
            // show branch, which skips it if the button is already visible.
            EventBus.getDefault().post(new DarkModeEvent("action_show_touch_button"));
        }
    };


    /**
     * extra true also removes the touch views, the lock screen and both centres (including the
     * notification centre); false, used on a configuration change, keeps them. Both forms remove
     * the top-centre view and home bar and clear ExtHelper's overlays.
     */
    private void removeAll(boolean extra) {
        if (extra) {
            removeTouch();
            removeLS();
            removeCenter();
        }
        removeTaiTho();
        removeHomeBar();
        ExtHelper.get(this).clearExt();
    }

    public void addLockScreen() {
        // Posted to the handler so all window work runs on the main looper whichever thread calls
        // this; any exception inside is swallowed.
        handler.post(() -> {
            try {
                // Permission can be revoked while the service runs, so it is checked again here
                // and the service stops itself if it is gone.
                if (!DimenUtils.canDrawOverlay(this)) {
                    stopSelf();
                    return;
                }

                if (lockScreen == null) {
                    lockScreen = new LockScreenView(this.getApplicationContext(), new UnlockListener() {
                        @Override
                        public void unLock() {
                            // unLockScreen posts the lock screen's removal to the handler, so the
                            // camera is started before the lock window is actually removed.
                            unLockScreen();
                            if (OverlayService.this.isWaittingCamera) {
                                OverlayService.this.isWaittingCamera = false;
                                OverlayService.this.openCamera();
                            }
                        }
                    });

                    // Only FLAG_LAYOUT_IN_SCREEN is set, without FLAG_NOT_FOCUSABLE, so unlike the
                    // other overlays this window can take focus and key input.
                    int lockScreenParam = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    WindowManager.LayoutParams lockScreenParams;
                    // From API 26 apps may add overlay windows only as TYPE_APPLICATION_OVERLAY;
                    // older releases use TYPE_SYSTEM_ERROR.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        lockScreenParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                lockScreenParam, PixelFormat.TRANSLUCENT
                        );
                    } else {
                        lockScreenParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                                lockScreenParam, PixelFormat.TRANSLUCENT
                        );
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Lets the full-screen window extend into the display cutout area on API
                        // 28 and above.
                        lockScreenParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }

                    if (windowManager == null) {
                        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    }
                    lockScreen.setLayoutParams(lockScreenParams);

                    try {
                        // A fresh view is normally not attached, so this removeView usually fails
                        // and is ignored; it only matters if the same view was somehow already
                        // added.
                        windowManager.removeView(lockScreen);
                    } catch (Exception ignored) {
                    }

                    try {
                        windowManager.addView(lockScreen, lockScreen.getLayoutParams());
                    } catch (Exception ignored) {
                    }

                    // A newly built lock screen is refreshed with true; a reused one is refreshed
                    // with false and also has its notifications cleared.
                    lockScreen.refreshLockScreen(true);
                    lockScreen.cancelFingerprint();
                    lockScreen.resetState();
                } else {
                    lockScreen.refreshLockScreen(false);
                    lockScreen.cancelFingerprint();
                    lockScreen.resetState();
                    lockScreen.clearNotifications(false);
                }

                // Home is told on every call, whether the lock screen was built or reused.
                if (Home.instance != null) {
                    Home.instance.onLockScreenShown();
                }
            } catch (Exception ignore) {
            }
        });
    }

    /**
     * Width is the screen width divided by an integer resource, truncated in both branches: with a
     * 1080-pixel screen and a ratio of 4 the window is 270 pixels wide; height wraps the content.
     */
    private void drawTaiTho() {
        try {
            removeTaiTho();

            if (!AppPreferences.getInstance().isTaiThoEnabled()) {
                return;
            }

            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                return;
            }

            taithoView = View.inflate(getApplicationContext(), R.layout.layout_notch, null);
            // Not focusable and not touch modal, so the window never takes focus and touches
            // outside it pass to the windows below.
            int overlayParam = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            WindowManager.LayoutParams taithoParams;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                taithoParams = new WindowManager.LayoutParams(
                        (int) ((float) AdsManager.getInstance().getScreenWidth() / getResources().getInteger(R.integer.height_notch_height_ratio)),
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        overlayParam,
                        PixelFormat.TRANSLUCENT);
            } else {
                taithoParams = new WindowManager.LayoutParams(
                        AdsManager.getInstance().getScreenWidth() / getResources().getInteger(R.integer.height_notch_height_ratio),
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        overlayParam,
                        PixelFormat.TRANSLUCENT);
            }

            taithoParams.gravity = Gravity.TOP | Gravity.CENTER;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                taithoParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            taithoView.setLayoutParams(taithoParams);

            // Cancelling before posting collapses repeated calls within 800 ms into a single add.
            handler.removeCallbacks(runnableAddTaiThoView);
            handler.postDelayed(runnableAddTaiThoView, 800);
        } catch (Exception ex) {
            Logger.logWarning("draw tai tho: " + ex.getMessage());
        }
    }

    /**
     * Any exception is swallowed without logging; if the preference is off the old bar is still
     * removed and homeBar stays null.
     */
    private void drawHomeBar() {
        try {
            removeHomeBar();

            if (!AppPreferences.getInstance().isHomeBarEnabled()) {
                return;
            }

            // The new bar is created at once, but runnableAddHomeBar decides after 800 ms whether
            // it is shown or hidden.
            homeBar = new HomeBarView(this);
            handler.removeCallbacks(runnableAddHomeBar);
            handler.postDelayed(runnableAddHomeBar, 800);
        } catch (Exception ignore) {
        }
    }

    private void drawTouch() {
        try {
            removeTouch();

            // This flag is read from AppPrefs, while every other overlay preference here comes
            // from AppPreferences.
            if (!AppPrefs.getInstance().isTouchEnabled()) {
                return;
            }

            // Unlike the other overlays no delayed add is posted here; the views are only
            // constructed.
            touchButton = new TouchButtonView(this);
            touchPanel = new TouchPanelView(this);
        } catch (Exception ex) {
            Logger.logWarning("draw touch: " + ex.getMessage());
        }
    }

    /**
     * Not a Service lifecycle callback, so it runs only when other code calls it; it hides both
     * strips, ccExt unless always visible, and the home bar.
     */
    public void onResume() {
        if (centerExt != null && centerExt.getVisibility() != View.GONE) {
            centerExt.setVisibility(View.GONE);
        }

        if (AccessibilityServiceExt.centerExtAcc != null && AccessibilityServiceExt.centerExtAcc.getVisibility() != View.GONE) {
            AccessibilityServiceExt.centerExtAcc.setVisibility(View.GONE);
        }

        if (!AppPreferences.getInstance().isCcExtAlwaysVisible()) {
            if (ccExt != null && ccExt.getVisibility() != View.GONE) {
                ccExt.setVisibility(View.GONE);
            }
        }

        if (homeBar != null) {
            homeBar.hideBar();
        }
    }

    /**
     * Returns when both centres are disabled; the control centre and ccExt need the control centre
     * preference, but the top strip is built when either centre is enabled.
     */
    private void drawCenter(boolean addExt) {
        try {
            removeCenter();

            if (!AppPreferences.getInstance().isControlCenterEnabled() && !AppPreferences.getInstance().isNotificationCenterEnabled()) {
                return;
            }

            if (AppPreferences.getInstance().isControlCenterEnabled()) {
                controlCenter = new ControlCenterView(getApplicationContext());
                if (AppPreferences.getInstance().isCcExtEnabled()) {
                    ccExt = new ControlCenterExtView(this);
                }
            }

            centerExt = new View(this);
            WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        DimenUtils.dpToPx(this, 12),
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        DimenUtils.dpToPx(this, 12),
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }
            params.gravity = Gravity.TOP | Gravity.CENTER;
            centerExt.setBackgroundColor(Color.TRANSPARENT);
            centerExt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the strip goes to ScreenDimens.handleTouch and is consumed,
                    // so it never reaches the windows below.
                    ScreenDimens.handleTouch(v, event);
                    return true;
                }
            });
            centerExt.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    try {
                        // A clear fullscreen flag means the system bars are shown: the
                        // accessibility strip appears and, when both the first-time and show-help
                        // flags are set, its help is drawn.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            isFullScreen = false;

                            if (AccessibilityServiceExt.centerExtAcc != null) {
                                AccessibilityServiceExt.centerExtAcc.setVisibility(View.VISIBLE);

                                if (AppPreferences.getInstance().isFirstCenterExt()) {
                                    if (AppPreferences.getInstance().isShowHelpCenterExt()) {
                                        if (AccessibilityServiceExt.instance != null) {
                                            AccessibilityServiceExt.instance.drawHelpCenterExtAcc();
                                        }
                                    }
                                }
                            }
                        } else {
                            isFullScreen = true;

                            if (AccessibilityServiceExt.centerExtAcc != null) {
                                AccessibilityServiceExt.centerExtAcc.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            centerExt.setLayoutParams(params);

            // addExt true comes from ACION_DRAW_CENTER; the full rebuild passes false, leaving the
            // strip gone until onStop shows it.
            if (addExt) {
                centerExt.setVisibility(View.VISIBLE);
            } else {
                centerExt.setVisibility(View.GONE);
            }

            // ccExt is shown when always visible, or when addExt is true, and in both cases only
            // while adsVisible is false; with ads visible its construction-time visibility is left
            // as it was.
            if (AppPreferences.getInstance().isCcExtAlwaysVisible()) {
                if (ccExt != null) {
                    if (!adsVisible) {
                        ccExt.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (addExt) {
                    if (ccExt != null) {
                        if (!adsVisible) {
                            ccExt.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (ccExt != null) {
                        ccExt.setVisibility(View.GONE);
                    }
                }
            }

            handler.removeCallbacks(runnableAddCenter);
            // The 1200 ms delay is longer than the 800 ms used for the home bar and top-centre
            // view, so in a full rebuild the strips are attached after them.
            handler.postDelayed(runnableAddCenter, 1200);
        } catch (Exception ex) {
            Logger.logError("draw CC NC", ex);
        }
    }

    /**
     * Not a Service lifecycle callback, so it runs only when other code calls it; it shows the top
     * strip, shows ccExt unless ads are visible, reschedules the home bar and closes both panels.
     */
    public void onStop() {
        Logger.logInfo("onStop ------ ");
        if (centerExt != null && centerExt.getVisibility() != View.VISIBLE) {
            centerExt.setVisibility(View.VISIBLE);
        }

        if (ccExt != null && !adsVisible) {
            // consumeSkipFlag decides whether the help is shown on this call; ccExt is made
            // visible either way.
            if (AppPreferences.getInstance().consumeSkipFlag()) {
                ExtHelper.get(this).showCcHelp();
            }
            ccExt.setVisibility(View.VISIBLE);
        }

        if (homeBar != null) {
            // The old hide is cancelled before a new one is posted, so repeated calls keep one
            // pending hide; for example mode 2 hides the bar 10000 ms after the last call.
            homeBar.removeCallbacks(runnableHideHomeBar);
            if (AppPreferences.getInstance().getHomeBarMode() != 0) {
                homeBar.showBar();

                if (AppPreferences.getInstance().getHomeBarMode() != 4) {
                    int delay = 3000;
                    switch (AppPreferences.getInstance().getHomeBarMode()) {
                        case 2:
                            delay = 10000;
                            break;
                        case 3:
                            delay = 15000;
                            break;
                    }
                    homeBar.postDelayed(runnableHideHomeBar, delay);
                }
            } else {
                homeBar.hideBar();
            }
        }

        if (controlCenter != null) {
            controlCenter.setPanelVisible(false);
        }

        if (notificationCenter != null) {
            notificationCenter.setPanelVisible(false);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    /**
     * Removal and the two flag resets run on the handler later, while ScreenDimens.refresh runs
     * immediately, before the lock window is gone.
     */
    public void unLockScreen() {
        handler.post(() -> {
            removeLS();
            Application.getInstance().lockScreenShowing = false;
            if (NotificationServiceCustom.myService != null) {
                NotificationServiceCustom.myService.coCuocGoiDenOTT = false;
            }
            if (Home.instance != null) {
                Home.instance.onOverlayRemoved();
            }
        });

        ScreenDimens.refresh();
    }

    public void removeLS() {
        try {
            if (windowManager == null) {
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            }

            if (lockScreen != null) {
                // Fingerprint listening is cancelled before the window goes, so it does not
                // outlive the lock screen.
                lockScreen.cancelFingerprint();
                lockScreen.setVisibility(View.GONE);

                windowManager.removeView(lockScreen);
                lockScreen = null;
            }
        } catch (Exception ignore) {
        }
    }

    public void removeNC() {
        try {
            if (notificationCenter != null) {
                notificationCenter.setVisibility(View.GONE);
                // The view takes itself out of the window manager; setting the field to null lets
                // drawNC build a new one.
                notificationCenter.removeFromWindow();
                notificationCenter = null;
            }
        } catch (Exception ignore) {
        }
    }

    private void removeCenter() {
        try {
            // a pending add must not bring the centre back after this removal
            handler.removeCallbacks(runnableAddCenter);
            if (controlCenter != null) {
                controlCenter.setVisibility(View.GONE);
                controlCenter.detachWindow();
                controlCenter = null;
            }

            // Removing the centres also discards the notification centre, so after drawCenter it
            // exists only if drawNC is called again.
            removeNC();

            if (windowManager == null) {
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            }

            // the strips are attached only once the delayed add has run
            if (centerExt != null) {
                centerExt.setVisibility(View.GONE);
                if (centerExt.getParent() != null) windowManager.removeView(centerExt);
                centerExt = null;
            }

            if (ccExt != null) {
                ccExt.setVisibility(View.GONE);
                if (ccExt.getParent() != null) windowManager.removeView(ccExt);
                ccExt = null;
            }
        } catch (Exception ignored) {
        }
    }

    private void removeHomeBar() {
        try {
            // A pending runnableAddHomeBar is not cancelled here; it returns early once homeBar is
            // null.
            if (homeBar != null) {
                homeBar.setVisibility(View.GONE);
                homeBar.destroy();
                homeBar = null;
            }
        } catch (Exception ignored) {
        }
    }

    private void removeTaiTho() {
        try {
            if (windowManager == null) {
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            }

            // Cancelling first stops a queued add from attaching a view that is being discarded;
            // removeView is called only when the view has a parent, so an unattached view needs no
            // call.
            handler.removeCallbacks(runnableAddTaiThoView);
            if (taithoView != null) {
                taithoView.setVisibility(View.GONE);
                if (taithoView.getParent() != null) windowManager.removeView(taithoView);
                taithoView = null;
            }
        } catch (Exception ignored) {
        }
    }

    private void removeTouch() {
        try {
            // Each view's destroy call releases its own window; fields are set to null so
            // drawTouch can create fresh ones.
            if (touchButton != null) {
                touchButton.setVisibility(View.GONE);
                touchButton.destroy();
                touchButton = null;
            }

            if (touchPanel != null) {
                touchPanel.setVisibility(View.GONE);
                touchPanel.destroy();
                touchPanel = null;
            }
        } catch (Exception ignored) {
        }
    }

    public void openCamera() {
        // The size check guards get(7); when that entry matches an installed app in AppDatabase,
        // it is launched directly and the system camera path is skipped.
        if (AppRegistry.defaultPackages.size() > 7) {
            App app = AppDatabase.getInstance(this).findApp(AppRegistry.defaultPackages.get(7));
            if (app != null) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(app.getPackageName(), app.getClassName());
                startActivity(intent);
                return;
            }
        }

        // On API 23 and above a missing camera permission is requested through the Home activity
        // with request code 1255, so the result goes to that activity; without it nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Home.instance == null) return;
            ActivityCompat.requestPermissions(Home.instance, new String[]{Manifest.permission.CAMERA}, 1255);
        } else {
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            // The still-image intent is started only if some activity resolves it, so a device
            // with no camera app gets no crash and no feedback.
            if (intent.resolveActivity(getPackageManager()) != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns false when the PowerManager is missing or the call throws, so callers treat any
     * failure as the screen being off.
     */
    public static boolean isScreenOn(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return false;
            }
            return pm.isInteractive();
        } catch (Exception ex) {
            return false;
        }
    }

    public void removeNotification(StatusBarNotification sbn) {
        try {
            // Unlike addNotification, the lock screen is updated even while it is hidden.
            if (lockScreen != null) {
                lockScreen.removeNotification(sbn);
            }

            if (notificationCenter != null) {
                notificationCenter.onNotificationRemoved(sbn);
            }
        } catch (Exception ex) {
            Logger.logWarning("removeNotification: " + ex.getMessage());
        }
    }
}
