package com.ralrefen.openlauncher.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ralrefen.openlauncher.activity.settings.SettingsActivity;
import com.ralrefen.openlauncher.databinding.ActivityHomeBinding;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.Item;
import com.ralrefen.openlauncher.widget.Desktop;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.AppDatabase;

/**
 * The launcher's home screen (HOME): pages of app icons and the dock below them. The settings and
 * the other screens reach the one that is showing through {@link #instance}.
 */
public class Home extends AppCompatActivity {

    public static Home instance;

    public ActivityHomeBinding binding;

    /** The screen orientation, as Configuration names it (2 is landscape). */
    public int orientation;

    public boolean isPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        orientation = getResources().getConfiguration().orientation;
        binding = ActivityHomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        AppDatabase database = AppDatabase.getInstance(this);
        if (database.getItems().isEmpty()) placeAllApps(database);
        refreshApps();
    }

    /** The first run: every app gets an icon, the first ones in the dock and the rest on the pages. */
    private void placeAllApps(AppDatabase database) {
        List<App> apps = database.getApps();
        int columns = Desktop.getColumns();
        int rows = Desktop.getRows(this);
        for (int i = 0; i < apps.size(); i++) {
            Item item = Item.newAppItem(apps.get(i));
            if (i < columns) {
                item.setX(i);
                database.saveItem(item, Item.DOCK);
            } else {
                int cell = i - columns;
                item.setPage(cell / (columns * rows));
                item.setX(cell % columns);
                item.setY(cell / columns % rows);
                database.saveItem(item, Item.DESKTOP);
            }
        }
    }

    /**
     * Brings the icons in step with the installed apps: an app that has no item yet gets an icon
     * on the desktop; the desktop and the dock are then shown anew.
     */
    public void refreshApps() {
        AppDatabase database = AppDatabase.getInstance(this);
        Set<String> placed = new HashSet<>();
        for (Item item : database.getItems()) placed.add(item.getPackageName() + "/" + item.getClassName());
        for (App app : database.getApps().toArray(new App[0])) {
            if (!placed.contains(app.getPackageName() + "/" + app.getClassName())) {
                binding.desktop.addItem(Item.newAppItem(app));
            }
        }
        binding.desktop.updatePages();
        binding.dock.refresh();
    }

    /** Opens the launcher's settings. */
    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }
}
