package app.core;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.activity.AppUnlockActivity;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.theme.ItemIconPack;
import com.ralrefen.openlauncher.widget.BlurViewNotification;

import java.util.ArrayList;

import app.util.Logger;

/** Starts apps and the launcher's home screen, and finds installed theme packs. */
public class AppLauncher {

    public static void launchApp(Context context, App app) {
        launchApp(context, app, null);
    }

    /**
     * Opens an app's activity; with a view, the app grows out of it. A locked app first asks for the
     * app-lock password, when one is stored (AppUnlockActivity opens it on a match).
     */
    public static void launchApp(Context context, App app, View from) {
        if (AppPreferences.getInstance().isAppLocked(app.getPackageName())
                && !AppPreferences.getInstance().getCategoryPassword().isEmpty()) {
            context.startActivity(new Intent(context, AppUnlockActivity.class)
                    .putExtra(AppUnlockActivity.EXTRA_PACKAGE, app.getPackageName())
                    .putExtra(AppUnlockActivity.EXTRA_CLASS, app.getClassName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        launchUnlocked(context, app, from);
    }

    /** Opens an app's activity without asking for its lock. */
    public static void launchUnlocked(Context context, App app, View from) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app.getPackageName(), app.getClassName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            if (from != null && from.getWidth() > 0) {
                context.startActivity(intent, ActivityOptions.makeScaleUpAnimation(from, 0, 0,
                        from.getWidth(), from.getHeight()).toBundle());
            } else {
                context.startActivity(intent);
            }
            // for the library's recently-used folder ("1": opened from an icon)
            AppDatabase.getInstance(context).insertAppClick(app.getPackageName(), "1");
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.logError("launchApp " + app.getPackageName(), e);
        }
    }

    /** The home-screen wallpaper as a bitmap (the one Application keeps, else the system's), or null. */
    public static Bitmap getWallpaper(Context context) {
        Bitmap kept = Application.getInstance().wallpaperBitmap;
        if (kept != null && !kept.isRecycled()) return kept;
        try {
            Drawable wallpaper = WallpaperManager.getInstance(context).getDrawable();
            if (wallpaper instanceof BitmapDrawable) {
                Application.getInstance().wallpaperBitmap = ((BitmapDrawable) wallpaper).getBitmap();
                return Application.getInstance().wallpaperBitmap;
            }
        } catch (SecurityException | LinkageError e) {
            // no permission to read it, or no wallpaper service: the panels use their own background
            Logger.logError("wallpaper", e);
        }
        return null;
    }

    /** The frosted backgrounds inside a view, at any depth. */
    public static ArrayList<BlurViewNotification> findBlurViews(ViewGroup group) {
        ArrayList<BlurViewNotification> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof BlurViewNotification) found.add((BlurViewNotification) child);
            if (child instanceof ViewGroup) found.addAll(findBlurViews((ViewGroup) child));
        }
        return found;
    }

    /** A builder for the app's dialogs, in the screen's own theme. */
    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Opens the home screen, bringing the running one to the front. */
    public static void launchHome(Context context) {
        Intent intent = new Intent(context, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Starts the home screen anew, so it draws with a newly chosen theme. */
    public static void restart(Activity activity) {
        Intent intent = new Intent(activity, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Adds to packs each installed app with an activity that answers the theme intent, once per
     * package, named by its app label.
     */
    public static void queryIconPacks(Context context, ArrayList<ItemIconPack> packs, Intent intent) {
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(intent, PackageManager.GET_META_DATA)) {
            String packageName = info.activityInfo.packageName;
            boolean known = false;
            for (ItemIconPack pack : packs) {
                if (pack.getPackageName().equals(packageName)) known = true;
            }
            if (!known) {
                packs.add(new ItemIconPack(info.activityInfo.applicationInfo.loadLabel(pm).toString(), packageName));
            }
        }
    }
}
