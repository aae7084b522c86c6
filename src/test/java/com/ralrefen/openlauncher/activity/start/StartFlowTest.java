/*
 * Robolectric tests of the first-run path. SplashActivity requires the policy to be accepted, and
 * its default-launcher option sets the shown page's wallpaper. PermissionActivity then walks the
 * runtime permissions, drawing over other apps and notification access, and SelectThemeActivityV3
 * stores the chosen theme and restarts Home. Before each test the singletons are reset,
 * PermissionActivity's static allPermissionsGranted is set back to true by reflection, and the
 * notification-listener setting is emptied, because the static flag and the setting outlive a
 * single test. next pops the next started intent as a class, and resume repeats the pause-resume
 * cycle and waits out the step check and the fade.
 */
package com.ralrefen.openlauncher.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.activity.Home;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;

import app.core.AppPreferences;
import app.core.Wallpapers;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        // a process that has seen no missing step yet
        reset(PermissionActivity.class, "allPermissionsGranted", true);
        // no notification listener is on (an empty setting, so that androidx reads it afresh)
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    /**
     * Writes a static field by reflection; the null target works only for static fields, and
     * setAccessible lets it reach private ones.
     */
    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The activity the screen started next, if any. */
    private static Class<?> next(Activity activity) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk the started
        // intents, and a null result means none are left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void theSplashShowsAPagePerWallpaperAndStartWaitsForThePolicy() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Wallpapers.images.length, splash.pager.getAdapter().getCount());

        // With the policy unchecked, Start does nothing: no activity is started, the splash does
        // not finish, and the first run stays set.
        splash.policyCheckBox.setChecked(false);
        splash.startButton.performClick();
        assertNull(next(splash));
        assertFalse(splash.isFinishing());
        assertTrue(AppPreferences.getInstance().isFirstRun());
    }

    @Test
    public void startWithThePolicyAcceptedOpensThePermissionsAndEndsTheFirstRun() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the default-launcher box unchecked, Start skips the wallpaper and goes straight to
        // the permissions.
        splash.defaultLauncherCheckBox.setChecked(false);
        splash.policyCheckBox.setChecked(true);
        splash.startButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PermissionActivity.class, next(splash));
        assertTrue(splash.isFinishing());
        assertFalse(AppPreferences.getInstance().isFirstRun());

        // a later run goes straight on
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the first run over, setup alone forwards to the permissions, without a tap.
        assertEquals(PermissionActivity.class, next(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void asTheDefaultLauncherStartIgnoresTapsWhileTheWallpaperIsSet() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.defaultLauncherCheckBox.setChecked(true);
        splash.policyCheckBox.setChecked(true);
        splash.startButton.performClick();
        // The progress shows while the wallpaper task runs, and the second tap lands during that
        // time.
        assertEquals(android.view.View.VISIBLE, splash.startProgress.getVisibility());
        splash.startButton.performClick();
        // the task sets the page's wallpaper on the home screen, then the permissions follow once
        Class<?> started = null;
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds, for the background task to
        // post its result.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = next(splash);
        }
        assertEquals(PermissionActivity.class, started);
        // Nothing else was started, so the second tap added no second start.
        assertNull(next(splash));
        // The wallpaper set is the image of the pager's current page.
        assertTrue(WallpaperManager.getInstance(app).hasResourceWallpaper(Wallpapers.images[splash.pager.getCurrentItem()]));
    }

    private void resume(ActivityController<PermissionActivity> controller) {
        controller.pause().resume();
        // the step is checked a second after each resume, then the content fades out and in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    @Test
    public void thePermissionStepsAdvanceAsTheyAreGrantedAndSkipLeadsOn() throws Exception {
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        // Waits 1700 ms so that the first step shows before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        // step 3: the runtime permissions
        assertEquals(android.view.View.VISIBLE, activity.permissionListPanel.getVisibility());
        activity.grantButton.performClick();
        // Grant asks for the runtime permissions under this request code.
        assertEquals(1251, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once these four are granted, the next resume moves past the runtime step.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        resume(controller);
        // step 1: drawing over other apps
        assertEquals(app.getString(R.string.permission_overlay_title), activity.titleText.getText().toString());

        // Grant tapped twice: the grant reopens the screen once, and later changes do not
        activity.grantButton.performClick();
        activity.grantButton.performClick();
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // Allowed, ignored, then allowed again: three changes of the overlay op after the grant,
        // so the test can count how many times the screen is reopened.
        for (int mode : new int[]{AppOpsManager.MODE_ALLOWED, AppOpsManager.MODE_IGNORED, AppOpsManager.MODE_ALLOWED}) {
            shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), mode);
        }
        int reopened = 0;
        // Drains every started intent; those without a component, such as intents naming only an
        // action, are skipped instead of dereferenced.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (PermissionActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) reopened++;
        }
        // Two taps and three op changes still reopen the screen just once.
        assertEquals(1, reopened);
        resume(controller);
        // step 2: notification access, which may be skipped
        assertEquals(app.getString(R.string.permission_notification_title), activity.titleText.getText().toString());
        // Skip leads on without notification access.
        activity.skipButton.performClick();
        assertEquals(SelectThemeActivityV3.class, next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withEverythingGrantedTheThemePickerComesOnlyForTheLaunchersOwnTheme() throws Exception {
        // Everything is granted before the screen is built, including this package's listener
        // service in the secure setting below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.ralrefen.openlauncher.service.NotificationServiceCustom");

        // a later run with nothing missing goes straight home
        PermissionActivity later = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // As a later run with nothing missing, setup alone starts Home.
        assertEquals(Home.class, next(later));

        // A theme pack chosen in place of the launcher's own theme still leads to Home.
        AppPreferences.getInstance().setHomePackageName("com.example.themepack");
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class);
        PermissionActivity withPack = controller.setup().get();
        assertEquals(Home.class, next(withPack));
    }

    @Test
    public void theFirstGrantOfEverythingLeadsToTheThemePicker() throws Exception {
        // Built while the permissions are still missing, so the grants below arrive after the
        // screen has opened, unlike in the test above.
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.ralrefen.openlauncher.service.NotificationServiceCustom");
        resume(controller);
        // Granting everything after the screen opened leads to the theme picker rather than to
        // Home.
        assertEquals(SelectThemeActivityV3.class, next(controller.get()));
    }

    @Test
    public void pickingAThemeStoresItAndRestartsHome() throws Exception {
        SelectThemeActivityV3 picker = Robolectric.buildActivity(SelectThemeActivityV3.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the two built-in themes, no packs installed
        assertEquals(2, picker.pagerAdapter.getCount());
        // The second page is chosen, with the fullscreen-preview box checked.
        picker.binding.vPager.setCurrentItem(1);
        picker.binding.checkBox.setChecked(true);
        picker.binding.tvBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppPreferences.getInstance().isFullscreenPreview());
        // Picking a built-in theme stores this app's own package as the home package.
        assertEquals(app.getPackageName(), AppPreferences.getInstance().getHomePackageName());
        Intent home = shadowOf(picker).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Home is started with CLEAR_TASK, and the picker finishes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void fromTheSettingsThePickerOnlyGoesBack() throws Exception {
        // isSettings marks the picker as opened from the settings screen.
        Intent intent = new Intent(app, SelectThemeActivityV3.class).putExtra("isSettings", true);
        SelectThemeActivityV3 picker = Robolectric.buildActivity(SelectThemeActivityV3.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // There its button shows the apply string.
        assertEquals(app.getString(R.string.apply), picker.binding.tvBtn.getText().toString());
        picker.binding.tvBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the button starts nothing and only finishes the picker.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertTrue(picker.isFinishing());
    }
}
