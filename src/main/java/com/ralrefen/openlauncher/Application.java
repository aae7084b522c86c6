package com.ralrefen.openlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.ralrefen.openlauncher.service.OverlayService;

import app.ads.AdsManager;
import app.core.AppDatabase;
import app.core.AppLauncher;
import app.core.AppPreferences;
import app.util.AppPrefs;

/**
 * The launcher's application object (the manifest's android:name). Besides what AdsManager gives,
 * it holds the state the launcher's screens and overlays read: system insets, battery and signal
 * state and the wallpaper.
 */
public class Application extends AdsManager {

    private static Application instance;

    /** Left, top and right system insets of the home screen, in pixels. */
    public int leftInset;
    public int topInset;
    public int rightInset;

    /** The height of a home-screen cell, and how far an icon sits below its cell's top, in pixels. */
    public int cellHeight;
    public int iconPaddingTop;

    /** Battery level in percent and whether the battery is charging, kept current by a receiver. */
    public int batteryLevel;
    public boolean batteryCharging;

    /** Mobile signal strength, 0 (none) to 4 (full). */
    public int signalLevel;

    /** The current home-screen wallpaper, and a blurred copy of it for the panels. */
    public Bitmap wallpaperBitmap;
    public Bitmap blurBitmap;

    /** Whether the launcher's lock screen is showing. */
    public boolean lockScreenShowing;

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
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wallpaperBitmap = null;
                AppLauncher.getWallpaper(context);
                OverlayService service = OverlayService.overlayService;
                if (service != null && service.controlCenter != null) service.controlCenter.scheduleBackgroundUpdate();
                if (service != null && service.notificationCenter != null) service.notificationCenter.setBackgroundLater(null);
            }
        }, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) telephony.listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength strength) {
                signalLevel = strength.getLevel();
                OverlayService service = OverlayService.overlayService;
                if (service != null && service.controlCenter != null) service.controlCenter.scheduleSignalUpdate();
                if (service != null && service.notificationCenter != null) service.notificationCenter.updateSignalLater();
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private void updateBattery(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) batteryLevel = level * 100 / scale;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        batteryCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        OverlayService service = OverlayService.overlayService;
        if (service != null && service.controlCenter != null) service.controlCenter.scheduleBatteryUpdate();
        if (service != null && service.notificationCenter != null) {
            service.notificationCenter.scheduleBatteryUpdate();
            service.notificationCenter.postStatusUpdate();
        }
    }

    public boolean isWifiEnabled() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    /** Whether mobile data is on (without the phone permission, as the global setting says). */
    public boolean isMobileDataEnabled() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (telephony != null) return telephony.isDataEnabled();
        } catch (SecurityException e) {
            // without READ_PHONE_STATE the global setting tells
        }
        return Settings.Global.getInt(getContentResolver(), "mobile_data", 0) == 1;
    }

    /** The height of the accessibility top strip's help bubble: three times the strip's. */
    public int getHelpCenterExtAccHeight() {
        return AppPrefs.getInstance().getCenterExtAccHeight() * 3;
    }

    /** Whether the launcher is drawn dark, as the stored light / dark / system choice says. */
    public boolean isDarkTheme() {
        return AppPreferences.getInstance().isDarkMode();
    }
}
