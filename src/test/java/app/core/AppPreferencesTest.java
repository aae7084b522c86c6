/*
 * Tests of the AppPreferences singleton: its defaults, values that outlive a new instance because
 * they are written to the default SharedPreferences file, dark mode read back through the
 * Application, the clamping of page transitions, gesture labels, and the switch to a custom icon
 * pack. Every test starts from Singletons.reset(), so each getInstance() builds a new object over
 * whatever storage the test has written.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.theme.IconPackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ads.AdsManager;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Before
    public void newInstance() {
        // Without this, an instance left by an earlier test would carry that test's values into
        // the default checks.
        Singletons.reset();
    }

    @Test
    public void theManifestsApplicationIsTheSharedAppObject() {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's Application subclass is the object Robolectric runs, and the same object
        // answers both Application.getInstance() and AdsManager.getInstance().
        assertTrue(context instanceof Application);
        assertSame(context, Application.getInstance());
        assertSame(context, AdsManager.getInstance());
    }

    @Test
    public void valuesAreStoredUnderTheirResourceKeysAndOutliveTheInstance() {
        AppPreferences prefs = AppPreferences.getInstance();
        // Defaults before anything is set: the control center is on and the home grid has 4
        // columns.
        assertTrue(prefs.isControlCenterEnabled());
        assertEquals(Integer.valueOf(4), Integer.valueOf(prefs.getHomeColumns()));

        prefs.setControlCenterEnabled(false);
        // The grid size set here is read back as the column count, 5.
        prefs.setHomeGridSize(5);
        prefs.set24HourFormat(true);

        // Clearing the static instance forces getInstance() to build a new object, which can only
        // see these values by reading them from storage.
        AppPreferences.instance = null;
        AppPreferences again = AppPreferences.getInstance();
        assertFalse(again.isControlCenterEnabled());
        assertEquals(5, again.getHomeColumns());
        assertTrue(again.is24HourFormat());
        // the key is the text of the pinned string resource
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0x7f12029d, R.string.pref_control_center_enabled);
        // Reads the package's default preferences file directly with true as the fallback, so
        // false proves the value was written under the resource's text as key.
        assertFalse(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.pref_control_center_enabled), true));
    }

    @Test
    public void darkModeFollowsTheStoredChoiceOrTheSystem() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setDarkMode(true);
        // Application.isDarkTheme() follows the stored choice in both directions.
        assertTrue(Application.getInstance().isDarkTheme());
        prefs.setDarkMode(false);
        assertFalse(Application.getInstance().isDarkTheme());
    }

    @Test
    @Config(qualifiers = "night")
    public void followingTheSystemReadsItsNightMode() {
        // Under the night qualifier, with no choice stored, the setting reads 2 and isDarkMode()
        // follows the system's night mode.
        assertEquals(2, AppPreferences.getInstance().getDarkModeSetting());
        assertTrue(AppPreferences.getInstance().isDarkMode());
    }

    @Test
    public void anOutOfRangePageTransitionFallsBackToTheDefault() {
        AppPreferences prefs = AppPreferences.getInstance();
        // length is one past the last index, so the stored value is out of range and is read back
        // as 0; the last valid index is kept as it is.
        prefs.setPageTransition(AppRegistry.pageTransformers.length);
        assertEquals(0, prefs.getPageTransition());
        prefs.setPageTransition(AppRegistry.pageTransformers.length - 1);
        assertEquals(AppRegistry.pageTransformers.length - 1, prefs.getPageTransition());
    }

    @Test
    public void gestureLabelsNameTheFunctionStoredForEachGesture() {
        AppPreferences prefs = AppPreferences.getInstance();
        Context context = RuntimeEnvironment.getApplication();
        // a single press opens the touch panel until the user chooses otherwise; the others do nothing
        assertEquals(context.getString(R.string.gesture_touch_panel), prefs.getGestureActionLabel(0));
        assertEquals(context.getString(R.string.gesture_none), prefs.getGestureActionLabel(1));
        // setGestureAction takes the gesture's index and a function index; function 8 is labelled
        // as screen recording.
        prefs.setGestureAction(1, 8);
        assertEquals(context.getString(R.string.gesture_record_screen), prefs.getGestureActionLabel(1));
    }

    @Test
    public void anIconPackChoiceSwitchesToTheCustomTheme() {
        AppPreferences prefs = AppPreferences.getInstance();
        // No icon pack is chosen by default; storing a home package name on its own is enough for
        // IconPackManager to report a custom pack.
        assertFalse(IconPackManager.get().customIconPack());
        prefs.setHomePackageName("com.example.iconpack");
        assertTrue(IconPackManager.get().customIconPack());
    }
}
