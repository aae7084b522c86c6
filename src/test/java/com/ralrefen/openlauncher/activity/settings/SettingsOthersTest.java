/*
 * Robolectric tests for the SettingsOthers screen: each test changes one row, then checks both the
 * value stored in AppPreferences and something that reads it back, such as the overlay service's
 * notification header, a second copy of the screen, Home's app-library icons or the icon-pack
 * label. Singletons.reset runs before each test so stored values from earlier tests don't carry
 * over. The default time zone is saved in zone and restored after each test, because the
 * time-format test changes it for the whole JVM. settle drains the main looper in rounds so that
 * results posted from background loads are seen.
 */
package com.ralrefen.openlauncher.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.databinding.AppLibraryBinding;
import com.ralrefen.openlauncher.service.OverlayService;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

import app.ads.AdsManager;
import app.core.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsOthersTest {

    /**
     * Read when JUnit creates the instance for a test, which happens before that test changes the
     * default, so tearDown can put the original zone back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        Singletons.reset();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static SettingsOthers open() {
        // setup drives the activity through create, start, resume and visible; each call builds a
        // new instance, so a second call reads the stored preferences afresh.
        return Robolectric.buildActivity(SettingsOthers.class).setup().get();
    }

    /** The main looper's work, and the panels' loads off it, done. */
    private static void settle() throws InterruptedException {
        // Ten rounds of idle with a 15 ms sleep give background loads about 150 ms to post back; a
        // single idle would miss tasks posted after it returns.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }

    @Test
    public void theTimeFormatSwitchStoresItAndTheNotificationHeaderShowsTheNewFormat() throws Exception {
        // a zone where it is now 15 o'clock, so "hh" and "kk" differ
        int utcHour = (int) (System.currentTimeMillis() / 3_600_000L % 24);
        // Hours to add to UTC to reach 15 o'clock: at 09 UTC this gives 6, and at 20 UTC
        // floorMod(-5, 24) gives 19.
        int offset = Math.floorMod(15 - utcHour, 24);
        // Offsets above 14 are written as the same hour west of GMT, so 19 becomes GMT-5, which
        // still gives 20 - 5 = 15.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 14 ? "-" + (24 - offset) : "+" + offset)));
        // Starts in 12-hour mode so the header reads "03:" and one tap of the row turns 24-hour
        // mode on.
        AppPreferences.getInstance().set24HourFormat(false);
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class).create();
        OverlayService overlay = controller.get();
        // Draws the notification centre, and the callback sets its panel visible; settle then lets
        // the posted work run.
        overlay.drawNC(() -> overlay.notificationCenter.setPanelVisible(true));
        settle();
        View centre = overlay.notificationCenter;
        // The centre is measured and laid out by hand at 1080 by 2000 pixels before its header's
        // text is read.
        centre.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        centre.layout(0, 0, 1080, 2000);
        // the header's first line is its time
        TextView time = (TextView) ((ViewGroup) centre.findViewById(R.id.header)).getChildAt(0);
        // In 12-hour form, 15 o'clock reads 03.
        assertTrue(time.getText().toString().startsWith("03:"));

        SettingsOthers settings = open();
        // A tap on the row, not on the switch itself, flips the switch and stores the new format.
        settings.binding.timeFormatRow.performClick();
        settle();
        assertTrue(settings.binding.timeFormatSwitch.isChecked());
        assertTrue(AppPreferences.getInstance().is24HourFormat());
        // The same TextView read earlier now starts with "15:", so the already open header follows
        // the preference change.
        assertTrue(time.getText().toString().startsWith("15:"));
        // Destroys the service so its overlay does not outlive the test.
        controller.destroy();
    }

    @Test
    public void theBatteryPercentageSwitchTurnedOffIsStoredAndReadBackOff() {
        SettingsOthers settings = open();
        // The percentage switch starts checked.
        assertTrue(settings.binding.featureSwitch.isChecked());
        settings.binding.featureRow.performClick();
        assertFalse(AppPreferences.getInstance().isBatteryPercentShown());
        // A freshly opened screen shows the stored off value.
        assertFalse(((Switch) open().findViewById(R.id.featureSwitch)).isChecked());
    }

    @Test
    public void thePercentageDialogStoresTheSeekBarsValueAndHomesCellsFollowIt() throws Exception {
        SettingsOthers settings = open();
        settings.binding.percentageRow.performClick();
        // Lets the dialog opened by the row's tap show.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        IndicatorSeekBar slider = dialog.findViewById(R.id.colorMatricSlider);
        TextView label = dialog.findViewById(R.id.tvColorMatrix);
        // The dialog opens at the stored 90.
        assertEquals("Orientation: 90%", label.getText().toString());

        // a drag to the bar's right end
        long now = SystemClock.uptimeMillis();
        // The touches fall at half the bar's height.
        float y = slider.getHeight() / 2f;
        // One gesture sharing the same down time: down at the middle, a move to the right end 50
        // ms later, and up after 100 ms.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        // The value is stored during the drag, while the dialog is still open.
        assertEquals(100, AppPreferences.getInstance().getPercentage());
        assertEquals("Orientation: 100%", label.getText().toString());

        // Dismissing the dialog and idling lets the row's text pick up the new value.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100%", settings.binding.percentageText.getText().toString());

        // Home's app-library folders draw their icons at the full half cell: width / columns / 2
        Home home = Robolectric.buildActivity(Home.class).setup().visible().get();
        home.showAppLibrary(true);
        settle();
        // The drawer keeps its binding in a private field, so it is read by reflection.
        AppLibraryBinding library = ReflectionHelpers.getField(home.binding.appDrawer, "binding");
        View folder = library.recyclerView.getChildAt(0).findViewById(R.id.categoryFolder);
        View icon = ReflectionHelpers.getField(folder, "firstIcon");
        // With integer division, a 1080-pixel width and 4 columns, for example, give 1080 / 4 / 2
        // = 135.
        assertEquals(AdsManager.getInstance().getScreenWidth() / home.getResources().getInteger(R.integer.default_columns) / 2,
                icon.getLayoutParams().width);
    }

    @Test
    public void theChosenIconPacksNameShowsThoughItHasNoLauncherEntry() {
        // A package with an ApplicationInfo but no activities, so it has no launcher entry; its
        // label comes from nonLocalizedLabel.
        ApplicationInfo pack = new ApplicationInfo();
        pack.packageName = "com.example.glass";
        pack.nonLocalizedLabel = "Glass icons";
        PackageInfo info = new PackageInfo();
        info.packageName = pack.packageName;
        info.applicationInfo = pack;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Makes the installed package the chosen icon pack.
        AppPreferences.getInstance().setHomePackageName(pack.packageName);
        assertEquals("Glass icons", open().binding.iconPackName.getText().toString());
    }
}
