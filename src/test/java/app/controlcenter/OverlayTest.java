/*
 * Robolectric tests on a fixed screen that start the overlay service and inspect the windows it
 * adds through the window manager's shadow: the top strip, the control centre and its extension,
 * the touch button and the home bar. startOverlays() starts the service and advances the main
 * looper's clock so that its delayed window adds run. Tiles and slots are then clicked and the
 * resulting system state, started activity or stored preference is checked. Extra slots are
 * inserted into the database before the service starts. The last test toggles settings rows and
 * hands each resulting start intent to the service through deliver().
 */
package app.controlcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.TestApps;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.activity.settings.SettingsOthers;
import com.ralrefen.openlauncher.service.AccessibilityServiceExt;
import com.ralrefen.openlauncher.service.OverlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.core.AppDatabase;
import app.core.AppPreferences;
import screen.ScreenDimens;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OverlayTest {

    private Application app;
    private ServiceController<OverlayService> service;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        // the host's part: the user has let the launcher draw over other apps
        ShadowSettings.setCanDrawOverlays(true);
        // a fresh process takes the panels' geometry from this screen
        ScreenDimens.refresh();
    }

    @After
    public void tearDown() {
        // The service is null only when a test fails before starting it.
        if (service != null) service.destroy();
    }

    /** Starts the service as Home does, and lets its delayed window adds and the panel's set-up run. */
    private ControlCenterView startOverlays() {
        // Flags 0 and start id 1. The intent carries the new-task flag, matching the launch that
        // startOverlays() copies.
        service = Robolectric.buildService(OverlayService.class, new Intent(app, OverlayService.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).create().startCommand(0, 1);
        idle(2000);
        return service.get().controlCenter;
    }

    private static void idle(long millis) {
        // Advances the paused looper's clock, so delayed posts due within the span run without any
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<View> windows() {
        // Lists every view added through the window manager and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The full-width transparent strip along the top edge. */
    private View topStrip() {
        for (View view : windows()) {
            // An exact class match, so subclasses such as the panels' own views never count as the
            // strip.
            if (view.getClass() == View.class) return view;
        }
        throw new AssertionError("no top strip among " + windows());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static <T extends View> T find(ControlCenterView panel, int id) {
        T view = panel.findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** Adds a slot action after the eight a fresh database holds. */
    private void addSlot(int id, int position) {
        // Only id and position are set. The tests use position 9, read back as ccItem9, with id 17
        // for the calculator and 19 for dark mode.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("position", position);
        AppDatabase.getInstance(app).getWritableDatabase().insert("cc_items", null, values);
    }

    @Test
    public void theServiceHomeStartsPutsTheTopStripHandleAndControlCentreInWindows() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Home only asks for the service; Robolectric records the intent, and the test starts the
        // service with it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(home, OverlayService.class), started.getComponent());

        service = Robolectric.buildService(OverlayService.class, started).create().startCommand(0, 1);
        idle(2000);

        List<View> windows = windows();
        ControlCenterView panel = service.get().controlCenter;
        assertTrue(windows.contains(panel));
        assertTrue(windows.contains(topStrip()));
        // Exactly one control-centre extension window is added.
        assertEquals(1, windows.stream().filter(v -> v instanceof ControlCenterExtView).count());
        // the control centre waits, closed, for a pull
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, topStrip().getVisibility());
    }

    @Test
    public void pullingTheTopStripsRightHalfDownOpensTheControlCentreAndDraggingItUpClosesIt() {
        ControlCenterView panel = startOverlays();
        // the user leaves the home screen (Home.onStop): the strip comes up over the other app
        service.get().onStop();
        View strip = topStrip();
        assertEquals(View.VISIBLE, strip.getVisibility());
        // 90% of 720 px is x = 648, well inside the right half; the height is 1280 px.
        float right = app.getResources().getDisplayMetrics().widthPixels * 0.9f;
        float height = app.getResources().getDisplayMetrics().heightPixels;

        // The panel shows on the down itself, before any drag.
        touch(strip, MotionEvent.ACTION_DOWN, right, 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        touch(strip, MotionEvent.ACTION_MOVE, right, height / 2);
        touch(strip, MotionEvent.ACTION_UP, right, height / 2);
        // After 1 s any open animation has ended, so full alpha is expected.
        idle(1000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1f, panel.getAlpha(), 0.01f);

        // a drag up from the free space below the tiles
        touch(panel, MotionEvent.ACTION_DOWN, right, height - 10);
        touch(panel, MotionEvent.ACTION_MOVE, right, height / 3);
        touch(panel, MotionEvent.ACTION_UP, right, height / 3);
        idle(1000);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void theWifiTileSwitchesWifi() throws InterruptedException {
        ControlCenterView panel = startOverlays();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean before = wifi.isWifiEnabled();

        find(panel, R.id.wifiButton).performClick();
        TextView message = find(panel, R.id.messageText);
        // The expected message depends on the Wi-Fi state before the click.
        String expected = app.getString(before ? R.string.msg_close_wifi : R.string.msg_open_wifi);
        // the switch is made on a background thread, the panel says so back on the UI thread
        for (int i = 0; i < 100 && !expected.contentEquals(message.getText()); i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals(!before, wifi.isWifiEnabled());
        assertEquals(expected, message.getText().toString());
    }

    @Test
    public void theSilentTileSilencesTheRinger() {
        ControlCenterView panel = startOverlays();
        // Notification policy access is granted before the first click.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starts from normal, so the two clicks must go to silent and back.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        find(panel, R.id.ringerButton).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        find(panel, R.id.ringerButton).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void theRotationTileSwitchesAutoRotation() {
        ControlCenterView panel = startOverlays();
        // Starts with auto-rotation off, so one click must set the setting to 1.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

        find(panel, R.id.rotationButton).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
    }

    @Test
    public void theCalculatorSlotOpensTheCalculator() {
        TestApps.install(app, "Calculator", ApplicationInfo.CATEGORY_UNDEFINED);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_APP_CALCULATOR);
        // The main action plus the calculator category on this component makes it resolvable as
        // the calculator app.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.calculator", "com.example.calculator.Main"), filter);
        // Inserted before the service starts.
        addSlot(17, 9);
        ControlCenterView panel = startOverlays();

        View slot = find(panel, R.id.ccItem9);
        assertEquals(View.VISIBLE, slot.getVisibility());
        slot.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(new ComponentName("com.example.calculator", "com.example.calculator.Main"), started.getComponent());
    }

    @Test
    public void theDarkModeSlotSwitchesTheStoredMode() {
        addSlot(19, 9);
        ControlCenterView panel = startOverlays();
        // Dark mode must be off first, so the clicks prove a toggle: the first turns it on with
        // setting 1, the second turns it off.
        assertFalse(AppPreferences.getInstance().isDarkMode());

        find(panel, R.id.ccItem9).performClick();
        assertTrue(AppPreferences.getInstance().isDarkMode());
        assertEquals(1, AppPreferences.getInstance().getDarkModeSetting());
        find(panel, R.id.ccItem9).performClick();
        assertFalse(AppPreferences.getInstance().isDarkMode());
    }

    /** Hands the service the next action that the app started it with, as the system does. */
    private void deliver() {
        // Robolectric records startService calls without running them, so the next recorded intent
        // is fed in by hand with start id 2. If nothing was started the intent is null.
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        idle(1000);
    }

    @Test
    public void theOverlaySwitchesTurnTheTouchButtonHomeBarAndTopStripOnAndOff() {
        startOverlays();
        AccessibilityServiceExt accessibility = Robolectric.buildService(AccessibilityServiceExt.class).create().get();
        // the user turned the service on in the system's accessibility settings
        ReflectionHelpers.callInstanceMethod(accessibility, "onServiceConnected");
        SettingsOthers settings = Robolectric.buildActivity(SettingsOthers.class).setup().get();

        settings.findViewById(R.id.touchRow).performClick();
        deliver();
        assertTrue(windows().stream().anyMatch(v -> v instanceof TouchButtonView));
        settings.findViewById(R.id.touchRow).performClick();
        deliver();
        assertFalse(windows().stream().anyMatch(v -> v instanceof TouchButtonView));

        // the home bar on (its first showing hides after 6 s), then shown always: it stays
        settings.findViewById(R.id.homeBarRow).performClick();
        deliver();
        // The home bar's first showing hides after 6 s, so it is GONE after 6 s of looper time.
        idle(6000);
        assertEquals(View.GONE, service.get().homeBar.getVisibility());
        settings.findViewById(R.id.homeBarModeRow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        deliver();
        // 20 s is well past the 6 s hide, and the bar must still be in the windows and visible.
        idle(20000);
        assertTrue(windows().contains(service.get().homeBar));
        assertEquals(View.VISIBLE, service.get().homeBar.getVisibility());
        assertEquals("Always", ((TextView) settings.findViewById(R.id.homeBarModeText)).getText().toString());

        settings.findViewById(R.id.topStripRow).performClick();
        // No deliver() call: this switch takes effect without a start intent reaching the service.
        assertTrue(windows().stream().anyMatch(v -> v instanceof CenterExtAccView));
        settings.findViewById(R.id.topStripRow).performClick();
        assertFalse(windows().stream().anyMatch(v -> v instanceof CenterExtAccView));
    }
}
