/*
 * Registers a fake app in Robolectric's package manager in three steps: the package itself, one
 * exported activity, and a MAIN/LAUNCHER intent filter on that activity. Launcher queries such as
 * the one Home makes therefore list each installed name as a launchable app.
 */
package com.ralrefen.openlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/** Installs apps in Robolectric's package manager as a device would list them: one launchable activity each. */
public final class TestApps {

    private TestApps() {
    }

    /** Installs com.example.<name lower-cased> with the given label and ApplicationInfo category. */
    public static void install(Context context, String name, int category) {
        // "Mail" becomes com.example.mail, the package name the tests assert on.
        String pkg = "com.example." + name.toLowerCase();
        // The activity class is always the package plus ".Main", for example
        // com.example.camera.Main.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = name;
        // The label is set on both the application and the activity, so either lookup returns the
        // given name.
        info.applicationInfo.nonLocalizedLabel = name;
        info.applicationInfo.category = category;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = name;
        activity.applicationInfo = info.applicationInfo;
        activity.exported = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without this filter the activity exists but no query for MAIN with LAUNCHER resolves it.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
