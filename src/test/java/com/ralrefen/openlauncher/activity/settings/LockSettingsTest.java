/*
 * Drives the PIN and pattern set-up screens, the app-lock list, Home and the unlock screen with
 * simulated taps and touches, then checks the stored preferences and the activities started.
 * typePin clicks keypad keys found by their digit tags, draw sends MotionEvents to a 3 by 3
 * pattern grid, and shows searches a view tree for an exact text. lockMaps installs three apps,
 * opens the app-lock list and toggles Maps, which starts the set-up screen for the app-lock
 * password; the tests build that screen from the recorded intent so it runs as it would when
 * started. Started activities are read from the application's shadow queue, where each
 * getNextStartedActivity consumes one entry and null means nothing more was started.
 */
package com.ralrefen.openlauncher.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.TestApps;
import com.ralrefen.openlauncher.activity.AppUnlockActivity;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.model.Item;
import com.ralrefen.openlauncher.widget.KeyBoardPIN;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppDatabase;
import app.core.AppLauncher;
import app.core.AppPreferences;

/** The lock-screen and app-lock PIN and pattern setups and entries, driven as a user taps and draws. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {

    @Before
    public void setUp() {
        // Reset before each test so preferences and databases from an earlier test do not carry
        // over.
        Singletons.reset();
    }

    /** Whether some TextView under root shows exactly text. */
    private static boolean shows(View root, String text) {
        // Compares the whole text, so a view that only contains text does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        // Depth-first over every child, returning at the first match.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void typePin(KeyBoardPIN keyboard, String pin) {
        // Each character becomes a tag looked up in the keyboard's subtree; a character with no
        // key fails with a NullPointerException.
        for (char digit : pin.toCharArray()) keyboard.findViewWithTag(String.valueOf(digit)).performClick();
    }

    @Test
    public void aConfirmedPinIsSavedAsTheLockScreensPin() {
        SettingsPINActivity activity = Robolectric.buildActivity(SettingsPINActivity.class).setup().get();
        KeyBoardPIN keyboard = activity.findViewById(R.id.keyboardPIN);
        View save = activity.findViewById(R.id.btnSave);

        // The first four digits move the screen to the confirmation prompt and enable Next.
        typePin(keyboard, "1234");
        assertTrue(shows(keyboard, activity.getString(R.string.type_confirm_pin)));
        assertTrue(activity.findViewById(R.id.btnNext).isEnabled());

        // A confirmation that differs shows the retry message and keeps Save disabled.
        typePin(keyboard, "4321");
        assertTrue(shows(keyboard, activity.getString(R.string.pin_not_same_try_again)));
        assertFalse(save.isEnabled());

        // the first PIN is kept, so only the confirmation is typed again
        typePin(keyboard, "1234");
        // The success text is the pin_has_been_created string, a space and the PIN.
        assertTrue(shows(keyboard, activity.getString(R.string.pin_has_been_created) + " 1234"));
        save.performClick();

        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals("1234", prefs.getString(R.string.pref_lock_password, ""));
        // Type 0 is stored for a PIN, matching the PIN lock-screen type used below.
        assertEquals(0, prefs.getInt(R.string.pref_lock_type, -1));
        assertTrue(prefs.isLockScreenEnabled());
        assertTrue(activity.isFinishing());
    }

    /** Touches the grid's dots (ids 0 to 8, row by row) in order, from finger down to finger up. */
    private static void draw(PatternLockView grid, int... dots) {
        // Every event uses this one time as both down time and event time.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Column is dot % 3 and row is dot / 3, each plus 0.5 for the cell centre; on a 300 by
            // 300 grid dot 5 lands at x = 2.5 * 100 = 250, y = 1.5 * 100 = 150.
            float x = (dots[i] % 3 + 0.5f) * grid.getWidth() / 3;
            float y = (dots[i] / 3 + 0.5f) * grid.getHeight() / 3;
            // The last argument is the meta state, here none.
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            // After the last dot an ACTION_UP at the same point ends the gesture so the grid
            // reports a finished pattern.
            if (i == dots.length - 1) grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void aConfirmedPatternIsSavedAsTheLockScreensPattern() {
        SettingsPatternActivity activity = Robolectric.buildActivity(SettingsPatternActivity.class).setup().get();
        PatternLockView grid = activity.findViewById(R.id.pattern_lock_view);
        TextView message = activity.findViewById(R.id.tvMessage);
        View save = activity.findViewById(R.id.btnPatternSave);
        // A zero width would put every touch at 0,0, so the grid must already be laid out.
        assertTrue(grid.getWidth() > 0);

        // a single dot is cleared without counting as the first pattern
        draw(grid, 4);
        // Still the first prompt, and Next stays disabled.
        assertEquals(activity.getString(R.string.draw_an_unlock_pattern), message.getText().toString());
        assertFalse(activity.findViewById(R.id.btnPatternNext).isEnabled());

        draw(grid, 0, 1, 2, 5);
        // The first full pattern is recorded and the screen waits for confirmation.
        assertEquals(activity.getString(R.string.pattern_recorded), message.getText().toString());

        draw(grid, 0, 3, 6, 7);
        assertEquals(activity.getString(R.string.wrong_pattern_try_again), message.getText().toString());
        // A different confirmation shows the error and keeps Save disabled.
        assertFalse(save.isEnabled());

        draw(grid, 0, 1, 2, 5);
        assertEquals(activity.getString(R.string.your_new_unlock_pattern), message.getText().toString());
        save.performClick();

        AppPreferences prefs = AppPreferences.getInstance();
        // The pattern 0, 1, 2, 5 is stored as the string of its dot ids, "0125", with lock type 1.
        assertEquals("0125", prefs.getString(R.string.pref_lock_password, ""));
        assertEquals(1, prefs.getInt(R.string.pref_lock_type, -1));
        assertTrue(prefs.isLockScreenEnabled());
    }

    /**
     * Installs three apps, locks Maps in the app-lock list and answers the set-up screen the list
     * starts for the app-lock password (categoryId 1); the list stays open.
     */
    private static SettingsListActivity lockMaps(Application app) {
        // Each name is installed under a package such as com.example.maps, which the later
        // assertions use.
        for (String name : new String[]{"Camera", "Maps", "Phone"}) TestApps.install(app, name, ApplicationInfo.CATEGORY_UNDEFINED);
        SettingsListActivity list = Robolectric.buildActivity(SettingsListActivity.class, new Intent(app, SettingsListActivity.class)
                .putExtra(SettingsListActivity.EXTRA_LIST, SettingsListActivity.LIST_APP_LOCK)).setup().get();
        toggle(list, "Maps");
        // peek rather than get, so the set-up intent stays queued for the caller to take and
        // build.
        assertEquals(1, shadowOf(list).peekNextStartedActivity().getIntExtra("categoryId", 0));
        return list;
    }

    private static void toggle(SettingsListActivity list, String label) {
        // Only rows currently attached as children are searched; every row whose label matches is
        // toggled.
        for (int i = 0; i < list.binding.list.getChildCount(); i++) {
            View row = list.binding.list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) row.findViewById(R.id.toggle).performClick();
        }
    }

    private static View icon(Home home, String label) {
        // The dock's current page is searched first, then the desktop's; each cell's tag must be
        // an Item, and a label on neither fails the test.
        for (View cell : home.binding.dock.getCurrentPage().getAllCells()) {
            if (label.equals(((Item) cell.getTag()).getLabel())) return cell;
        }
        for (View cell : home.binding.desktop.getCurrentPage().getAllCells()) {
            if (label.equals(((Item) cell.getTag()).getLabel())) return cell;
        }
        throw new AssertionError("no icon " + label);
    }

    @Test
    public void aLockedAppOpensFromHomeOnlyAfterTheAppLockPin() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsListActivity list = lockMaps(app);
        // the lock screen's type is a PIN (0), so the app lock's set-up is the PIN screen
        Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsPINActivity.class.getName(), setup.getComponent().getClassName());
        SettingsPINActivity pinScreen = Robolectric.buildActivity(SettingsPINActivity.class, setup).setup().get();
        // Typed twice: the first entry, then its confirmation.
        typePin(pinScreen.findViewById(R.id.keyboardPIN), "1234");
        typePin(pinScreen.findViewById(R.id.keyboardPIN), "1234");
        pinScreen.findViewById(R.id.btnSave).performClick();
        // The lock screen's own password stays empty, so the PIN set up here is kept apart from
        // it.
        assertEquals("", AppPreferences.getInstance().getLockPassword());
        // with the password stored, locking another app asks nothing more
        toggle(list, "Phone");
        // Nothing was queued by locking Phone, so no set-up screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        icon(home, "Maps").performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(AppUnlockActivity.class.getName(), ask.getComponent().getClassName());
        // Only the unlock screen was started; Maps itself was not.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppUnlockActivity unlock = Robolectric.buildActivity(AppUnlockActivity.class, ask).setup().get();
        KeyBoardPIN pad = unlock.findViewById(R.id.keyboardPIN);
        typePin(pad, "4321");
        assertTrue(shows(pad, unlock.getString(R.string.lock_screen_wrong_pin)));
        // A wrong PIN shows the error and launches nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        typePin(pad, "1234");
        // The right PIN starts Maps's main activity and closes the unlock screen.
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(unlock.isFinishing());

        // an unlocked app opens at once
        icon(home, "Camera").performClick();
        assertEquals(new ComponentName("com.example.camera", "com.example.camera.Main"), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void withAPatternLockScreenTheAppLockIsAPatternAskedForFromAnyContext() {
        Application app = RuntimeEnvironment.getApplication();
        // Lock type 1 makes the app-lock set-up use the pattern screen.
        AppPreferences.getInstance().setLockType(1);
        lockMaps(app);
        Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsPatternActivity.class.getName(), setup.getComponent().getClassName());
        SettingsPatternActivity patternScreen = Robolectric.buildActivity(SettingsPatternActivity.class, setup).setup().get();
        // Drawn twice: once to record, once to confirm.
        draw(patternScreen.findViewById(R.id.pattern_lock_view), 0, 1, 2, 5);
        draw(patternScreen.findViewById(R.id.pattern_lock_view), 0, 1, 2, 5);
        patternScreen.findViewById(R.id.btnPatternSave).performClick();

        // as the control centre's overlay opens it, from a context that is not a screen
        AppLauncher.launchApp(app, AppDatabase.getInstance(app).findApp("com.example.maps"));
        AppUnlockActivity unlock = Robolectric.buildActivity(AppUnlockActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // In pattern mode the keypad is hidden.
        assertEquals(View.GONE, unlock.findViewById(R.id.keyboardPIN).getVisibility());
        PatternLockView grid = unlock.findViewById(R.id.pattern_lock_view);
        draw(grid, 0, 3, 6, 7);
        assertEquals(unlock.getString(R.string.lock_screen_wrong_pattern), ((TextView) unlock.findViewById(R.id.tvMessage)).getText().toString());
        // The wrong pattern shows the error and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        draw(grid, 0, 1, 2, 5);
        assertEquals("com.example.maps", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
