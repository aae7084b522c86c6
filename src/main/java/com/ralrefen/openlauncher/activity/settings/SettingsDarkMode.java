/*
 * Shows a single-choice dialog of looks. The stored setting is preselected, and a choice is saved
 * at once. Any dismissal, whether by a choice or by cancelling, finishes the activity.
 */
package com.ralrefen.openlauncher.activity.settings;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralrefen.openlauncher.R;

import app.core.AppPreferences;

/** Chooses the launcher's look: light (0), dark (1) or as the system (2). */
public class SettingsDarkMode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.dark_mode_title)
                .setSingleChoiceItems(R.array.dark_modes, AppPreferences.getInstance().getDarkModeSetting(), (dialog, which) -> {
                    // The tapped index is stored as the new setting before the dialog closes.
                    AppPreferences.getInstance().setDarkModeSetting(which);
                    dialog.dismiss();
                })
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
