/*
 * Robolectric tests of the Home screen: how installed apps are laid out, tapping an icon, the
 * pull-down panel, package install and removal broadcasts, and database persistence. setUp clears
 * the singletons and installs six apps, while each test builds Home itself when it needs it.
 * shownLabels gathers the labels of the dock and then of every desktop page, turning the pager to
 * each page in turn. The persistence test works on AppDatabase alone, calling Singletons.reset()
 * between steps so that each read comes from a database that has been closed and opened again.
 */
package com.ralrefen.openlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.TestApps;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import app.core.AppDatabase;
import state.ItemState;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        // Clears the database and preferences from the previous test before the apps are
        // installed.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        // Six apps, each with one launcher activity named after TestApps' convention.
        for (String name : new String[]{"Browser", "Camera", "Clock", "Mail", "Maps", "Phone"}) install(name);
    }

    private void install(String name) {
        TestApps.install(app, name, ApplicationInfo.CATEGORY_UNDEFINED);
    }

    /**
     * Every cell's tag is expected to be an Item.
     */
    private static List<String> labels(List<View> cells) {
        List<String> labels = new ArrayList<>();
        for (View cell : cells) labels.add(((Item) cell.getTag()).getLabel());
        return labels;
    }

    /**
     * Leaves the desktop pager on its last page, since it switches pages without animation to read
     * each one.
     */
    private List<String> shownLabels(Home home) {
        List<String> shown = labels(home.binding.dock.getCurrentPage().getAllCells());
        for (int i = 0; i < home.binding.desktop.getAdapter().getCount(); i++) {
            home.binding.desktop.setCurrentItem(i, false);
            shown.addAll(labels(home.binding.desktop.getCurrentPage().getAllCells()));
        }
        return shown;
    }

    @Test
    public void homeLaysOutTheInstalledAppsOnItsPagesAndDock() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        List<App> apps = AppDatabase.getInstance(app).getApps();
        // the six apps and the launcher's own entries (its start screen, its settings and its weather)
        assertEquals(9, apps.size());
        List<String> dock = labels(home.binding.dock.getCurrentPage().getAllCells());
        // The first three installed apps fill the dock, followed by the launcher's own entry.
        assertEquals(List.of("Browser", "Camera", "Clock", "Launcher"), dock);
        List<String> shown = shownLabels(home);
        // The 4 dock cells plus the desktop pages also come to 9, so each app appears exactly
        // once.
        assertEquals(9, shown.size());
        assertTrue(shown.containsAll(List.of("Mail", "Maps", "Phone", "Launcher settings", "Weather")));
    }

    @Test
    public void tappingAnIconOpensItsApp() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Index 1 is Camera in the dock order asserted above.
        View camera = home.binding.dock.getCurrentPage().getAllCells().get(1);
        camera.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The started component is the one TestApps registered for Camera.
        assertEquals(new ComponentName("com.example.camera", "com.example.camera.Main"), started.getComponent());
    }

    @Test
    public void aPullDownFromAFreeSpotOfTheDesktopOpensTheSearchPanel() {
        // visible() gives the desktop its size and its position in the window, which the touch
        // coordinates are based on.
        Home home = Robolectric.buildActivity(Home.class).setup().visible().get();
        View desktop = home.binding.desktop;
        int[] at = new int[2];
        desktop.getLocationInWindow(at);
        // below the two rows of icons
        float x = at[0] + desktop.getWidth() / 2f;
        // 70% of the desktop's height lies below the two rows of icons, on a free spot.
        float y = at[1] + desktop.getHeight() * 0.7f;
        long now = SystemClock.uptimeMillis();
        View window = home.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A move a quarter of the desktop's height downward, 50 ms after the down event, is
        // enough: the panel is visible with no up event sent.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + desktop.getHeight() / 4f, 0));
        assertEquals(View.VISIBLE, home.binding.panel.getVisibility());
    }

    /** What the system sends on an install or removal, delivered to the receiver the manifest names. */
    private void packageBroadcast(String action, String pkg) throws Exception {
        // EXTRA_REPLACING false marks a plain install or removal rather than an update.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, false);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver has to match; it is created through its no-argument
        // constructor and called directly, as the system would deliver the broadcast.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, intent);
        // the receiver updates the database off the UI thread, then the home screen on it
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anInstalledAppGetsAnIconAndARemovedOneLosesIt() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The package is installed before the broadcast, so the receiver can find it in the
        // package manager.
        install("Notes");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertNotNull(AppDatabase.getInstance(app).findApp("com.example.notes"));
        assertTrue(shownLabels(home).contains("Notes"));

        // The package is removed before the removal broadcast, matching the order the system
        // follows.
        packages.deletePackage("com.example.notes");
        packageBroadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.notes");
        assertNull(AppDatabase.getInstance(app).findApp("com.example.notes"));
        assertFalse(shownLabels(home).contains("Notes"));
    }

    @Test
    public void itemsKeepTheirPlaceAndStateAcrossReopeningTheDatabase() {
        AppDatabase database = AppDatabase.getInstance(app);
        // findApp works on the installed apps without Home being built.
        Item item = Item.newAppItem(database.findApp("com.example.maps"));
        item.setPage(1);
        item.setX(2);
        item.setY(3);
        database.saveItem(item, Item.DESKTOP);

        // reset() closes the database and clears its singleton, so the values read next come from
        // storage.
        Singletons.reset();
        Item read = find(AppDatabase.getInstance(app).getItems(), item.getId());
        assertEquals("Maps", read.getLabel());
        assertEquals(Item.DESKTOP, read.getContainer());
        assertEquals(1, read.getPage());
        assertEquals(2, read.getX());
        assertEquals(3, read.getY());
        assertEquals(ItemState.Visible, read.getState());

        // A state change alone also survives a reopen.
        AppDatabase.getInstance(app).setItemState(read, ItemState.Gone);
        Singletons.reset();
        read = find(AppDatabase.getInstance(app).getItems(), item.getId());
        assertEquals(ItemState.Gone, read.getState());

        AppDatabase.getInstance(app).deleteItem(read, false);
        Singletons.reset();
        assertNull(find(AppDatabase.getInstance(app).getItems(), item.getId()));
    }

    /**
     * Ids are compared with equals on the Long objects, not by reference.
     */
    private static Item find(List<Item> items, Long id) {
        for (Item item : items) if (item.getId().equals(id)) return item;
        return null;
    }
}
