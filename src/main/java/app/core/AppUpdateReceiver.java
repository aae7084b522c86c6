/*
 * Keeps the app database in step with package installs, updates and full removals, then asks the
 * home screen to reload its apps. onReceive reads the action and the package name from the
 * broadcast and hands the work to TaskRunner.execute. handlePackageEvent changes AppDatabase and
 * then posts the refresh to the main looper.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.model.App;

import java.util.ArrayList;

import app.util.Logger;
import app.util.TaskRunner;

public class AppUpdateReceiver extends BroadcastReceiver {


    private static void handlePackageEvent(String action, Context context, String pkgName, Intent intent) {
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            ArrayList<App> apps = new ArrayList<>(AppDatabase.getInstance(context).getApps(pkgName));
            // For an update, with EXTRA_REPLACING true, every entry is checked with findApp. One
            // missing entry clears ok, and the loop still checks the rest.
            if (intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
                // check if all classnames still exist
                boolean ok = true;
                for (App app : apps) {
                    if (AppDatabase.getInstance(context).findApp(app.getPackageName(), app.getClassName()) == null) {
                        ok = false;
                    }
                }
                if (ok) {
                    // all activities still known: update the existing entries
                    AppDatabase.getInstance(context).updateApps(apps);
                } else {
                    // otherwise replace all entries of the package
                    AppDatabase.getInstance(context).deleteApps(pkgName);
                    // Deleting first clears every entry of the package before the list is inserted
                    // again.
                    AppDatabase.getInstance(context).insertApps(apps);
                }
            } else {
                AppDatabase.getInstance(context).insertApps(apps);
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
            AppDatabase.getInstance(context).deleteApps(pkgName);
        }
        // the home screen shows the change
        new Handler(Looper.getMainLooper()).post(() -> {
            // Posted to the main looper because the home views belong to the UI thread. It is
            // skipped when no Home exists.
            if (Home.instance != null) Home.instance.refreshApps();
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            String pkgName = intent.getData().getSchemeSpecificPart();

            Logger.debug("AppUpdateReceiver " + action + " " + pkgName + "    " + intent.getExtras().getBoolean(Intent.EXTRA_REPLACING));
            TaskRunner.execute(() -> handlePackageEvent(action, context, pkgName, intent));
        } catch (Exception e) {
            Logger.error("AppUpdateReceiver " + e.getMessage());
        }
    }
}
