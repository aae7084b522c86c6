package com.ralrefen.openlauncher.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.widget.KeyBoardPIN;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppPreferences;

/** The lock-screen PIN and pattern setups, driven as a user taps and draws. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    /** Whether some TextView under root shows exactly text. */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void typePin(KeyBoardPIN keyboard, String pin) {
        for (char digit : pin.toCharArray()) keyboard.findViewWithTag(String.valueOf(digit)).performClick();
    }

    @Test
    public void aConfirmedPinIsSavedAsTheLockScreensPin() {
        SettingsPINActivity activity = Robolectric.buildActivity(SettingsPINActivity.class).setup().get();
        KeyBoardPIN keyboard = activity.findViewById(R.id.keyboardPIN);
        View save = activity.findViewById(R.id.btnSave);

        typePin(keyboard, "1234");
        assertTrue(shows(keyboard, activity.getString(R.string.type_confirm_pin)));
        assertTrue(activity.findViewById(R.id.btnNext).isEnabled());

        typePin(keyboard, "4321");
        assertTrue(shows(keyboard, activity.getString(R.string.pin_not_same_try_again)));
        assertFalse(save.isEnabled());

        // the first PIN is kept, so only the confirmation is typed again
        typePin(keyboard, "1234");
        assertTrue(shows(keyboard, activity.getString(R.string.pin_has_been_created) + " 1234"));
        save.performClick();

        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals("1234", prefs.getString(R.string.pref_lock_password, ""));
        assertEquals(0, prefs.getInt(R.string.pref_lock_type, -1));
        assertTrue(prefs.isLockScreenEnabled());
        assertTrue(activity.isFinishing());
    }

    /** Touches the grid's dots (ids 0 to 8, row by row) in order, from finger down to finger up. */
    private static void draw(PatternLockView grid, int... dots) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = (dots[i] % 3 + 0.5f) * grid.getWidth() / 3;
            float y = (dots[i] / 3 + 0.5f) * grid.getHeight() / 3;
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            if (i == dots.length - 1) grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void aConfirmedPatternIsSavedAsTheLockScreensPattern() {
        SettingsPatternActivity activity = Robolectric.buildActivity(SettingsPatternActivity.class).setup().get();
        PatternLockView grid = activity.findViewById(R.id.pattern_lock_view);
        TextView message = activity.findViewById(R.id.tvMessage);
        View save = activity.findViewById(R.id.btnPatternSave);
        assertTrue(grid.getWidth() > 0);

        // a single dot is cleared without counting as the first pattern
        draw(grid, 4);
        assertEquals(activity.getString(R.string.draw_an_unlock_pattern), message.getText().toString());
        assertFalse(activity.findViewById(R.id.btnPatternNext).isEnabled());

        draw(grid, 0, 1, 2, 5);
        assertEquals(activity.getString(R.string.pattern_recorded), message.getText().toString());

        draw(grid, 0, 3, 6, 7);
        assertEquals(activity.getString(R.string.wrong_pattern_try_again), message.getText().toString());
        assertFalse(save.isEnabled());

        draw(grid, 0, 1, 2, 5);
        assertEquals(activity.getString(R.string.your_new_unlock_pattern), message.getText().toString());
        save.performClick();

        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals("0125", prefs.getString(R.string.pref_lock_password, ""));
        assertEquals(1, prefs.getInt(R.string.pref_lock_type, -1));
        assertTrue(prefs.isLockScreenEnabled());
    }
}
