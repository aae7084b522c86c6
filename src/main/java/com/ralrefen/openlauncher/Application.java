package com.ralrefen.openlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;

import app.ads.AdsManager;
import app.core.AppDatabase;
import app.core.AppPreferences;

/**
 * The launcher's application object (the manifest's android:name). Besides what AdsManager gives,
 * it holds the state the launcher's screens and overlays read: system insets, battery and signal
 * state and the wallpaper.
 */
public class Application extends AdsManager {

    private static Application instance;

    /** Left and top system insets of the home screen, in pixels. */
    public int leftInset;
    public int topInset;

    /** The height of a home-screen cell, and how far an icon sits below its cell's top, in pixels. */
    public int cellHeight;
    public int iconPaddingTop;

    /** Battery level in percent and whether the battery is charging, kept current by a receiver. */
    public int batteryLevel;
    public boolean batteryCharging;

    /** Mobile signal strength, 0 (none) to 4 (full). */
    public int signalLevel;

    /** The current home-screen wallpaper. */
    public Bitmap wallpaperBitmap;

    /** The launcher's database of apps and home-screen items. */
    public AppDatabase database;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        database = AppDatabase.getInstance(this);
        Intent battery = registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBattery(intent);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) updateBattery(battery);
    }

    private void updateBattery(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) batteryLevel = level * 100 / scale;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        batteryCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /** Whether the launcher is drawn dark, as the stored light / dark / system choice says. */
    public boolean isDarkTheme() {
        return AppPreferences.getInstance().isDarkMode();
    }
}
