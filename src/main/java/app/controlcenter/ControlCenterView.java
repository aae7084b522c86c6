/*
 * Shows a full-screen control panel in an overlay window that slides down from above the screen,
 * holding connectivity toggles, media controls, brightness and volume sliders and up to twelve
 * shortcut tiles. The constructor inflates and themes the layout and prepares window parameters;
 * reinstallWindow adds the view to the WindowManager and posts initViews, which binds tiles from
 * the database, attaches listeners and parks the panel hidden. bindItem fills the tile fields that
 * bindListeners, getCCItems and refreshStates read, so tiles must be bound before listeners. Drags
 * move and fade the panel, setPanelVisible animates it open or closed, and each switch to VISIBLE
 * rereads system settings.
 */
package app.controlcenter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.activity.ScreenRecorderActivity;
import com.ralrefen.openlauncher.activity.StartRecordActivity;
import com.ralrefen.openlauncher.activity.settings.SettingsDarkMode;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.ControlCenterItem;
import com.ralrefen.openlauncher.service.NotificationServiceCustom;
import com.ralrefen.openlauncher.service.OverlayService;
import com.ralrefen.openlauncher.theme.IconPackManager;
import com.ralrefen.openlauncher.widget.CCItemDb;
import com.alnolor.base.view.TextViewExt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import app.core.AppDatabase;
import app.core.AppLauncher;
import app.core.AppPreferences;
import app.core.AppRegistry;
import app.core.DarkModeEvent;
import app.core.MobileDataToggle;
import app.core.NetworkChecker;
import app.core.PermissionCallback;

import app.util.DimenUtils;
import app.util.Logger;
import app.util.TaskRunner;

import com.ralrefen.openlauncher.databinding.ControlCenterBinding;

import recorder.RecordCallback;
import recorder.RecordHelper;
import screen.ScreenDimens;

public class ControlCenterView extends FrameLayout {

    /**
     * Tile bound to stored id 1, or to the first slot by the fallback in bindControlItems. It
     * stays null when no slot carries that id, and every listener, refresh and getCCItems call
     * checks for null before touching it.
     */
    private CCItemDb mobileDataItem;
    /**
     * Tile bound to stored id 2; its click opens location settings and refreshStates swaps its
     * icon between the on and off location images.
     */
    private CCItemDb gpsItem;
    /**
     * Tile bound to stored id 3; a tap flips the system brightness mode and a long press opens
     * display settings.
     */
    private CCItemDb autoBrightnessItem;
    /**
     * Tile bound to stored id 8. It gets no image in bindItem, only setType(1), and its background
     * is switched by the recording state in refreshStates and in its own click handler.
     */
    private CCItemDb recorderItem;
    /**
     * Tiles for stored ids 9 to 19. Each one only gets a click listener in bindListeners when
     * bindItem assigned it, so a tile whose id is not in the database keeps no handler.
     */
    private CCItemDb contactsItem, dialerItem, webSearchItem, emailItem, dateItem, localeItem, securityItem, storageItem, calculatorItem, castItem, darkModeItem;
    /**
     * Fetched in setupView and used by reinstallWindow to remove and re-add this view.
     * detachWindow sets it to null after a successful removal and fetches it again if it is null.
     */
    private WindowManager windowManager;
    /**
     * Raw screen Y recorded at ACTION_DOWN in onTouchEvent; each later move measures its offset
     * from this value, so the panel tracks the finger rather than jumping to the touch point.
     */
    private float dragStartY;

    /**
     * Created once in setupView. Several delayed callbacks still check it for null before use,
     * because they can run after the view has been torn down.
     */
    private ControlCenterBinding binding;
    /**
     * Time in milliseconds of the last recorder tap that passed the debounce. Starting at 0 means
     * the very first tap always passes, since the current time is far larger than 1200.
     */
    private long lastRecordClick = 0;

    /**
     * Returns the recorder tile or null when no slot is bound to id 8 and the fallback binding did
     * not run.
     */
    public CCItemDb getCcRecorder() {
        return recorderItem;
    }

    /**
     * Builds views and window parameters only; the view is not added to any window here, so
     * reinstallWindow must be called before the panel can appear and before tiles are bound.
     */
    public ControlCenterView(Context context) {
        super(context);
        setupView();
    }

    /**
     * Maps a tile id read from the database to its icon and to the field that later gets the
     * matching listener. For example, id 5 sets the alarm icon and stores the view in alarmItem,
     * so bindListeners gives it the show-alarms action. An unknown id only gets the launcher icon
     * and no field, leaving it without a handler and outside getCCItems. If the same id appears in
     * two slots, the later slot overwrites the field, so only that slot receives the listener.
     */
    private void bindItem(CCItemDb ccItemDb, int id) {
        switch (id) {
            case 1:
                ccItemDb.setImageResource(R.drawable.cc_rignon);
                mobileDataItem = ccItemDb;
                break;
            case 2:
                ccItemDb.setImageResource(R.drawable.cc_location_on);
                gpsItem = ccItemDb;
                break;
            case 3:
                ccItemDb.setImageResource(R.drawable.cc_brightness_auto_0);
                autoBrightnessItem = ccItemDb;
                break;
            case 4:
                ccItemDb.setImageResource(R.drawable.cc_camera);
                cameraItem = ccItemDb;
                break;
            case 5:
                ccItemDb.setImageResource(R.drawable.cc_alarm_on);
                alarmItem = ccItemDb;
                break;
            case 6:
                ccItemDb.setImageResource(R.drawable.cc_calendar);
                calendarItem = ccItemDb;
                break;
            case 7:
                ccItemDb.setImageResource(R.drawable.cc_power_usage);
                powerUsageItem = ccItemDb;
                break;
            case 8:
                // Unlike the other ids, no image is set here; the tile is configured through
                // setType(1) instead.
                recorderItem = ccItemDb;
                ccItemDb.setType(1);
                break;
            case 9:
                ccItemDb.setImageResource(R.drawable.cc_contacts);
                contactsItem = ccItemDb;
                break;
            case 10:
                ccItemDb.setImageResource(R.drawable.cc_dialler);
                dialerItem = ccItemDb;
                break;
            case 11:
                ccItemDb.setImageResource(R.drawable.cc_web_search);
                webSearchItem = ccItemDb;
                break;
            case 12:
                ccItemDb.setImageResource(R.drawable.cc_mail);
                emailItem = ccItemDb;
                break;
            case 13:
                ccItemDb.setImageResource(R.drawable.cc_date);
                dateItem = ccItemDb;
                break;
            case 14:
                ccItemDb.setImageResource(R.drawable.cc_language);
                localeItem = ccItemDb;
                break;
            case 15:
                ccItemDb.setImageResource(R.drawable.cc_security);
                securityItem = ccItemDb;
                break;
            case 16:
                ccItemDb.setImageResource(R.drawable.cc_storage);
                storageItem = ccItemDb;
                break;
            case 17:
                ccItemDb.setImageResource(R.drawable.cc_calculator);
                calculatorItem = ccItemDb;
                break;
            case 18:
                ccItemDb.setImageResource(R.drawable.cc_bluetooth);
                castItem = ccItemDb;
                break;
            case 19:
                // The initial look follows the stored dark mode preference, the same mapping that
                // toggleDarkMode and refreshStates use, so the tile matches the setting before any
                // tap.
                darkModeItem = ccItemDb;
                if (AppPreferences.getInstance().isDarkMode()) {
                    darkModeItem.setImageResource(R.drawable.cc_night_mode_enable);
                    darkModeItem.setBackgroundResource(R.drawable.icon_cc_select_0);
                    // Breaking here skips the disabled styling below; without it the enabled image
                    // and background would be overwritten.
                    break;
                }
                darkModeItem.setImageResource(R.drawable.cc_night_mode_disable);
                darkModeItem.setBackgroundResource(R.drawable.icon_cc_normal_0);
                break;
            case 20:
                ccItemDb.setImageResource(R.drawable.cc_item_home_action);
                homeActionItem = ccItemDb;
                break;
            default:
                // Ids outside 1 to 20 fall through to the launcher icon so the slot is not left
                // blank.
                ccItemDb.setImageResource(R.mipmap.ic_launcher);
                break;
        }
    }

    /**
     * Guard flags for the group animations. Each is set when an animation starts and cleared only
     * by the end listener on networkPanel, so repeated move events do not restart the same
     * animation every frame.
     */
    private boolean isShowingItems = false;
    private boolean isHidingItems = false;
    /**
     * Hidden items shrink to 60% of their size while fading out, and showItems scales them back to
     * 1.
     */
    private final float hideScale = 0.6f;
    private final long animDuration = 400L;

    /**
     * Fades and scales every panel and bound tile back to full size over 400 ms. networkPanel
     * stands in for the whole group: if its alpha is already exactly 1, or a show animation is
     * still running, the call returns at once. Only networkPanel carries an end listener; the
     * other views call setListener(null) because a ViewPropertyAnimator keeps its last listener
     * between animations.
     */
    private void showItems() {
        if (isShowingItems || binding.networkPanel.getAlpha() == 1f) return;
        isShowingItems = true;

        binding.networkPanel.animate()
            .setDuration(400)
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Cleared only when the networkPanel animation ends, which is what lets the
                    // next showItems call run.
                    isShowingItems = false;
                }
            })
            .start();

        // Passing null removes any listener left on these animators by an earlier animation, so an
        // old callback does not fire when this one ends.
        binding.mediaPanel.animate().setDuration(400).scaleX(1f).scaleY(1f).alpha(1f).setListener(null).start();
        binding.networkTop.animate().setDuration(400).scaleX(1f).scaleY(1f).alpha(1f).setListener(null).start();
        binding.mediaTop.animate().setDuration(400).scaleX(1f).scaleY(1f).alpha(1f).setListener(null).start();
        binding.rotationButton.animate().setDuration(400).scaleX(1f).scaleY(1f).alpha(1f).setListener(null).start();
        binding.ringerButton.animate().setDuration(400).scaleX(1f).scaleY(1f).alpha(1f).setListener(null).start();
        binding.togglesPanel.animate().setDuration(400).scaleX(1f).scaleY(1f).alpha(1f).setListener(null).start();
        binding.brightnessPanel.animate().setDuration(400).scaleX(1f).scaleY(1f).alpha(1f).setListener(null).start();
        binding.volumePanel.animate().setDuration(400).scaleX(1f).scaleY(1f).alpha(1f).setListener(null).start();

        // Only tiles that bindItem assigned are animated; slots left INVISIBLE by bindControlItems
        // are not touched.
        for (CCItemDb imageView : getCCItems()) {
            imageView
                .animate()
                .setDuration(400)
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setListener(null)
                .start();
        }
    }

    /**
     * Mirror of showItems: shrinks every panel and bound tile to hideScale and fades them to 0
     * over 400 ms, returning at once when networkPanel is already fully transparent or a hide
     * animation is in progress.
     */
    private void hideItems() {
        if (isHidingItems || binding.networkPanel.getAlpha() == 0f) return;
        isHidingItems = true;

        binding.networkPanel.animate()
            .setDuration(400)
            .scaleX(hideScale)
            .scaleY(hideScale)
            .alpha(0f)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Reset here so the next hideItems call is accepted once this animation has
                    // finished.
                    isHidingItems = false;
                }
            })
            .start();

        binding.mediaPanel.animate().setDuration(400).scaleX(hideScale).scaleY(hideScale).alpha(0f).setListener(null).start();
        binding.networkTop.animate().setDuration(400).scaleX(hideScale).scaleY(hideScale).alpha(0f).setListener(null).start();
        binding.mediaTop.animate().setDuration(400).scaleX(hideScale).scaleY(hideScale).alpha(0f).setListener(null).start();
        binding.rotationButton.animate().setDuration(400).scaleX(hideScale).scaleY(hideScale).alpha(0f).setListener(null).start();
        binding.ringerButton.animate().setDuration(400).scaleX(hideScale).scaleY(hideScale).alpha(0f).setListener(null).start();
        binding.togglesPanel.animate().setDuration(400).scaleX(hideScale).scaleY(hideScale).alpha(0f).setListener(null).start();
        binding.brightnessPanel.animate().setDuration(400).scaleX(hideScale).scaleY(hideScale).alpha(0f).setListener(null).start();
        binding.volumePanel.animate().setDuration(400).scaleX(hideScale).scaleY(hideScale).alpha(0f).setListener(null).start();

        for (CCItemDb imageView : getCCItems()) {
            imageView
                .animate()
                .setDuration(400)
                .scaleX(hideScale)
                .scaleY(hideScale)
                .alpha(0f)
                .setListener(null)
                .start();
        }
    }

    /**
     * Puts the media block back to its idle look: placeholder title and artist, the play icon and
     * prev/next dimmed to 0.4, the same dimming updatePlaybackState uses for a non-playing state.
     * Any failure is only logged.
     */
    public void resetMediaInfo() {
        try {
            binding.mediaTitle.setText(R.string.cc_mp_title);
            binding.mediaArtist.setText(R.string.cc_mp_artist);
            binding.playButton.setImageResource(R.drawable.cc_mp_play_selector);
            binding.previousButton.setAlpha(0.4f);
            binding.nextButton.setAlpha(0.4f);
        } catch (Exception e) {
            Logger.error("goneMpController", e);
        }
    }

    /**
     * Runs through post from reinstallWindow, after the view has been added to the window, so
     * rotationButton has been measured and its height can be copied to togglesPanel. If layout has
     * not happened yet the height is 0. A parent that does not use LinearLayout params makes the
     * cast throw, which is caught and logged without stopping the steps below.
     */
    private void initViews() {
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.togglesPanel.getLayoutParams();
            layoutParams.height = binding.rotationButton.getHeight();
            binding.togglesPanel.setLayoutParams(layoutParams);
        } catch (Exception e) {
            Logger.error("set up view CC", e);
        }

        // Tiles must be bound first, because bindListeners only attaches handlers to tile fields
        // that are already non-null.
        bindControlItems();
        bindListeners();
        // These four updates are posted rather than run directly, so they execute after the
        // current layout pass on the UI thread.
        scheduleBackgroundUpdate();
        scheduleBatteryUpdate();
        scheduleSignalUpdate();
        // Parks the panel in its closed state: transparent, shifted up by the full panel height
        // and with its items shrunk, matching the end state of setPanelVisible(false).
        setAlpha(0f);
        binding.content.setTranslationY(-ScreenDimens.panelHeight);
        binding.networkTop.setTranslationY(-ScreenDimens.panelHeight);
        binding.mediaTop.setTranslationY(-ScreenDimens.panelHeight);
        binding.footer.setTranslationY(-ScreenDimens.panelHeight);
        hideItems();
        // GONE does not trigger refreshStates in the setVisibility override, so parking the panel
        // does not reread system settings.
        setVisibility(GONE);
    }

    /**
     * Fills the twelve fixed slots in database order: slot n takes the id of entry n. With three
     * entries whose ids are 4, 19 and 8, slot 1 becomes camera, slot 2 dark mode and slot 3
     * recorder, while slots 4 to 12 become INVISIBLE, which keeps their space in the grid. Entries
     * past the twelfth are ignored.
     */
    private void bindControlItems() {
        try {
            ArrayList<ControlCenterItem> arr = Application.getInstance().database.getControlCenterItems();
            // Each slot is guarded by the list size, so a short list never indexes past its end.
            if (arr.size() > 0) {
                bindItem(binding.ccItem1, arr.get(0).getId());
            } else {
                binding.ccItem1.setVisibility(INVISIBLE);
            }
            if (arr.size() > 1) {
                bindItem(binding.ccItem2, arr.get(1).getId());
            } else {
                binding.ccItem2.setVisibility(INVISIBLE);
            }
            if (arr.size() > 2) {
                bindItem(binding.ccItem3, arr.get(2).getId());
            } else {
                binding.ccItem3.setVisibility(INVISIBLE);
            }
            if (arr.size() > 3) {
                bindItem(binding.ccItem4, arr.get(3).getId());
            } else {
                binding.ccItem4.setVisibility(INVISIBLE);
            }
            if (arr.size() > 4) {
                bindItem(binding.ccItem5, arr.get(4).getId());
            } else {
                binding.ccItem5.setVisibility(INVISIBLE);
            }
            if (arr.size() > 5) {
                bindItem(binding.ccItem6, arr.get(5).getId());
            } else {
                binding.ccItem6.setVisibility(INVISIBLE);
            }
            if (arr.size() > 6) {
                bindItem(binding.ccItem7, arr.get(6).getId());
            } else {
                binding.ccItem7.setVisibility(INVISIBLE);
            }
            if (arr.size() > 7) {
                bindItem(binding.ccItem8, arr.get(7).getId());
            } else {
                binding.ccItem8.setVisibility(INVISIBLE);
            }
            if (arr.size() > 8) {
                bindItem(binding.ccItem9, arr.get(8).getId());
            } else {
                binding.ccItem9.setVisibility(INVISIBLE);
            }
            if (arr.size() > 9) {
                bindItem(binding.ccItem10, arr.get(9).getId());
            } else {
                binding.ccItem10.setVisibility(INVISIBLE);
            }
            if (arr.size() > 10) {
                bindItem(binding.ccItem11, arr.get(10).getId());
            } else {
                binding.ccItem11.setVisibility(INVISIBLE);
            }
            if (arr.size() > 11) {
                bindItem(binding.ccItem12, arr.get(11).getId());
            } else {
                binding.ccItem12.setVisibility(INVISIBLE);
            }
        } catch (Exception e) {
            // On any failure the first eight slots are given a fixed set matching ids 1 to 8 in
            // order, and slots 9 to 12 are made visible without an icon or field, so they get no
            // handler. Fields bound before the failure keep their values.
            Logger.error("initItemDb", e);
            mobileDataItem = binding.ccItem1;
            mobileDataItem.setImageResource(R.drawable.cc_rignon);
            mobileDataItem.setVisibility(VISIBLE);
            gpsItem = binding.ccItem2;
            gpsItem.setImageResource(R.drawable.cc_location_on);
            gpsItem.setVisibility(VISIBLE);
            autoBrightnessItem = binding.ccItem3;
            autoBrightnessItem.setImageResource(R.drawable.cc_brightness_auto_0);
            autoBrightnessItem.setVisibility(VISIBLE);
            cameraItem = binding.ccItem4;
            cameraItem.setImageResource(R.drawable.cc_camera);
            cameraItem.setVisibility(VISIBLE);
            alarmItem = binding.ccItem5;
            alarmItem.setImageResource(R.drawable.cc_alarm_on);
            alarmItem.setVisibility(VISIBLE);
            calendarItem = binding.ccItem6;
            calendarItem.setImageResource(R.drawable.cc_calendar);
            calendarItem.setVisibility(VISIBLE);
            powerUsageItem = binding.ccItem7;
            powerUsageItem.setImageResource(R.drawable.cc_power_usage);
            powerUsageItem.setVisibility(VISIBLE);
            recorderItem = binding.ccItem8;
            recorderItem.setType(1);
            recorderItem.setVisibility(VISIBLE);
            // These four slots get no field in the fallback, so bindListeners attaches nothing to
            // them.
            binding.ccItem9.setVisibility(VISIBLE);
            binding.ccItem10.setVisibility(VISIBLE);
            binding.ccItem11.setVisibility(VISIBLE);
            binding.ccItem12.setVisibility(VISIBLE);
        }
    }

    /**
     * Touch listeners below handle raw motion events without calling performClick, which is why
     * the lint warning is suppressed. Each tile handler is attached only when its field is
     * non-null. Most handlers start a system screen with FLAG_ACTIVITY_NEW_TASK, which lets the
     * start work from a context that is not an activity, and then close the panel.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        binding.castIcon.setOnClickListener(this::onCastIconClick);

        // With an active media session known to NotificationServiceCustom, the panel closes and
        // the app that owns the session is launched through AppDatabase. Without one, the default
        // music app is opened if any activity handles that category. Any failure, including a
        // missing service instance, is swallowed.
        binding.mediaPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (NotificationServiceCustom.myService.getMediaController() != null) {
                        setPanelVisible(false);
                        App app = AppDatabase
                            .getInstance(getContext())
                            .findApp(
                                NotificationServiceCustom.myService.getMediaController()
                                    .getPackageName()
                            );
                        AppLauncher.launchApp(getContext(), app);
                    } else {
                        setPanelVisible(false);
                        Intent musicIntent = new Intent();
                        musicIntent.setAction(Intent.ACTION_MAIN);
                        musicIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
                        // resolveActivity returns null when no app handles the intent, and
                        // skipping the start in that case avoids an ActivityNotFoundException.
                        if (musicIntent.resolveActivity(getContext().getPackageManager()) != null) {
                            musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(musicIntent);
                        }
                    }
                } catch (Exception ignored) {}
            }
        });

        // Airplane mode is not toggled directly here; the tap only opens its settings screen and
        // closes the panel.
        binding.airplaneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(intent);
                }
                setPanelVisible(false);
            }
        });

        binding.mobileDataButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelVisible(false);
                // From Android 10 the connectivity settings panel is opened without a resolve
                // check; older versions open wireless settings only when an activity handles them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent in = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(in);
                } else {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                }
            }
        });

        // Returning false leaves the long press unconsumed, so the framework can still deliver a
        // click when the finger lifts. The same applies to every long-click handler in this
        // method.
        binding.mobileDataButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(intent);
                }
                setPanelVisible(false);
                return false;
            }
        });

        binding.wifiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle runs on a worker through TaskRunner, and every view change inside it
                // goes back through post to reach the UI thread.
                TaskRunner.execute(this::toggleWifi);
            }

            private void closePanel() {
                setPanelVisible(false);
            }

            private void showWifiSettingsLabel() {
                showMessage(getResources().getString(R.string.msg_wifi_open_settings));
            }

            // Reads the current Wi-Fi state and asks for the opposite. When setWifiEnabled returns
            // false, which newer platforms do for ordinary apps, the panel closes and the system
            // connectivity panel (Android 10 and up) or the Wi-Fi settings screen opens instead.
            // For example, with Wi-Fi on, isEnable is false; if the call succeeds,
            // applyWifiState(false) shows the off icon and message.
            private void toggleWifi() {
                try {
                    WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // The target state is captured before the call so the icon applied afterwards
                    // matches what was requested, not a reread that might still show the old
                    // state.
                    boolean isEnable = !wifiManager.isWifiEnabled();
                    if (wifiManager.setWifiEnabled(isEnable)) {
                        post(() -> applyWifiState(isEnable));
                    } else {
                        post(this::closePanel);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Intent in = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(in);
                        } else {
                            post(this::showWifiSettingsLabel);
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                getContext().startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error("ivWifi", e);
                }
            }

            // Styles the button from the theme's icon set for the requested state and shows a
            // confirmation message. The theme tint is applied only when icon_style is 0; other
            // styles keep the icon's own colours.
            private void applyWifiState(boolean isEnable) {
                String message;
                if (isEnable) {
                    binding.wifiButton.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_wifi_on));
                    binding.wifiButton.setBackgroundResource(R.drawable.icon_cc_select_wifi);
                    message = getResources().getString(R.string.msg_open_wifi);
                    if (IconPackManager.get().themeConfig.cc.icon_style == 0) {
                        binding.wifiButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color_select());
                    }
                } else {
                    binding.wifiButton.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_wifi_off));
                    binding.wifiButton.setBackgroundResource(R.drawable.icon_cc_normal);
                    message = getResources().getString(R.string.msg_close_wifi);
                    if (IconPackManager.get().themeConfig.cc.icon_style == 0) {
                        binding.wifiButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
                    }
                }
                showMessage(message);
            }
        });

        binding.wifiButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(intent);
                }
                setPanelVisible(false);
                return false;
            }
        });

        binding.bluetoothButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 12 the BLUETOOTH_CONNECT runtime permission is needed before the
                // adapter can be switched. Without it the request is made through the Home
                // activity with request code 1258 and the panel closes; without a Home instance
                // the panel just closes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    if (Home.instance == null) {
                        setPanelVisible(false);
                        return;
                    }
                    ActivityCompat.requestPermissions(Home.instance, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1258);
                    setPanelVisible(false);
                    return;
                }

                TaskRunner.execute(this::toggleBluetooth);
            }

            // Runs on a worker. A device without Bluetooth has no default adapter and the tap does
            // nothing. enable() and disable() return before the radio has switched, so the icon
            // reflects the request, and refreshStates corrects it the next time the panel becomes
            // visible.
            private void toggleBluetooth() {
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter == null) return;
                if (defaultAdapter.isEnabled()) {
                    defaultAdapter.disable();
                    post(this::showBluetoothOff);
                } else {
                    defaultAdapter.enable();
                    post(this::showBluetoothOn);
                }
            }

            // Same styling as setBluetoothOff, kept local so the posted call does not depend on
            // the outer class method.
            private void showBluetoothOff() {
                binding.bluetoothButton.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_bluetooth_off));
                binding.bluetoothButton.setBackgroundResource(R.drawable.icon_cc_normal);
                if (IconPackManager.get().themeConfig.cc.icon_style == 0) {
                    binding.bluetoothButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
                }
            }

            private void showBluetoothOn() {
                binding.bluetoothButton.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_bluetooth_on));
                binding.bluetoothButton.setBackgroundResource(R.drawable.icon_cc_select_icon_0);
                if (IconPackManager.get().themeConfig.cc.icon_style == 0) {
                    binding.bluetoothButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color_select());
                }
            }
        });

        binding.bluetoothButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(intent);
                }
                setPanelVisible(false);
                return false;
            }
        });

        // Opens the contacts list, if an app handles it, and closes the panel. Most tile handlers
        // below follow the same pattern with a different intent.
        if (contactsItem != null) {
            contactsItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                    setPanelVisible(false);
                }
            });
        }

        if (dialerItem != null) {
            dialerItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // A bare "tel:" URI opens the dialer with an empty number instead of placing a
                    // call.
                    intent.setData(android.net.Uri.parse("tel:"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                    setPanelVisible(false);
                }
            });
        }

        if (webSearchItem != null) {
            webSearchItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    // An empty query opens the search handler without a pre-filled search.
                    intent.putExtra(SearchManager.QUERY, "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                    setPanelVisible(false);
                }
            });
        }

        if (emailItem != null) {
            emailItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps;
                    // the extras are empty strings, so the composer opens blank.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(android.net.Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, "");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                    setPanelVisible(false);
                }
            });
        }

        if (dateItem != null) {
            dateItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                    setPanelVisible(false);
                }
            });
        }

        if (localeItem != null) {
            localeItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                    setPanelVisible(false);
                }
            });
        }

        if (securityItem != null) {
            securityItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                    setPanelVisible(false);
                }
            });
        }

        if (storageItem != null) {
            storageItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                    setPanelVisible(false);
                }
            });
        }

        if (calculatorItem != null) {
            calculatorItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The package comes from AppRegistry.defaultPackages at index 11. An empty
                        // entry means no launch.
                        if (!AppRegistry.defaultPackages.get(11).isEmpty()) {
                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher activity or is not installed; the setFlags call below then
                            // throws, and the catch logs it before the panel closes.
                            Intent launchIntent = getContext().getPackageManager()
                                .getLaunchIntentForPackage(AppRegistry.defaultPackages.get(11));
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(launchIntent);
                        }
                    } catch (Exception e) {
                        Logger.error("ivCalculator", e);
                    }
                    setPanelVisible(false);
                }
            });
        }

        // The cast tile and the cast button share openCastSettings, which closes the panel itself.
        if (castItem != null) {
            castItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCastSettings();
                }
            });
        }

        if (darkModeItem != null) {
            // A long press opens the dark mode settings screen, while a tap flips the preference
            // directly.
            darkModeItem.setOnClickListener(this::toggleDarkMode);

            darkModeItem.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(getContext(), SettingsDarkMode.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    setPanelVisible(false);
                    return false;
                }
            });
        }

        if (homeActionItem != null) {
            // This item hands its tap to the Home screen's action view. See onHomeActionClick.
            homeActionItem.setOnClickListener(this::onHomeActionClick);
        }

        // Delegates to the public onMobileDataClick so other callers can trigger the same toggle.
        if (mobileDataItem != null) {
            mobileDataItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMobileDataClick();
                }
            });
        }

        if (gpsItem != null) {
            gpsItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                    setPanelVisible(false);
                }
            });
        }

        // Changing the brightness mode needs write-settings permission from Android 6. Without it,
        // a permission dialog is requested through the overlay service and the panel closes; the
        // tap is not retried.
        if (autoBrightnessItem != null) {
            autoBrightnessItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getContext())) {
                            showPermissionDialog("Auto Brightness Settings");
                            setPanelVisible(false);
                            return;
                        }

                        // Flips the mode, reading a missing setting as automatic. With the value 1
                        // (automatic) the write stores 0 (manual), and the reverse.
                        Settings.System.putInt(
                            getContext().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                                ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                                : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                        );

                        // The icon is chosen from a fresh read, so it shows the value actually
                        // stored rather than the one that was requested.
                        if (Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                            if (autoBrightnessItem != null) {
                                autoBrightnessItem.setImageResource(R.drawable.cc_brightness_auto_1);
                            }
                        } else {
                            if (autoBrightnessItem != null) {
                                autoBrightnessItem.setImageResource(R.drawable.cc_brightness_auto_0);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("ivBrightness", e);
                    }
                }
            });
        }

        if (autoBrightnessItem != null) {
            autoBrightnessItem.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                    setPanelVisible(false);
                    return false;
                }
            });
        }

        // On a device without any camera the handler returns before closing the panel. From
        // Android 6 a missing CAMERA permission is requested through the Home activity with
        // request code 1255 instead of opening the camera.
        if (cameraItem != null) {
            cameraItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
                            return;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                if (Home.instance == null) {
                                    setPanelVisible(false);
                                    return;
                                }

                                ActivityCompat.requestPermissions(Home.instance, new String[]{Manifest.permission.CAMERA}, 1255);
                                setPanelVisible(false);
                                return;
                            }
                        }

                        // Started without a resolve check; if no camera app handles the intent,
                        // the exception is logged and the panel still closes.
                        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        Logger.error("ivCamera", e);
                    }
                    setPanelVisible(false);
                }
            });
        }

        if (alarmItem != null) {
            alarmItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                    setPanelVisible(false);
                }
            });
        }

        // Builds an insert-event intent and looks up which apps can handle it. If the first match
        // is an app known to AppDatabase, that app is launched through AppLauncher rather than
        // opening the new-event screen; otherwise the edit intent itself is started when something
        // resolves it. With no match at all nothing opens, and the panel still closes.
        if (calendarItem != null) {
            calendarItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setDataAndType(CalendarContract.Events.CONTENT_URI, "vnd.android.cursor.item/event");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    List<ResolveInfo> resInfoList = getContext()
                        .getPackageManager()
                        .queryIntentActivities(intent, 0);
                    if (resInfoList.size() > 0) {
                        String packageName = resInfoList.get(0).activityInfo.packageName;
                        App app = AppDatabase.getInstance(getContext()).findApp(packageName);
                        if (app != null) {
                            AppLauncher.launchApp(getContext(), app);
                        } else {
                            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                getContext().startActivity(intent);
                            }
                        }
                    } else {
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            getContext().startActivity(intent);
                        }
                    }
                    setPanelVisible(false);
                }
            });
        }

        if (powerUsageItem != null) {
            powerUsageItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                    setPanelVisible(false);
                }
            });
        }

        // A long press opens the recorder start screen rather than starting a capture directly.
        if (recorderItem != null) {
            recorderItem.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(getContext(), StartRecordActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    setPanelVisible(false);
                    return false;
                }
            });
        }

        if (recorderItem != null) {
            recorderItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ignore taps that follow the previous one within 1.2 s
                    if (System.currentTimeMillis() - lastRecordClick < 1200) return;
                    lastRecordClick = System.currentTimeMillis();
                    // Taps are ignored unless the panel is fully opaque, so a tap during a slide
                    // or fade does nothing. The debounce time above is already updated at this
                    // point, so such a tap still blocks the next 1.2 s.
                    if (ControlCenterView.this.getAlpha() != 1f) return;
                    // State 2 leads to stopping the recorder and closing the panel; state 0 leads
                    // to a start request; any other state value leaves the tap without effect.
                    if (RecordHelper.state == 2) {
                        recorderItem.setBackgroundResource(R.drawable.icon_cc_normal_0);
                        recorderItem.invalidate();
                        RecordHelper.stop(getContext(), false);
                        setPanelVisible(false);
                    } else if (RecordHelper.state == 0) {

                        // When access is granted and the Home activity exists and is not paused,
                        // recording starts at once with the tile passed to RecordHelper. In every
                        // other case ScreenRecorderActivity opens with type 1 and the panel
                        // closes.
                        RecordHelper.requestStart(getContext(), 1, new RecordCallback() {
                            @Override
                            public void onResult(boolean isAllowed) {
                                if (isAllowed && Home.instance != null && !Home.instance.isPaused) {
                                    RecordHelper.start(getContext(), recorderItem);
                                    recorderItem.invalidate();


                                    // The recording hint is shown only while hasFewPromptOne
                                    // holds, and each showing increments the counter, so the hint
                                    // stops after a number of starts decided by AppPreferences.
                                    if (AppPreferences.getInstance().hasFewPromptOne()) {
                                        showMessage(getContext().getString(R.string.control_center_record_info));
                                        AppPreferences.getInstance().incrementPromptOne();
                                    }

                                    return;
                                }

                                Intent intent = new Intent(getContext(), ScreenRecorderActivity.class);

                                intent.putExtra("type", 1);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                                setPanelVisible(false);
                            }
                        });


                    }
                }
            });
        }

        binding.ringerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRinger();
            }
        });

        binding.rotationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRotation();
            }
        });

        binding.castButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCastSettings();
            }
        });

        // Tries the active media session first and falls back to raw media keys through
        // AudioManager when the session, its playback state or the service is missing, since any
        // of these raises an exception.
        binding.playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The volume bar is refreshed a second later because play or pause changes
                // isMusicActive, which decides whether updateVolumeBar shows the music stream or
                // the ring stream.
                postDelayed(this::refreshVolume, 1000);

                try {
                    MediaController controller = NotificationServiceCustom.myService.getMediaController();
                    // After the transport command, a matching media button event is sent 400 ms
                    // later through the main-thread handler as a second attempt. refreshMediaInfo
                    // clears every handler message, so a refresh within those 400 ms drops the
                    // follow-up.
                    if (controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                        controller.getTransportControls().pause();
                        handler.postDelayed(() -> pauseMedia(controller), 400);
                    } else {
                        controller.getTransportControls().play();
                        handler.postDelayed(() -> playMedia(controller), 400);
                    }
                } catch (Exception e) {
                    try {
                        AudioManager audioManager = (AudioManager) getContext().getSystemService(Service.AUDIO_SERVICE);
                        if (audioManager == null) return;
                        // The fallback swaps the play icon immediately, because no session is
                        // available to report the new state later.
                        if (audioManager.isMusicActive()) {
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
                            binding.playButton.setImageResource(R.drawable.cc_mp_play_selector);
                        } else {
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
                            binding.playButton.setImageResource(R.drawable.cc_mp_pause_selector);
                        }
                    } catch (Exception ex) {
                        Logger.error("ivPlay", ex);
                    }
                }
            }

            private void refreshVolume() {
                updateVolumeBar();
            }

            private void playMedia(MediaController controller) {
                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
            }

            private void pauseMedia(MediaController controller) {
                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
            }
        });

        // Same two-step approach as the play button: a transport command, then a media button
        // event 400 ms later, with an AudioManager media key as the fallback when no session is
        // available.
        binding.previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                postDelayed(this::refreshVolume, 1000);
                // The skip runs on a worker; the follow-up goes through the main-looper handler,
                // so it is also dropped by refreshMediaInfo.
                TaskRunner.execute(this::skipPrevious);
            }

            private void refreshVolume() {
                updateVolumeBar();
            }

            private void skipPrevious() {
                try {
                    MediaController mediaController = NotificationServiceCustom.myService.getMediaController();
                    mediaController.getTransportControls().skipToPrevious();
                    handler.postDelayed(this::dispatchSkipPrevious, 400);
                } catch (Exception e) {
                    AudioManager mgr = (AudioManager) getContext().getSystemService(Service.AUDIO_SERVICE);
                    if (mgr != null) {
                        mgr.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                    }
                }
            }

            private void dispatchSkipPrevious() {
                try {
                    NotificationServiceCustom.myService.getMediaController()
                        .dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                } catch (Exception ignored) {
                }
            }
        });

        // The next button's handling is provided by NextClickListener, which receives this view.
        binding.nextButton.setOnClickListener(new NextClickListener(this));

        // Maps a vertical drag inside the brightness panel to the system brightness. Without
        // write-settings permission from Android 6, ACTION_DOWN requests the permission dialog and
        // returns false instead of claiming the gesture.
        binding.brightnessPanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getContext())) {
                                showPermissionDialog("Brightness Settings");
                                return false;
                            }
                        } catch (Exception e) {
                            Logger.error("settings system", e);
                        }
                        break;
                    // Level height is the distance from the finger to the panel's bottom, clamped
                    // to the panel. With a 300 px panel and the finger at y = 100, the level
                    // becomes 200 px, which is above one third and at most two thirds, so the
                    // middle icon is shown.
                    case MotionEvent.ACTION_MOVE:
                        float event_y = event.getY();
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.brightnessLevel.getLayoutParams();
                        event_y = Math.max(0, event_y);
                        event_y = Math.min(event_y, binding.brightnessPanel.getHeight());

                        params.height = binding.brightnessPanel.getHeight() - (int) event_y;
                        binding.brightnessLevel.setLayoutParams(params);


                        if (params.height <= binding.brightnessPanel.getHeight() / 3f) {
                            binding.brightnessIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_brightness_0));
                        } else if (params.height <= binding.brightnessPanel.getHeight() * 2f / 3) {
                            binding.brightnessIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_brightness_1));
                        } else {
                            binding.brightnessIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_brightness_2));
                        }

                        // The height is read on the UI thread and passed along, so the worker only
                        // does arithmetic and the settings write.
                        int height = binding.brightnessPanel.getHeight();
                        TaskRunner.execute(() -> setScreenBrightness(params, height));
                        break;
                }
                // Every event is claimed, apart from the early permission return, so the panel
                // keeps receiving the moves of this drag.
                return true;
            }

            // Scales the level height to the 0 to 255 brightness range: 200 of 300 px gives
            // (int)(200 * 255 / 300f) = 170. A zero-height panel makes the division 0/0, whose NaN
            // the int cast turns into 0.
            private void setScreenBrightness(FrameLayout.LayoutParams params, int height) {
                int value = (int) (params.height * 255f / height);
                Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
            }
        });

        binding.volumePanel
            .setOnTouchListener(
                new OnTouchListener() {
                    // Y position at ACTION_DOWN, used to tell a drag from a press-and-hold.
                    private float startY;
                    // Becomes true once the finger has moved 36 px from startY; until then moves
                    // do not change the volume.
                    private boolean isDragging = false;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                isDragging = false;
                                startY = event.getY();
                                binding.volumePanel.removeCallbacks(volumeHoldRunnable);
                                // Schedules the system volume panel for a hold of twice the
                                // long-press timeout; a drag, lift or cancel removes it before it
                                // runs.
                                binding.volumePanel.postDelayed(volumeHoldRunnable, ViewConfiguration.getLongPressTimeout() * 2);

                                // The swipe hint is shown only while hasFewPromptTwo holds,
                                // incrementing its counter each time.
                                if (AppPreferences.getInstance().hasFewPromptTwo()) {
                                    showMessage(getContext().getString(R.string.control_center_swipe_info));
                                    AppPreferences.getInstance().incrementPromptTwo();
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float currentY = event.getY();
                                // The 36 px threshold separates an intended drag from finger
                                // jitter; crossing it also cancels the pending hold action.
                                if (Math.abs(currentY - startY) >= 36f) {
                                    binding.volumePanel.removeCallbacks(volumeHoldRunnable);
                                    isDragging = true;
                                }

                                // Returning false while not dragging leaves small moves unclaimed
                                // and keeps the volume unchanged.
                                if (!isDragging) return false;

                                float event_y = event.getY();
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.volumeLevel.getLayoutParams();
                                event_y = Math.max(0, event_y);
                                event_y = Math.min(event_y, binding.volumePanel.getHeight());

                                params.height = binding.volumePanel.getHeight() - (int) event_y;
                                binding.volumeLevel.setLayoutParams(params);

                                // A height of 0 gets the muted icon; otherwise the same one-third
                                // and two-thirds thresholds as the brightness slider pick among
                                // three volume icons.
                                if (params.height == 0) {
                                    binding.volumeIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_volume_0));
                                } else if (params.height <= binding.volumePanel.getHeight() / 3f) {
                                    binding.volumeIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_volume_1));
                                } else if (params.height <= binding.volumePanel.getHeight() * 2f / 3) {
                                    binding.volumeIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_volume_2));
                                } else {
                                    binding.volumeIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_volume_3));
                                }

                                int height = binding.volumePanel.getHeight();
                                TaskRunner.execute(() -> applyVolume(params, height));
                                break;
                            // Lift or cancel ends the drag and cancels the hold action, so
                            // releasing early never opens the system volume panel.
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                isDragging = false;
                                binding.volumePanel.removeCallbacks(volumeHoldRunnable);
                                break;
                        }
                        return true;
                    }

                    // Writes the music stream while music is playing and the ring stream
                    // otherwise, scaled to that stream's maximum. With a maximum of 15 and a level
                    // of 200 of 300 px, the index is (int)(15 * 200 / 300f) = 10. Flags 0 means no
                    // system volume UI is shown. Failures are ignored.
                    private void applyVolume(FrameLayout.LayoutParams params, int height) {
                        try {
                            AudioManager audioManager = (AudioManager) getContext().getSystemService(Service.AUDIO_SERVICE);
                            if (audioManager == null) return;

                            if (audioManager.isMusicActive()) {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * params.height / (float) height), 0);
                            } else {
                                audioManager.setStreamVolume(AudioManager.STREAM_RING,
                                    (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) * params.height / (float) height), 0);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            );
    }

    /**
     * Main-looper handler used for the delayed media-button follow-ups; refreshMediaInfo removes
     * all of its pending messages.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    // a long press on the volume slider opens the system volume panel
    private Runnable volumeHoldRunnable = new Runnable() {
        @Override
        public void run() {
            // Closing is posted so it runs after the current callback. From Android 10 the system
            // volume panel opens; older versions get a not-supported toast instead.
            post(this::hidePanel);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent panelIntent = new Intent(Settings.Panel.ACTION_VOLUME);
                panelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(panelIntent);
            } else {
                post(this::showUnsupported);
            }
        }

        private void hidePanel() {
            setPanelVisible(false);
        }

        private void showUnsupported() {
            Toast.makeText(getContext(), R.string.not_support_device_msg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds the view tree once. On tablets the content width is taken from a fixed dimension. The
     * window is a full-screen translucent overlay: TYPE_APPLICATION_OVERLAY from Android 8, which
     * needs draw-over-apps permission, and TYPE_PHONE before that. The parameters are stored with
     * setLayoutParams so reinstallWindow can hand them to WindowManager.addView later.
     */
    private void setupView() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // The inflater comes from the system service rather than a parent, and the root is then
        // added to this FrameLayout to fill it.
        binding = ControlCenterBinding.inflate(
            (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE)
        );
        addView(binding.getRoot(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (getResources().getBoolean(R.bool.isTabletDevice)) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.content
                .getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.cc_width_tablet);
        }

        setupHook();

        WindowManager.LayoutParams params;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
            );
        } else {
            params = new WindowManager.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
            );
        }

        // From Android 9 the window may extend into display cutouts on the short edges, so the
        // panel background reaches the very top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        setLayoutParams(params);
        // Each system UI visibility change posts refreshHome, as onWindowFocusChanged does.
        setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                onSystemUiChanged();
            }
        });
        refreshMediaInfo();

        scheduleTextColorUpdate();


        // Theme backgrounds are applied once here with a false second argument; refreshStates
        // applies them again through the one-argument form.
        binding.networkPanel.setBg(IconPackManager.get().themeConfig.cc.getBackground_network(), false);
        binding.mediaPanel.setBg(IconPackManager.get().themeConfig.cc.getBackground_mp(), false);
        binding.togglesPanel.setBg(IconPackManager.get().themeConfig.cc.getBackground_21(), false);
        binding.brightnessPanel.setBg(IconPackManager.get().themeConfig.cc.getBackground_brightness(), false);
        binding.volumePanel.setBg(IconPackManager.get().themeConfig.cc.getBackground_volume(), false);

        // Posted so mediaPanel has been laid out and reports its real height when updateBarHeight
        // copies it.
        binding.mediaPanel.post(this::updateBarHeight);

        // The remaining styling applies only when a custom icon pack is active; the default pack
        // keeps the layout's own look.
        if (IconPackManager.get().customIconPack()) {
            // Cards keep their rounded corners only when the theme corner equals the r5 dimension;
            // any other value sets the card radius to 0.
            if (IconPackManager.get().themeConfig.cc.getBackground_brightness().getBackground_corner() != getResources().getDimension(R.dimen.r5)) {
                binding.brightnessCard.setRadius(0);
            }
            if (IconPackManager.get().themeConfig.cc.getBackground_volume().getBackground_corner() != getResources().getDimension(R.dimen.r5)) {
                binding.volumeCard.setRadius(0);
            }

            // Moves the network top decoration in z-order relative to content. With children [A,
            // content, B] and content at index 1, under inserts at index 0, drawing before and so
            // beneath content; otherwise it goes to index 2, drawing above content.
            if (IconPackManager.get().themeConfig.cc.top_network != null) {
                binding.container.removeView(binding.networkTop);
                int idx = binding.container.indexOfChild(binding.content);
                if (IconPackManager.get().themeConfig.cc.top_network.under)
                    binding.container.addView(binding.networkTop, idx - 1);
                else binding.container.addView(binding.networkTop, idx + 1);

                binding.networkTop.setImageDrawable(IconPackManager.get().themeConfig.cc.top_network.getDrawable());
                // The theme margin is applied to the bottom, which moves the decoration relative
                // to its anchor in the ConstraintLayout.
                ViewGroup.MarginLayoutParams p = (ConstraintLayout.LayoutParams) binding.networkTop.getLayoutParams();
                p.bottomMargin = IconPackManager.get().themeConfig.cc.top_network.getMargin();
                binding.networkTop.setLayoutParams(p);
            }

            // Same z-order placement and margin handling as the network decoration, for the media
            // top decoration.
            if (IconPackManager.get().themeConfig.cc.top_mp != null) {
                binding.container.removeView(binding.mediaTop);

                int idx = binding.container.indexOfChild(binding.content);
                if (IconPackManager.get().themeConfig.cc.top_mp.under)
                    binding.container.addView(binding.mediaTop, idx - 1);
                else binding.container.addView(binding.mediaTop, idx + 1);

                binding.mediaTop.setImageDrawable(IconPackManager.get().themeConfig.cc.top_mp.getDrawable());
                ViewGroup.MarginLayoutParams p = (ConstraintLayout.LayoutParams) binding.mediaTop.getLayoutParams();
                p.bottomMargin = IconPackManager.get().themeConfig.cc.top_mp.getMargin();
                binding.mediaTop.setLayoutParams(p);
            }

            // With icon_style 0 all status, network and media icons and texts are tinted with the
            // theme colour; other styles use the theme's own battery frame image instead.
            if (IconPackManager.get().themeConfig.cc.icon_style == 0) {
                binding.batteryFrame.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
                binding.labelText.setTextColor(IconPackManager.get().themeConfig.cc.getIcon_color());
                binding.airplaneButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
                binding.mobileDataButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
                binding.wifiButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
                binding.bluetoothButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
                binding.castIcon.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());

                binding.mediaTitle.setTextColor(IconPackManager.get().themeConfig.cc.getIcon_color());
                binding.mediaArtist.setTextColor(IconPackManager.get().themeConfig.cc.getIcon_color());
                binding.playButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
                binding.previousButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
                binding.nextButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
            } else {
                binding.batteryFrame.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_battery_1));
            }

            // Title and artist colours override the tint only when the theme defines them as
            // non-empty strings.
            if (!TextUtils.isEmpty(IconPackManager.get().themeConfig.cc.mp_title_color)) {
                binding.mediaTitle.setTextColor(IconPackManager.get().themeConfig.cc.getMpTitle_color());
            }
            if (!TextUtils.isEmpty(IconPackManager.get().themeConfig.cc.mp_artist_color)) {
                binding.mediaArtist.setTextColor(IconPackManager.get().themeConfig.cc.getMpArtist_color());
            }

            binding.mediaTitle.applyTypeface(IconPackManager.get().themeConfig.cc.mp_title_typeface, IconPackManager.get().themeConfig.cc.mp_title_typeface_ext);
            binding.mediaArtist.applyTypeface(IconPackManager.get().themeConfig.cc.mp_artist_typeface, IconPackManager.get().themeConfig.cc.mp_artist_typeface_ext);

            // The brightness and volume icons have their own style flag, so they can be tinted
            // independently of the other icons.
            if (IconPackManager.get().themeConfig.cc.icon_style_12 == 0) {
                binding.brightnessIcon.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color_12());
                binding.volumeIcon.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color_12());
            }
        }
    }

    /**
     * Public entry point that puts the view into its window and then binds it. Removing first lets
     * repeated calls re-add the view; the removal fails harmlessly when the view is not attached
     * yet. Failures while adding are ignored too.
     */
    public void reinstallWindow() {
        try {
            windowManager.removeView(this);
        } catch (Exception ignored) {
        }
        // INVISIBLE does not trigger refreshStates in the setVisibility override, and the view is
        // not drawn until initViews has parked it.
        setVisibility(View.INVISIBLE);
        try {
            windowManager.addView(this, getLayoutParams());
        } catch (Exception ignored) {
        }

        // Posted so initViews runs after the window is laid out, when measured heights are
        // available.
        post(() -> initViews());
    }

    private void setupHook() {
    }

    /**
     * Tries two system settings actions in turn. Both starts are attempted, so when both resolve
     * two screens open and the second lands on top. A failure of the first is ignored; a failure
     * of the second is logged.
     */
    private void onCastNo(AlertDialog dialog, View v) {
        dialog.dismiss();

        try {
            Intent intent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception ignored) {
        }
        try {
            Intent intent = new Intent("android.settings.CAST_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.error("ivCast 1", e);
        }
    }

    /**
     * Same as onCastNo, except that clearFirstRun() is called first.
     */
    private void onCastYes(AlertDialog dialog, View v) {
        dialog.dismiss();
        AppPreferences.getInstance().clearFirstRun();
        try {
            Intent intent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception ignored) {
        }
        try {
            Intent intent = new Intent("android.settings.CAST_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.error("ivCast 1", e);
        }
    }

    /**
     * Method-reference target so the cast icon shares openCastSettings with the cast tile and cast
     * button.
     */
    private void onCastIconClick(View v) {
        openCastSettings();
    }

    /**
     * Handles drags on the panel itself, that is, touches no child consumed. Content and top
     * decorations follow the raw finger offset; dragging up 200 px gives a move of -200. Items are
     * shown at offsets of 0 or more and hidden once the offset reaches fadeDistance minus
     * panelHeight. Every event is consumed.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float move = event.getRawY() - dragStartY;
                binding.content.setTranslationY(move);
                binding.networkTop.setTranslationY(move);
                binding.mediaTop.setTranslationY(move);
                binding.footer.setTranslationY(move);

                // Between the two thresholds neither branch runs, so the items keep whatever state
                // the last crossing gave them.
                if (move >= 0) {
                    showItems();
                } else if (move <= ScreenDimens.fadeDistance - ScreenDimens.panelHeight) {
                    hideItems();
                }

                // Full opacity is kept while the panel is within fadeDistance of its open
                // position; fading happens only in the last stretch before it is fully hidden.
                if (move >= ScreenDimens.fadeDistance - ScreenDimens.panelHeight) {
                    setAlpha(1f);
                    return true;
                }

                if (move <= -ScreenDimens.panelHeight) {
                    setAlpha(0f);
                    return true;
                }

                // fade linearly between the hidden position and the fully shown one
                float alpha = 1 - (move + ScreenDimens.panelHeight - ScreenDimens.fadeDistance) / -ScreenDimens.fadeDistance;
                // With panelHeight 1000 and fadeDistance 200, move -900 gives alpha 1 - (-900 +
                // 1000 - 200) / -200 = 1 - 0.5 = 0.5; -800 gives 1 and -1000 gives 0.
                setAlpha(alpha);
                break;
            // Any release closes the panel, whatever direction the drag took.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPanelVisible(false);
                break;
        }
        return true;
    }

    /**
     * Always closes the panel first. While isFirstRun() holds and Home is active, a help dialog is
     * shown. Otherwise the system display settings open directly.
     */
    private void openCastSettings() {
        setPanelVisible(false);

        if (AppPreferences.getInstance().isFirstRun()) {
            // The dialog needs the Home activity as its context, since an AlertDialog must be
            // attached to an activity window. While isFirstRun holds but Home is missing or
            // paused, the code falls through to the direct settings launch.
            if (Home.instance != null && !Home.instance.isPaused) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(Home.instance);
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.dialog_cast, null);
                builder.setView(dialogLayout);
                final AlertDialog dialog = builder.create();
                dialog.show();

                TextViewExt tvTVHelp = dialogLayout.findViewById(R.id.tvTVHelp);
                TextViewExt tvChromecastHelp = dialogLayout.findViewById(R.id.tvChromecastHelp);

                // Each help text is wrapped in a link span over its whole length, and a click
                // listener opens the same address through DimenUtils.openUrl.
                SpannableString spString = new SpannableString(getContext().getString(R.string.add_accessibility_to_launcher_helper_android_tv));
                spString.setSpan(new URLSpan("https://support.google.com/androidtv/answer/9397760"), 0, spString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTVHelp.setText(spString);
                tvTVHelp.setOnClickListener(this::openTvHelp);

                SpannableString dString = new SpannableString(getContext().getString(R.string.add_accessibility_to_launcher_helper_chromecast));
                dString.setSpan(new URLSpan("https://support.google.com/chromecast/answer/6006232"), 0, dString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvChromecastHelp.setText(dString);
                tvChromecastHelp.setOnClickListener(this::openChromecastHelp);

                // Both buttons dismiss the dialog and open the display settings; only the yes
                // button also calls clearFirstRun.
                dialogLayout.findViewById(R.id.tvNo).setOnClickListener(l -> onCastNo(dialog, l));
                dialogLayout.findViewById(R.id.tvYes).setOnClickListener(l -> onCastYes(dialog, l));
                return;
            }
        }

        // Same two settings starts as in onCastNo, used when no dialog is shown.
        try {
            Intent intent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception ignored) {
        }
        try {
            Intent intent = new Intent("android.settings.CAST_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.error("ivCast 1", e);
        }
    }

    private void openTvHelp(View v) {
        DimenUtils.openUrl(getContext(), "https://support.google.com/androidtv/answer/9397760");
    }

    private void openChromecastHelp(View v) {
        DimenUtils.openUrl(getContext(), "https://support.google.com/chromecast/answer/6006232");
    }

    /**
     * From Android 7, switching to or from silent needs notification policy access. Without it, a
     * non-cancelable dialog from the Home activity offers to open that access screen, and the
     * panel closes; without Home the panel just closes. Otherwise the ringer flips: silent becomes
     * normal and any other mode, including vibrate, becomes silent.
     */
    private void toggleRinger() {
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
            if (Home.instance == null) {
                setPanelVisible(false);
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Home.instance);
            builder.setTitle(getContext().getString(R.string.do_not_disturb));
            builder.setMessage(getContext().getString(R.string.do_not_disturb_message));
            builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                }
            });
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
            setPanelVisible(false);
        } else {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) return;
            // Reading the mode back afterwards picks the icon from the stored result, not from the
            // requested value.
            audioManager.setRingerMode(
                audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                    ? AudioManager.RINGER_MODE_NORMAL
                    : AudioManager.RINGER_MODE_SILENT
            );
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                binding.ringerButton.setImageResource(R.drawable.cc_vibration_on);
                binding.ringerButton.setBackgroundResource(R.drawable.icon_cc_select_0);
            }
            else {
                binding.ringerButton.setImageResource(R.drawable.cc_vibration_off);
                binding.ringerButton.setBackgroundResource(R.drawable.icon_cc_normal_0);
            }
            // With no music playing the volume bar shows the ring stream, so a ringer change can
            // move it.
            updateVolumeBar();
        }
    }

    /**
     * Flips auto-rotation, reading a missing setting as 0. Needs write-settings permission from
     * Android 6; without it the permission dialog is requested and the panel closes. The
     * highlighted background marks the rotation-locked state, the reverse of the other toggles.
     */
    public void toggleRotation() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getContext())) {
                showPermissionDialog("Rotation Settings");
                setPanelVisible(false);
                return;
            }
        } catch (Exception e) {
            Logger.error("changeRotationSettings", e);
        }

        try {
            // 0 becomes 1 and anything else becomes 0; the read-back below then chooses the icon.
            Settings.System.putInt(
                getContext().getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION,
                Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0 ? 1 : 0
            );
            if (Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                binding.rotationButton.setImageResource(R.drawable.cc_orientation_on);
                binding.rotationButton.setBackgroundResource(R.drawable.icon_cc_normal_0);
            } else {
                binding.rotationButton.setImageResource(R.drawable.cc_orientation_off);
                binding.rotationButton.setBackgroundResource(R.drawable.icon_cc_select_0);
            }
        } catch (Exception e) {
            Logger.error("ivRotation", e);
        }
    }

    /**
     * Flips the stored preference and posts a DarkModeEvent on the default EventBus so subscribers
     * can react, then styles the tile from the new stored value and shows a message.
     */
    private void toggleDarkMode(View v) {
        AppPreferences.getInstance().setDarkMode(!AppPreferences.getInstance().isDarkMode());

        EventBus.getDefault().post(new DarkModeEvent("action_change_darkmode"));
        if (AppPreferences.getInstance().isDarkMode()) {
            darkModeItem.setImageResource(R.drawable.cc_night_mode_enable);
            darkModeItem.setBackgroundResource(R.drawable.icon_cc_select_0);
            showMessage(getResources().getString(R.string.msg_enable_darkmode));
        } else {
            darkModeItem.setImageResource(R.drawable.cc_night_mode_disable);
            darkModeItem.setBackgroundResource(R.drawable.icon_cc_normal_0);
            showMessage(getResources().getString(R.string.msg_disable_darkmode));
        }
    }

    /**
     * Closes the panel only when the Home action view reports that it handled the tap; otherwise a
     * hint is shown and the panel stays open. Without a Home instance or controller nothing
     * happens.
     */
    private void onHomeActionClick(View v) {
        if (Home.instance != null && Home.instance.homeController != null) {
            if (Home.instance.homeController.actionView.handleAction()) {
                setPanelVisible(false);
            } else {
                showMessage(getResources().getString(R.string.msg_toggle_hint_recorder));
            }
        }
    }

    /**
     * Copies the measured media panel height to its background layer so the two stay the same
     * size; it must run after layout, hence the post in setupView.
     */
    private void updateBarHeight() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.mediaBackground.getLayoutParams();
        params.height = binding.mediaPanel.getHeight();
        binding.mediaBackground.setLayoutParams(params);
    }

    /**
     * The text is replaced on every call, but the fade-in and its 3 s hide timer start only when
     * the message is fully hidden. A message arriving while another is still visible keeps the
     * earlier hide time.
     */
    private void showMessage(String mess) {
        binding.messageText.setText(mess);
        if (binding.messageText.getAlpha() == 0f)
            binding.messageText.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (binding == null) return;
                    binding.messageText.removeCallbacks(hideTextRunnable);
                    // The previous hide is removed first, so only one hide is pending at a time.
                    binding.messageText.postDelayed(hideTextRunnable, 3000);
                }
            }).start();
    }

    /**
     * Fades the message out; it is scheduled by showMessage three seconds after the fade-in ends.
     */
    private final Runnable hideTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (binding == null) return;
            binding.messageText.animate().alpha(0).setListener(null).start();
        }
    };

    /**
     * Refreshes the media block from the active session. All pending handler messages are cleared
     * first, including media-button follow-ups. With a session, prev/next are set to full opacity
     * at once and the posted playback update dims them again later when the state is not playing.
     * Without a session the placeholders are shown and the play icon follows
     * AudioManager.isMusicActive.
     */
    public void refreshMediaInfo() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        try {
            if (NotificationServiceCustom.myService != null && NotificationServiceCustom.myService.getMediaController() != null) {
                if (NotificationServiceCustom.myService.getMediaController().getPlaybackState() != null) {
                    postPlaybackState(
                        NotificationServiceCustom.myService.getMediaController().getPlaybackState().getState()
                    );
                }

                binding.previousButton.setAlpha(1f);
                binding.nextButton.setAlpha(1f);
                postMetadata(NotificationServiceCustom.myService.getMediaController().getMetadata());
                return;
            }
        } catch (Exception e) {
            // A failure while reading the session is only logged at debug level and falls through
            // to the placeholder path below.
            Logger.debug("update mediaController New" + e.getMessage());
        }

        try {
            binding.mediaTitle.setText(R.string.cc_mp_title);
            binding.mediaArtist.setText(R.string.cc_mp_artist);

            AudioManager mgr = (AudioManager) getContext().getSystemService(Service.AUDIO_SERVICE);
            if (mgr == null) return;
            if (mgr.isMusicActive()) {
                post(this::showPlayingIcon);
            } else {
                post(this::showPausedIcon);
            }
        } catch (Exception e) {
            Logger.error("update mp controller", e);
        }
    }

    /**
     * Posted so the text views change on the UI thread, whatever thread refreshMediaInfo runs on.
     */
    private void postMetadata(MediaMetadata mediaMetadata) {
        post(() -> updateMetadata(mediaMetadata));
    }

    private void postPlaybackState(int state) {
        post(() -> updatePlaybackState(state));
    }

    /**
     * Title falls back from TITLE to DISPLAY_TITLE and then to "N/A"; artist falls back from
     * ARTIST to ALBUM_ARTIST and then to an empty string. Null metadata restores the placeholder
     * strings.
     */
    private void updateMetadata(MediaMetadata mediaMetadata) {
        try {
            if (mediaMetadata == null) {
                binding.mediaTitle.setText(R.string.cc_mp_title);
                binding.mediaArtist.setText(R.string.cc_mp_artist);
                return;
            }
            String title = mediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            if (TextUtils.isEmpty(title))
                title = mediaMetadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE);

            if (!TextUtils.isEmpty(title)) binding.mediaTitle.setText(title);
            else binding.mediaTitle.setText("N/A");

            String artist = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            if (TextUtils.isEmpty(artist)) {
                artist = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
            }
            if (!TextUtils.isEmpty(artist)) {
                binding.mediaArtist.setText(artist);
            } else {
                binding.mediaArtist.setText("");
            }
        } catch (Exception e) {
            Logger.error("mpUpdateMediaData", e);
        }
    }

    private void updatePlaybackState(int state) {
        if (binding == null) return;
        // Only STATE_PLAYING counts as playing; buffering, paused or any other state shows the
        // play icon with dimmed prev/next.
        if (state == PlaybackState.STATE_PLAYING) {
            binding.playButton.setImageResource(R.drawable.cc_mp_pause_selector);
            binding.previousButton.setAlpha(1f);
            binding.nextButton.setAlpha(1f);
        } else {
            binding.playButton.setImageResource(R.drawable.cc_mp_play_selector);
            binding.previousButton.setAlpha(0.4f);
            binding.nextButton.setAlpha(0.4f);
        }
    }

    /**
     * Used when no session is available and AudioManager reports music playing; same look as
     * updatePlaybackState for STATE_PLAYING.
     */
    private void showPlayingIcon() {
        if (binding != null) {
            binding.playButton.setImageResource(R.drawable.cc_mp_pause_selector);
            binding.previousButton.setAlpha(1f);
            binding.nextButton.setAlpha(1f);
        }
    }

    private void showPausedIcon() {
        if (binding != null) {
            binding.playButton.setImageResource(R.drawable.cc_mp_play_selector);
            binding.previousButton.setAlpha(0.4f);
            binding.nextButton.setAlpha(0.4f);
        }
    }

    /**
     * Runs every time the panel becomes VISIBLE and rereads each system state so the buttons match
     * the device, since changes may have happened while the panel was hidden. Bluetooth is read on
     * a worker; the rest is read here on the calling thread.
     */
    private void refreshStates() {
        TaskRunner.execute(this::refreshBluetooth);

        TelephonyManager mTelephonyManager = (TelephonyManager) getContext()
            .getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            String networkOperatorName = mTelephonyManager.getNetworkOperatorName();
            // An empty operator name, as on a device with no SIM, hides the carrier text instead
            // of showing a blank label.
            if (TextUtils.isEmpty(networkOperatorName)) {
                binding.carrierText.setVisibility(GONE);
            } else {
                binding.carrierText.setVisibility(VISIBLE);
                binding.carrierText.setText(networkOperatorName);
            }
        }

        if (Settings.System.getInt(
            getContext().getContentResolver(),
            Settings.System.ACCELEROMETER_ROTATION, 0
        ) == 1) {
            binding.rotationButton.setImageResource(R.drawable.cc_orientation_on);
            binding.rotationButton.setBackgroundResource(R.drawable.icon_cc_normal_0);
        } else {
            binding.rotationButton.setImageResource(R.drawable.cc_orientation_off);
            binding.rotationButton.setBackgroundResource(R.drawable.icon_cc_select_0);
        }

        AudioManager mgr = (AudioManager) getContext().getSystemService(Service.AUDIO_SERVICE);
        if (mgr.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            binding.ringerButton.setImageResource(R.drawable.cc_vibration_on);
            binding.ringerButton.setBackgroundResource(R.drawable.icon_cc_select_0);
        } else {
            binding.ringerButton.setImageResource(R.drawable.cc_vibration_off);
            binding.ringerButton.setBackgroundResource(R.drawable.icon_cc_normal_0);
        }

        if (autoBrightnessItem != null) {
            if (Settings.System.getInt(
                getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
            ) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                autoBrightnessItem.setImageResource(R.drawable.cc_brightness_auto_1);
            } else {
                autoBrightnessItem.setImageResource(R.drawable.cc_brightness_auto_0);
            }
        }
        // An unreadable airplane setting defaults to 1, so it is shown as on.
        if (Settings.Global.getInt(
            getContext().getContentResolver(),
            Settings.Global.AIRPLANE_MODE_ON, 1
        ) == 1) {
            binding.airplaneButton.setBackgroundResource(R.drawable.icon_cc_select);
            binding.airplaneButton.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_airplane_on));
            if (IconPackManager.get().themeConfig.cc.icon_style == 0)
                binding.airplaneButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color_select());
        } else {
            binding.airplaneButton.setBackgroundResource(R.drawable.icon_cc_normal);
            binding.airplaneButton.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_airplane_off));
            if (IconPackManager.get().themeConfig.cc.icon_style == 0)
                binding.airplaneButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
        }

        if (Application.getInstance().isWifiEnabled()) {
            binding.wifiButton.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_wifi_on));
            binding.wifiButton.setBackgroundResource(R.drawable.icon_cc_select_wifi);
            if (IconPackManager.get().themeConfig.cc.icon_style == 0)
                binding.wifiButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color_select());
        } else {
            binding.wifiButton.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_wifi_off));
            binding.wifiButton.setBackgroundResource(R.drawable.icon_cc_normal);
            if (IconPackManager.get().themeConfig.cc.icon_style == 0)
                binding.wifiButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
        }

        // The top-row button uses the flag kept by Application, while the tile below queries
        // MobileDataToggle asynchronously.
        if (Application.getInstance().isMobileDataEnabled()) {
            binding.mobileDataButton.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_mobile_data_on));
            binding.mobileDataButton.setBackgroundResource(R.drawable.icon_cc_select_1_0);
            if (IconPackManager.get().themeConfig.cc.icon_style == 0)
                binding.mobileDataButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color_select());
        } else {
            binding.mobileDataButton.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_mobile_data_off));
            binding.mobileDataButton.setBackgroundResource(R.drawable.icon_cc_normal);
            if (IconPackManager.get().themeConfig.cc.icon_style == 0)
                binding.mobileDataButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
        }

        LocationManager locationManager = (LocationManager) getContext()
            .getSystemService(Context.LOCATION_SERVICE);

        // Starts false so a failing provider query leaves the location tile showing the off icon.
        boolean gpsEnabled = false;

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Logger.debug("gps_enabled: " + ex.getMessage());
        }

        if (gpsItem != null) {
            if (gpsEnabled) {
                gpsItem.setImageResource(R.drawable.cc_location_on);
            } else {
                gpsItem.setImageResource(R.drawable.cc_location_off);
            }
        }

        if (mobileDataItem != null) {
            // The result is applied through post so the icon changes on the UI thread whichever
            // thread the callback uses. Enabled maps to the cc_rignoff image with the highlight,
            // the same mapping as in onMobileDataClick.
            MobileDataToggle.checkEnabled(getContext(), new PermissionCallback() {
                @Override
                public void onResult(boolean enabled) {
                    post(()->updateMobileDataIcon(enabled));
                }

                private void updateMobileDataIcon(boolean isEnable) {
                    if (isEnable) {
                        mobileDataItem.setImageResource(R.drawable.cc_rignoff);
                        mobileDataItem.setBackgroundResource(R.drawable.icon_cc_select_0);
                    } else {
                        mobileDataItem.setImageResource(R.drawable.cc_rignon);
                        mobileDataItem.setBackgroundResource(R.drawable.icon_cc_normal_0);
                    }
                }
            });
        }

        // Backgrounds are reapplied on each showing so a theme change since the last opening takes
        // effect.
        binding.networkPanel.setBg(IconPackManager.get().themeConfig.cc.getBackground_network());
        binding.mediaPanel.setBg(IconPackManager.get().themeConfig.cc.getBackground_mp());
        binding.togglesPanel.setBg(IconPackManager.get().themeConfig.cc.getBackground_21());
        binding.brightnessPanel.setBg(IconPackManager.get().themeConfig.cc.getBackground_brightness());
        binding.brightnessLevel.setBg(IconPackManager.get().themeConfig.cc.getBackground_brightness_select());
        binding.volumePanel.setBg(IconPackManager.get().themeConfig.cc.getBackground_volume());
        binding.volumeLevel.setBg(IconPackManager.get().themeConfig.cc.getBackground_volume_select());

        // Delayed 100 ms so the panels have a measured height; with height 0 both bars would be
        // computed as empty.
        postDelayed(ControlCenterView.this::updateBrightnessVolume, 100);
        // State 2 is the same value that makes the recorder tap stop; it gets the highlighted
        // background here.
        if (recorderItem != null) {
            if (RecordHelper.state == 2) {
                recorderItem.setBackgroundResource(R.drawable.icon_cc_select_0);
                recorderItem.postInvalidate();
            } else {
                recorderItem.setBackgroundResource(R.drawable.icon_cc_normal_0);
                recorderItem.postInvalidate();
            }
        }

        if (darkModeItem != null) {
            if (AppPreferences.getInstance().isDarkMode()) {
                darkModeItem.setImageResource(R.drawable.cc_night_mode_enable);
                darkModeItem.setBackgroundResource(R.drawable.icon_cc_select_0);
            } else {
                darkModeItem.setImageResource(R.drawable.cc_night_mode_disable);
                darkModeItem.setBackgroundResource(R.drawable.icon_cc_normal_0);
            }
        }
    }

    /**
     * Leaving the window also runs detachWindow, which removes the view from the WindowManager and
     * clears the cached manager.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachWindow();
    }

    /**
     * Public teardown. Fetches the manager again if it was cleared, removes this view and nulls
     * the manager only after a successful removal; any failure is ignored and leaves the manager
     * in place.
     */
    public void detachWindow() {
        try {
            if (windowManager == null) windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(this);
            windowManager = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Lets another component drive the panel during a gesture. y is measured from the hidden
     * position: y = 0 keeps the content at -panelHeight, y = panelHeight brings it to 0, where the
     * items are shown. Opacity is whatever the caller passes.
     */
    public void setSlideOffset(float alpha, float y) {
        setAlpha(alpha);
        binding.content.setTranslationY(-ScreenDimens.panelHeight + y);
        binding.networkTop.setTranslationY(-ScreenDimens.panelHeight + y);
        binding.mediaTop.setTranslationY(-ScreenDimens.panelHeight + y);
        binding.footer.setTranslationY(-ScreenDimens.panelHeight + y);

        // Same show and hide thresholds as in onTouchEvent, using the content's resulting
        // translation.
        if (binding.content.getTranslationY() >= 0) {
            showItems();
        } else if (binding.content.getTranslationY() <= ScreenDimens.fadeDistance - ScreenDimens.panelHeight) {
            hideItems();
        }
    }

    /**
     * Animates the panel fully open or closed. The open branch never changes visibility, so the
     * view must already be VISIBLE, which also triggers refreshStates, for the opening to be seen.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            // Opening is skipped entirely unless isControlCenterEnabled() holds.
            if (!AppPreferences.getInstance().isControlCenterEnabled()) return;
            showItems();
            // The zero start delay resets the 120 ms delay a previous close left on this animator.
            // Setting a listener also replaces the closing one, so its GONE step is not carried
            // into this fade.
            animate().alpha(1f).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {}
            }).start();

            binding.content.animate().translationY(0).setListener(null).start();
            binding.networkTop.animate().translationY(0).setListener(null).start();
            binding.mediaTop.animate().translationY(0).setListener(null).start();
            binding.footer.animate().translationY(0).setListener(null).start();
        } else {
            // A panel that is already GONE is left alone, so closing twice does not restart the
            // animation or notify Home again.
            if (getVisibility() == GONE) return;
            hideItems();
            // The fade waits 120 ms so the items start shrinking before the whole panel fades;
            // when it ends the view becomes GONE and Home is told the panel is hidden.
            animate().alpha(0f).setStartDelay(120).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                    if (Home.instance != null) Home.instance.onControlCenterHidden();
                }
            }).start();
            binding.content.animate().translationY(-ScreenDimens.panelHeight).setListener(null).start();
            binding.networkTop.animate().translationY(-ScreenDimens.panelHeight).setListener(null).start();
            binding.mediaTop.animate().translationY(-ScreenDimens.panelHeight).setListener(null).start();
            binding.footer.animate().translationY(-ScreenDimens.panelHeight).setListener(null).start();
        }
    }

    /**
     * Posts the update to the UI thread. The argument order differs between the two methods: trim
     * and tik swap places, and rec becomes show.
     */
    public void updateTileAsync(int viewMode, String trim, int tik, boolean rec) {
        post(() -> updateTile(viewMode, tik, trim, rec));
    }

    /**
     * viewMode 0 shows an icon chosen by tik from two sets depending on wallpaper darkness; a tik
     * outside 0 to 3 leaves the previous image. viewMode 1 shows trim as text, or hides it when
     * empty. Any other mode hides both. Failures, including a null trim, are logged.
     */
    private void updateTile(int viewMode, int tik, String trim, boolean show) {
        try {
            if (viewMode == 0) {
                binding.statusIcon.setVisibility(VISIBLE);
                binding.statusText.setVisibility(GONE);
                if (AppPreferences.getInstance().isWallpaperDark()) {
                    switch (tik) {
                        case 0:
                            binding.statusIcon.setImageResource(R.drawable.i13);
                            break;
                        case 1:
                            binding.statusIcon.setImageResource(R.drawable.i14);
                            break;
                        case 2:
                            binding.statusIcon.setImageResource(R.drawable.i15);
                            break;
                        case 3:
                            binding.statusIcon.setImageResource(R.drawable.i16);
                            break;
                    }
                } else {
                    switch (tik) {
                        case 0:
                            binding.statusIcon.setImageResource(R.drawable.i9);
                            break;
                        case 1:
                            binding.statusIcon.setImageResource(R.drawable.i10);
                            break;
                        case 2:
                            binding.statusIcon.setImageResource(R.drawable.i11);
                            break;
                        case 3:
                            binding.statusIcon.setImageResource(R.drawable.i12);
                            break;
                    }
                }
            } else if (viewMode == 1) {
                binding.statusIcon.setVisibility(GONE);
                if (!trim.equals("")) {
                    binding.statusText.setVisibility(VISIBLE);
                    binding.statusText.setText(trim);
                } else {
                    binding.statusText.setVisibility(GONE);
                }
            } else {
                binding.statusIcon.setVisibility(GONE);
                binding.statusText.setVisibility(GONE);
            }

            // While show holds, the recording indicator replaces the signal icon; otherwise the
            // signal icon returns.
            if (show) {
                if (AppPreferences.getInstance().isWallpaperDark()) {
                    binding.recordingIcon.setImageResource(R.drawable.ic_recording_dark);
                } else {
                    binding.recordingIcon.setImageResource(R.drawable.ic_recording_light);
                }
                binding.recordingIcon.setVisibility(VISIBLE);
                binding.signalIcon.setVisibility(GONE);
            } else {
                binding.recordingIcon.setVisibility(GONE);
                binding.signalIcon.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            Logger.error("tik tak CC", e);
        }
    }

    /**
     * Public hook that posts the signal refresh, so callers on any thread update the icon on the
     * UI thread.
     */
    public void scheduleSignalUpdate() {
        post(this::updateSignalIcon);
    }

    /**
     * Picks one of five icons for signal levels 0 to 4 from a dark or a light set; any other level
     * uses the level-0 icon.
     */
    private void updateSignalIcon() {
        try {
            if (AppPreferences.getInstance().isWallpaperDark()) {
                switch (Application.getInstance().signalLevel) {
                    case 0:
                        binding.signalIcon.setImageResource(R.drawable.g_s18);
                        break;
                    case 1:
                        binding.signalIcon.setImageResource(R.drawable.g_s19);
                        break;
                    case 2:
                        binding.signalIcon.setImageResource(R.drawable.g_s20);
                        break;
                    case 3:
                        binding.signalIcon.setImageResource(R.drawable.g_s21);
                        break;
                    case 4:
                        binding.signalIcon.setImageResource(R.drawable.g_s22);
                        break;
                    default:
                        binding.signalIcon.setImageResource(R.drawable.g_s18);
                        break;
                }
            } else {
                switch (Application.getInstance().signalLevel) {
                    case 0:
                        binding.signalIcon.setImageResource(R.drawable.g_s13);
                        break;
                    case 1:
                        binding.signalIcon.setImageResource(R.drawable.g_s14);
                        break;
                    case 2:
                        binding.signalIcon.setImageResource(R.drawable.g_s15);
                        break;
                    case 3:
                        binding.signalIcon.setImageResource(R.drawable.g_s16);
                        break;
                    case 4:
                        binding.signalIcon.setImageResource(R.drawable.g_s17);
                        break;
                    default:
                        binding.signalIcon.setImageResource(R.drawable.g_s13);
                        break;
                }
            }
        } catch (Exception e) {
            Logger.error("updateSignal", e);
        }
    }

    /**
     * Public hook that posts the battery refresh to the UI thread.
     */
    public void scheduleBatteryUpdate() {
        post(this::updateBattery);
    }

    /**
     * Shows the battery percentage and icon. The text is visible only when isBatteryPercentShown()
     * holds. Failures are ignored.
     */
    private void updateBattery() {
        try {
            binding.batteryText.setText(Application.getInstance().batteryLevel + "%");
            if (AppPreferences.getInstance().isBatteryPercentShown()) {
                binding.batteryText.setVisibility(VISIBLE);
            } else {
                binding.batteryText.setVisibility(GONE);
            }

            // The icon is chosen by NetworkChecker from the level and the charging flag kept by
            // Application.
            NetworkChecker.updateBatteryIcon(Application.getInstance().batteryLevel, Application.getInstance().batteryCharging, binding.batteryIcon);
        } catch (Exception ignored) {
        }
    }

    /**
     * Public hook that posts the text colour refresh to the UI thread.
     */
    public void scheduleTextColorUpdate() {
        post(this::updateTextColors);
    }

    /**
     * A dark wallpaper gets white text and an untinted battery icon; otherwise texts and icon use
     * themeTextColor.
     */
    private void updateTextColors() {
        try {
            if (AppPreferences.getInstance().isWallpaperDark()) {
                binding.batteryText.setTextColor(Color.WHITE);
                binding.statusText.setTextColor(Color.WHITE);
                binding.carrierText.setTextColor(Color.WHITE);
                binding.batteryIcon.clearColorFilter();
            } else {
                binding.batteryText.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.themeTextColor)
                );
                binding.statusText.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.themeTextColor)
                );
                binding.carrierText.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.themeTextColor)
                );
                binding.batteryIcon.setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.themeTextColor)
                );
            }
        } catch (Exception e) {
            Logger.error("changeDarkLight", e);
        }
    }

    /**
     * Public hook that posts the background refresh to the UI thread.
     */
    public void scheduleBackgroundUpdate() {
        post(this::updateBackground);
    }

    private void updateBackground() {
        try {
            // A recycled bitmap can no longer be drawn, so it is treated like a missing one and
            // the default background is used.
            if (Application.getInstance().wallpaperBitmap != null && !Application.getInstance().wallpaperBitmap.isRecycled()) {
                setBackground(new BitmapDrawable(getResources(), Application.getInstance().wallpaperBitmap));
            } else {
                setBackgroundResource(R.drawable.bg_control_center);
            }
        } catch (Exception e) {
            Logger.error("updateBG CC", e);
        }
    }

    /**
     * Applies the same visibility rule as updateBattery without touching the percentage text.
     */
    public void updateBatteryVisibility() {
        if (AppPreferences.getInstance().isBatteryPercentShown()) {
            binding.batteryText.setVisibility(VISIBLE);
        } else {
            binding.batteryText.setVisibility(GONE);
        }
    }

    /**
     * Builds a new list on each call, in a fixed order, with only the tile fields that are
     * non-null; it feeds the show and hide animations.
     */
    private ArrayList<CCItemDb> getCCItems() {
        ArrayList<CCItemDb> ccItemDbs = new ArrayList<>();
        if (mobileDataItem != null) ccItemDbs.add(mobileDataItem);
        if (gpsItem != null) ccItemDbs.add(gpsItem);
        if (autoBrightnessItem != null) ccItemDbs.add(autoBrightnessItem);
        if (cameraItem != null) ccItemDbs.add(cameraItem);
        if (alarmItem != null) ccItemDbs.add(alarmItem);
        if (calendarItem != null) ccItemDbs.add(calendarItem);
        if (powerUsageItem != null) ccItemDbs.add(powerUsageItem);
        if (recorderItem != null) ccItemDbs.add(recorderItem);
        if (contactsItem != null) ccItemDbs.add(contactsItem);
        if (dialerItem != null) ccItemDbs.add(dialerItem);
        if (webSearchItem != null) ccItemDbs.add(webSearchItem);
        if (emailItem != null) ccItemDbs.add(emailItem);
        if (dateItem != null) ccItemDbs.add(dateItem);
        if (localeItem != null) ccItemDbs.add(localeItem);
        if (securityItem != null) ccItemDbs.add(securityItem);
        if (storageItem != null) ccItemDbs.add(storageItem);
        if (calculatorItem != null) ccItemDbs.add(calculatorItem);
        if (castItem != null) ccItemDbs.add(castItem);
        if (darkModeItem != null) ccItemDbs.add(darkModeItem);
        if (homeActionItem != null) ccItemDbs.add(homeActionItem);
        return ccItemDbs;
    }

    /**
     * The remaining tile fields, assigned by bindItem for ids 4 to 7 and 20 and null otherwise.
     */
    private CCItemDb cameraItem, alarmItem, calendarItem, powerUsageItem, homeActionItem;

    /**
     * Asks MobileDataToggle for the current state and requests the opposite, updating the tile on
     * the UI thread without waiting for confirmation. The panel stays open. Without a bound
     * mobile-data tile nothing happens.
     */
    public void onMobileDataClick() {
        if (mobileDataItem != null) {
            MobileDataToggle.checkEnabled(getContext(), new PermissionCallback() {
                @Override
                public void onResult(boolean enabled) {
                    post(() -> toggleMobileData(enabled));
                }

                private void toggleMobileData(boolean isEnable) {
                    if (isEnable) {
                        MobileDataToggle.disable(getContext());
                        mobileDataItem.setImageResource(R.drawable.cc_rignon);
                        mobileDataItem.setBackgroundResource(R.drawable.icon_cc_normal_0);
                    } else {
                        MobileDataToggle.enable(getContext());
                        mobileDataItem.setImageResource(R.drawable.cc_rignoff);
                        mobileDataItem.setBackgroundResource(R.drawable.icon_cc_select_0);
                    }
                }
            });
        }
    }

    /**
     * Off styling used by refreshBluetooth: theme icon, normal background and, with icon_style 0,
     * the plain tint.
     */
    private void setBluetoothOff() {
        binding.bluetoothButton.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_bluetooth_off));
        binding.bluetoothButton.setBackgroundResource(R.drawable.icon_cc_normal);
        if (IconPackManager.get().themeConfig.cc.icon_style == 0)
            binding.bluetoothButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
    }

    /**
     * On styling used by refreshBluetooth: theme icon, highlighted background and, with icon_style
     * 0, the selected tint.
     */
    private void setBluetoothOn() {
        binding.bluetoothButton.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_bluetooth_on));
        binding.bluetoothButton.setBackgroundResource(R.drawable.icon_cc_select_icon_0);
        if (IconPackManager.get().themeConfig.cc.icon_style == 0)
            binding.bluetoothButton.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color_select());
    }

    /**
     * Runs on a worker from refreshStates; styling is posted back to the UI thread. A device
     * without a Bluetooth adapter leaves the button unchanged.
     */
    private void refreshBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                post(this::setBluetoothOn);
            } else {
                post(this::setBluetoothOff);
            }
        }
    }

    /**
     * Sets the volume bar from the music stream while music plays and the ring stream otherwise.
     * With a 300 px panel, volume 5 and maximum 15, the height is (int)(300 * 5 / 15f) = 100,
     * which is at most one third, so the low-volume icon is shown; 0 gives the muted icon.
     */
    final void updateVolumeBar() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Service.AUDIO_SERVICE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.volumeLevel.getLayoutParams();
        if (audioManager.isMusicActive()) {
            params.height = (int) (binding.volumePanel.getHeight()
                * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        } else {
            params.height = (int) (binding.volumePanel.getHeight()
                * audioManager.getStreamVolume(AudioManager.STREAM_RING)
                / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        }
        binding.volumeLevel.setLayoutParams(params);
        if (params.height == 0) {
            binding.volumeIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_volume_0));
        } else if (params.height <= binding.volumePanel.getHeight() / 3f) {
            binding.volumeIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_volume_1));
        } else if (params.height <= binding.volumePanel.getHeight() * 2f / 3) {
            binding.volumeIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_volume_2));
        } else {
            binding.volumeIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_volume_3));
        }
    }

    /**
     * Refreshes both sliders from system values. Brightness is read with a default of 0 and capped
     * at 255 before scaling: 128 on a 300 px panel gives (int)(300 * 128 / 255f) = 150, the middle
     * icon. Failures are logged.
     */
    private void updateBrightnessVolume() {
        try {
            updateVolumeBar();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.brightnessLevel.getLayoutParams();
            params.height = (int) (binding.brightnessPanel.getHeight() * (Math.min(
                Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0),
                255
            ) / 255f));
            binding.brightnessLevel.setLayoutParams(params);

            if (params.height <= binding.brightnessPanel.getHeight() / 3f) {
                binding.brightnessIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_brightness_0));
            } else if (params.height <= binding.brightnessPanel.getHeight() * 2f / 3) {
                binding.brightnessIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_brightness_1));
            } else {
                binding.brightnessIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_brightness_2));
            }
        } catch (Exception e) {
            Logger.error("update layout brighness, volume", e);
        }
    }

    /**
     * Asks OverlayService to draw a permission dialog, passing title and message pairs; the
     * message template's xxxxxx placeholder is replaced by the given setting name.
     */
    private void showPermissionDialog(String title) {
        OverlayService.startServiceExt(getContext(), "ACION_DRAW_DIALOG", new String[][]{
            new String[]{"title", getContext().getString(R.string.dialog_permission_needed_title)},
            new String[]{
                "msg",
                getContext()
                    .getString(R.string.dialog_permission_needed_message)
                    .replace("xxxxxx", title)
            }
        });
    }

    /**
     * Posted so refreshHome runs after the current callback on the UI thread.
     */
    private void onSystemUiChanged() {
        post(this::refreshHome);
    }

    /**
     * Hands this view to Home.setFullScreen with true on each system UI or focus change; any
     * failure is ignored.
     */
    private void refreshHome() {
        try {
            Home.setFullScreen(this, true);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        onSystemUiChanged();
    }

    /**
     * Only a switch to VISIBLE rereads system state; INVISIBLE and GONE skip refreshStates, which
     * is why reinstallWindow and initViews can change visibility without a refresh.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            refreshStates();
        }
    }
}
