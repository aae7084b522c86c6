package app.core;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small checks the overlays share: which notifications they show, the battery picture, today's
 * date, the network, and whether this app is the default home app.
 */
public class NetworkChecker {

    /** Told whether this app is the default home app: 1 yes, 2 no. */
    public interface Callback {
        void onResult(int result);
    }

    /**
     * 0 when the panels show (and count) the notification; else why not: 1 this app's own, 2 an
     * ongoing one (media, running services), 3 a group's summary, 4 one with nothing to read.
     */
    public static int getNotificationFlag(Context context, StatusBarNotification sbn) {
        if (sbn.getPackageName().equals(context.getPackageName())) return 1;
        Notification notification = sbn.getNotification();
        if (sbn.isOngoing() || (notification.flags & Notification.FLAG_NO_CLEAR) != 0) return 2;
        if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) return 3;
        CharSequence title = notification.extras == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) return 4;
        return 0;
    }

    /** Fills the battery picture to the level: green while charging, red at 20 % or less. */
    public static void updateBatteryIcon(int level, boolean charging, ImageView icon) {
        int color = charging ? Color.rgb(52, 199, 89) : level <= 20 ? Color.rgb(255, 59, 48) : Color.WHITE;
        ClipDrawable fill = new ClipDrawable(new ColorDrawable(color), Gravity.START, ClipDrawable.HORIZONTAL);
        fill.setLevel(Math.max(0, Math.min(100, level)) * 100);
        icon.setImageDrawable(fill);
    }

    public static String getWeekday() {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());
    }

    public static String getDayOfMonth() {
        return new SimpleDateFormat("d", Locale.getDefault()).format(new Date());
    }

    public static String getMonthName() {
        return new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date());
    }

    /** Whether the device is on a network that reaches the internet. */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null || manager.getActiveNetwork() == null) return false;
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static void checkDefaultLauncher(Activity activity, Callback callback) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = activity.getPackageManager().resolveActivity(home, 0);
        boolean isDefault = info != null && info.activityInfo != null
                && activity.getPackageName().equals(info.activityInfo.packageName);
        callback.onResult(isDefault ? 1 : 2);
    }

    /** When this app is not the default home app yet, opens the system's choice of home app. */
    public static void setDefaultLauncher(Context context, boolean isDefault) {
        if (isDefault) return;
        Intent settings = new Intent(Settings.ACTION_HOME_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (settings.resolveActivity(context.getPackageManager()) == null) {
            settings = new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(settings);
    }
}
