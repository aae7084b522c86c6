/*
 * Checks that a tap on the overlay service's floating touch button runs the configured global
 * action through the accessibility service. The test turns on the needed preferences and connects
 * AccessibilityServiceExt by hand, so it becomes the static instance and adds its control-center
 * window. It then starts OverlayService and feeds its button a down and an up event.
 */
package com.ralrefen.openlauncher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import app.controlcenter.CenterExtAccView;
import app.core.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {

    private ServiceController<OverlayService> overlay;

    @Before
    public void setUp() {
        Singletons.reset();
        // Grants overlay permission, so the services may add their windows to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Set only by a test that starts the overlay service; destroying it ends that service's
        // lifecycle before the next test.
        if (overlay != null) overlay.destroy();
    }

    private static List<View> windows() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow window manager keeps the views added to it, so the test can look for the
        // service's window.
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    @Test
    public void touchButtonTapRunsTheChosenGlobalActionThroughTheService() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putBoolean(R.string.pref_center_ext_acc_enabled, true);
        prefs.putBoolean(R.string.pref_touch_enabled, true);
        // a single tap runs function 3: back
        prefs.setGestureAction(0, 3);
        AccessibilityServiceExt service = Robolectric.buildService(AccessibilityServiceExt.class).create().get();
        // Robolectric's create does not connect an accessibility service, so onServiceConnected is
        // called directly; the asserts then check that it set the static instance and added a
        // CenterExtAccView window.
        service.onServiceConnected();
        assertSame(service, AccessibilityServiceExt.instance);
        assertTrue(windows().stream().anyMatch(v -> v instanceof CenterExtAccView));

        overlay = Robolectric.buildService(OverlayService.class,
                new Intent(RuntimeEnvironment.getApplication(), OverlayService.class)).create().startCommand(0, 1);
        View button = overlay.get().touchButton;
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Same down time and point, with the up event 50 ms later: a short tap with no movement.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advances the main looper's clock by a second, so any delayed tap handling has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Exactly one action, back, must have reached the connected service.
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }
}
