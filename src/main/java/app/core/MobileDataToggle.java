package app.core;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ralrefen.openlauncher.Application;

import app.util.TaskRunner;

/**
 * Mobile data: whether it is on (read off the UI thread; the answer comes on that thread), and
 * the system screen that switches it, since an app cannot switch it itself.
 */
public class MobileDataToggle {

    public static void checkEnabled(Context context, PermissionCallback callback) {
        TaskRunner.execute(() -> callback.onResult(Application.getInstance().isMobileDataEnabled()));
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
