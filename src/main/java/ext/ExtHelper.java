/*
 * Keeps one instance, built on the application context, that adds views as overlay windows through
 * WindowManager: help bubbles, dialogs and a watermark. add() records each window the window
 * manager accepts in windows, and remove() drops it again, so clearExt() can take down all windows
 * still listed. Bubbles close on a tap, dialogs through their buttons and the watermark through
 * removeWatermark(); notifications go through NotificationManager on a channel named after the
 * app.
 */
package ext;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.tmp.ActivitySetDefaultLauncher;

import java.util.ArrayList;
import java.util.List;

import app.util.DimenUtils;

/**
 * The overlay service's extra windows: help bubbles, the dialogs that ask for a permission or for
 * the accessibility service, the recording watermark; and its notifications.
 */
public class ExtHelper {

    private static ExtHelper instance;

    private final Context context;
    /**
     * Overlay views currently attached; add() lists a view only after the window manager accepted
     * it.
     */
    private final List<View> windows = new ArrayList<>();
    /**
     * The watermark view while shown, otherwise null, so it is added at most once.
     */
    private View watermark;

    private ExtHelper(Context context) {
        // The application context lets the single instance outlive any activity, so activities it
        // starts need FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
    }

    public static synchronized ExtHelper get(Context context) {
        // The first caller's context fixes the instance; later contexts are ignored.
        if (instance == null) instance = new ExtHelper(context);
        return instance;
    }

    /** Removes every help bubble and dialog. */
    public void clearExt() {
        // Iterates over a copy because remove() takes each view out of windows during the loop.
        for (View view : new ArrayList<>(windows)) remove(view);
    }

    public void showHelp() {
        bubble(context.getString(R.string.help_touch_button), Gravity.CENTER);
    }

    /** The help of one of the edge strips: 1 the top strip, 2 the control centre's handle, 3 the home bar. */
    public void showHelpExt(int which) {
        // Any value other than 2 or 3 shows the pull-down help at the top; only 3 puts the bubble
        // at the bottom.
        int text = which == 2 ? R.string.help_cc_handle : which == 3 ? R.string.help_home_bar : R.string.help_pull_down;
        bubble(context.getString(text), which == 3 ? Gravity.BOTTOM : Gravity.TOP);
    }

    public void showCcHelp() {
        bubble(context.getString(R.string.help_cc_handle), Gravity.TOP | Gravity.END);
    }

    /** Asks to become the default home app (ActivitySetDefaultLauncher checks and asks). */
    public void requestDefaultLauncher() {
        context.startActivity(new Intent(context, ActivitySetDefaultLauncher.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * A dialog window: style 1 explains that a permission is needed (its button opens the overlay
     * permission), style 2 that the accessibility service is off (its button opens those settings).
     */
    public void showDialog(String title, String message, int style) {
        LinearLayout box = box();
        box.addView(text(title, 20));
        box.addView(text(message, 16));
        TextView open = text(context.getString(R.string.ext_open_settings), 16);
        open.setTextColor(Color.rgb(10, 132, 255));
        open.setOnClickListener(v -> {
            // The dialog closes before the settings screen opens.
            remove(box);
            // Any style other than 1 opens the accessibility settings; the package: URI points the
            // overlay screen at this app.
            Intent intent = style == 1
                    ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()))
                    : new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        TextView close = text(context.getString(R.string.popup_close), 16);
        close.setOnClickListener(v -> remove(box));
        box.addView(open);
        box.addView(close);
        add(box, Gravity.CENTER);
    }

    /** Posts a notification of the launcher's own. */
    public void showNotification(int icon, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = context.getString(R.string.app_name);
        // Channels exist from Android O on; creating one whose id already exists adds no second
        // channel, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id comes from the title, so a later notification with the same title replaces the
        // earlier one, and a null title uses id 0.
        manager.notify(title == null ? 0 : title.hashCode(), new NotificationCompat.Builder(context, channel)
                .setSmallIcon(icon).setContentTitle(title).setContentText(message).setAutoCancel(true).build());
    }

    /** A small mark in a corner while the screen is recorded. */
    public void showWatermark() {
        if (watermark != null) return;
        watermark = text(context.getString(R.string.app_name), 12);
        watermark.setAlpha(0.6f);
        add(watermark, Gravity.BOTTOM | Gravity.END);
    }

    public void removeWatermark() {
        if (watermark != null) remove(watermark);
        watermark = null;
    }

    private void bubble(String message, int gravity) {
        LinearLayout box = box();
        box.addView(text(message, 16));
        // A tap anywhere on the bubble dismisses it.
        box.setOnClickListener(v -> remove(box));
        add(box, gravity);
    }

    private LinearLayout box() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.argb(235, 40, 40, 40));
        int padding = DimenUtils.dpToPx(context, 16);
        box.setPadding(padding, padding, padding, padding);
        return box;
    }

    private TextView text(String value, int sp) {
        TextView text = new TextView(context);
        text.setText(value);
        text.setTextColor(Color.WHITE);
        text.setTextSize(sp);
        text.setPadding(0, DimenUtils.dpToPx(context, 4), 0, DimenUtils.dpToPx(context, 4));
        return text;
    }

    private void add(View view, int gravity) {
        // TYPE_APPLICATION_OVERLAY needs the overlay permission, and FLAG_NOT_FOCUSABLE leaves key
        // input with the window underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
            windows.add(view);
        } catch (RuntimeException ignored) {
            // without the overlay permission nothing is drawn
        }
    }

    private void remove(View view) {
        // The view leaves the list first, so the list stays right even when the window manager
        // throws.
        windows.remove(view);
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        } catch (RuntimeException ignored) {
            // already gone
        }
    }
}
