/*
 * Robolectric tests of the wallpaper screens. WallpaperActivity lists one grid cell per entry of
 * Wallpapers.images, and a tap on a cell opens WallpaperActivityPreview with that cell's position.
 * In the preview, the apply flow with the lock target sets that image as the lock wallpaper only.
 * AsyncTasks are made to run on the calling thread, so the apply work finishes inside the click
 * and the checks that follow see its results.
 */
package com.ralrefen.openlauncher.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.core.AppPreferences;
import app.core.Wallpapers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        Singletons.reset();
        // The application is used to fetch the WallpaperManager and the expected strings.
        app = RuntimeEnvironment.getApplication();
        // the apply task runs within the tap
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void theGridListsTheWallpapersAndATapOpensThePreviewWithItsPosition() {
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        // Lets the adapter's items bind and lay out so that their view holders exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Wallpapers.images.length, activity.binding.recyclerView.getAdapter().getItemCount());

        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so the idle above must come first.
        activity.binding.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperActivityPreview.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void aWallpaperAppliedToTheLockScreenOnlyStoresItsPositionAndSetsTheLockWallpaper() {
        WallpaperManager manager = WallpaperManager.getInstance(app);
        // The wallpaper ids before the change, to tell which target the apply touched.
        int home = manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
        int lock = manager.getWallpaperId(WallpaperManager.FLAG_LOCK);

        // Preview of the third image, at position 2.
        Intent intent = new Intent(app, WallpaperActivityPreview.class).putExtra("position", 2);
        WallpaperActivityPreview preview = Robolectric.buildActivity(WallpaperActivityPreview.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Apply only shows the overlay; the tap on the target follows.
        preview.findViewById(R.id.apply).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.overlay).getVisibility());
        preview.findViewById(R.id.setLock).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // -2 as the default keeps an absent key from passing as position 2.
        assertEquals(2, AppPreferences.getInstance().getInt(R.string.pref_lock_wallpaper_position, -2));
        assertTrue(manager.hasResourceWallpaper(Wallpapers.images[2]));
        // The lock id changes while the home id stays the same, so only the lock screen was set.
        assertNotEquals(lock, manager.getWallpaperId(WallpaperManager.FLAG_LOCK));
        assertEquals(home, manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM));
        assertEquals(app.getString(R.string.wallpaper_applied), ShadowToast.getTextOfLatestToast());
        // The progress view is hidden again once the task is done.
        assertEquals(View.GONE, preview.findViewById(R.id.progress).getVisibility());
    }
}
