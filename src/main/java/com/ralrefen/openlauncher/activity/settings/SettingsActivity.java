/*
 * Builds the settings menu from fixed rows, giving each row a click that starts its own screen.
 * Most rows open the shared list screen with the list's id as an extra. The three gesture rows
 * share one list and differ only in the gesture index. After wiring, a settings popup may be
 * shown.
 */
package com.ralrefen.openlauncher.activity.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.ThemeActivity;
import com.ralrefen.openlauncher.activity.start.SelectThemeActivityV3;

import app.popup.PopupAdManager;

/** The launcher's settings screen; it is also listed among the apps. Each row opens one screen. */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        open(R.id.rowOthers, new Intent(this, SettingsOthers.class));
        open(R.id.rowPin, new Intent(this, SettingsPINActivity.class));
        open(R.id.rowPattern, new Intent(this, SettingsPatternActivity.class));
        open(R.id.rowWallpapers, new Intent(this, WallpaperActivity.class));
        // The theme chooser gets "isSettings" true, telling it that it was opened from settings.
        open(R.id.rowThemes, new Intent(this, SelectThemeActivityV3.class).putExtra("isSettings", true));
        open(R.id.rowThemeStore, new Intent(this, ThemeActivity.class));
        open(R.id.rowHiddenApps, list(SettingsListActivity.LIST_HIDDEN_APPS));
        // Gesture indexes 0, 1 and 2 stand for the single tap, double tap and long press.
        open(R.id.rowGestureSingle, list(SettingsListActivity.LIST_GESTURE_ACTION).putExtra(SettingsListActivity.EXTRA_GESTURE, 0));
        open(R.id.rowGestureDouble, list(SettingsListActivity.LIST_GESTURE_ACTION).putExtra(SettingsListActivity.EXTRA_GESTURE, 1));
        open(R.id.rowGestureLong, list(SettingsListActivity.LIST_GESTURE_ACTION).putExtra(SettingsListActivity.EXTRA_GESTURE, 2));
        open(R.id.rowPageTransition, list(SettingsListActivity.LIST_PAGE_TRANSITION));
        open(R.id.rowAppLock, list(SettingsListActivity.LIST_APP_LOCK));
        open(R.id.rowDefaultApps, list(SettingsListActivity.LIST_DEFAULT_APPS));
        open(R.id.rowControlCenter, list(SettingsListActivity.LIST_CONTROL_CENTER));
        open(R.id.rowCategories, list(SettingsListActivity.LIST_CATEGORIES));
        open(R.id.rowFonts, list(SettingsListActivity.LIST_FONTS));
        PopupAdManager.getInstance().tryShowSettingPopup(this, null);
    }

    /**
     * Builds an intent for the shared list screen with the given list id.
     */
    private Intent list(int list) {
        return new Intent(this, SettingsListActivity.class).putExtra(SettingsListActivity.EXTRA_LIST, list);
    }

    private void open(int row, Intent intent) {
        // Each intent is built once in onCreate and reused on every click of its row.
        findViewById(row).setOnClickListener(v -> startActivity(intent));
    }
}
