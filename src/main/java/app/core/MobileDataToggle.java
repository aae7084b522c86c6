package app.core;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.util.TaskRunner;

/**
 * Mobile data: whether it is on (read off the UI thread; the answer comes on that thread), and
 * the system screen that switches it, since an app cannot switch it itself.
 */
public class MobileDataToggle {

    public static void checkEnabled(Context context, PermissionCallback callback) {
        Context app = context.getApplicationContext();
        TaskRunner.execute(() -> callback.onResult(isEnabled(app)));
    }

    private static boolean isEnabled(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (telephony != null) return telephony.isDataEnabled();
        } catch (SecurityException e) {
            // without READ_PHONE_STATE the global setting tells
        }
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }

    public static void enable(Context context) {
        openSettings(context);
    }

    public static void disable(Context context) {
        openSettings(context);
    }

    private static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
