/*
 * Checks Home's path to its settings and the routing of the settings rows. openSettings must start
 * SettingsActivity, and each listed row of that screen must start its own activity when tapped.
 * The rows that lead to SettingsListActivity must also carry the extras that select a list or a
 * gesture. The rows are walked in a fixed order and the extras collected, then compared with the
 * expected sequences.
 */
package com.ralrefen.openlauncher.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.activity.ThemeActivity;
import com.ralrefen.openlauncher.activity.start.SelectThemeActivityV3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    @Test
    public void eachRowOfHomesSettingsOpensItsScreen() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.openSettings();
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        // Built from the intent Home sent, so the settings screen starts as it would from Home.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();

        // LinkedHashMap keeps insertion order, so the extras collected below line up with the
        // expected lists.
        Map<Integer, Class<?>> rows = new LinkedHashMap<>();
        rows.put(R.id.rowOthers, SettingsOthers.class);
        rows.put(R.id.rowPin, SettingsPINActivity.class);
        rows.put(R.id.rowPattern, SettingsPatternActivity.class);
        rows.put(R.id.rowWallpapers, WallpaperActivity.class);
        rows.put(R.id.rowThemes, SelectThemeActivityV3.class);
        rows.put(R.id.rowThemeStore, ThemeActivity.class);
        for (int row : new int[]{R.id.rowHiddenApps, R.id.rowGestureSingle, R.id.rowGestureDouble, R.id.rowGestureLong, R.id.rowPageTransition, R.id.rowAppLock, R.id.rowDefaultApps, R.id.rowControlCenter, R.id.rowCategories, R.id.rowFonts}) {
            rows.put(row, SettingsListActivity.class);
        }
        List<Integer> lists = new ArrayList<>();
        List<Integer> gestures = new ArrayList<>();
        for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
            settings.findViewById(row.getKey()).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // activity its own row started.
            Intent opened = shadowOf(settings).getNextStartedActivity();
            assertEquals(row.getValue().getName(), opened.getComponent().getClassName());
            if (row.getValue() == SelectThemeActivityV3.class) assertTrue(opened.getBooleanExtra("isSettings", false));
            // A list row without EXTRA_LIST records -1, which the expected list never holds.
            if (row.getValue() == SettingsListActivity.class) lists.add(opened.getIntExtra(SettingsListActivity.EXTRA_LIST, -1));
            // Any row carrying EXTRA_GESTURE is recorded; the expected 0, 1 and 2 match the
            // single, double and long gesture rows in insertion order.
            if (opened.hasExtra(SettingsListActivity.EXTRA_GESTURE)) gestures.add(opened.getIntExtra(SettingsListActivity.EXTRA_GESTURE, -1));
        }
        // the lists' rows name their list, the gesture rows their gesture
        assertEquals(List.of(0, 1, 1, 1, 2, 3, 4, 5, 6, 7), lists);
        assertEquals(List.of(0, 1, 2), gestures);
    }
}
