/*
 * Drives the app library inside a real Home activity under Robolectric and checks its category
 * folders, folder-tile clicks, search, hidden apps, the app menu, the recent folder and Back
 * handling. setUp resets the shared singletons, installs seven test apps in three categories,
 * shows the library and waits in settle for its background load. The helpers then read the
 * library's private binding, its folder adapter and the apps' labels. Where a test needs row
 * views, it measures and lays out the list by hand before reading children.
 */
package com.ralrefen.openlauncher.al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.TestApps;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.databinding.AppLibraryBinding;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.core.AppDatabase;
import app.core.AppLauncher;
import app.core.AppMenuPopup;
import app.model.AppCategory;
import state.ItemState;

@RunWith(RobolectricTestRunner.class)
public class AppLibraryTest {

    private Application app;
    private Home home;
    private AppLibrary library;
    private AppLibraryBinding binding;

    @Before
    public void setUp() throws Exception {
        // Resets shared singletons first, so nothing an earlier test stored reaches this test's
        // library.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        // five photo apps: more than a folder tile shows, so the tile opens the folder
        for (String name : new String[]{"Camera", "Gallery", "Photos", "Scanner", "Studio"}) {
            TestApps.install(app, name, ApplicationInfo.CATEGORY_IMAGE);
        }
        // The accented label is what the search test folds; later tests find this app by the
        // package com.example.éclair.
        TestApps.install(app, "Éclair", ApplicationInfo.CATEGORY_GAME);
        TestApps.install(app, "Maps", ApplicationInfo.CATEGORY_MAPS);
        home = Robolectric.buildActivity(Home.class).setup().visible().get();
        library = home.binding.appDrawer;
        // The library's view binding is private, so it is read by reflection to reach the list,
        // search box, folder container and letter bar.
        binding = ReflectionHelpers.getField(library, "binding");
        home.showAppLibrary(true);
        settle();
    }

    /** Lets the library load off the UI thread and lay itself out. */
    private void settle() throws InterruptedException {
        // Thirty rounds of a 20 ms real sleep, about 600 ms in all, each followed by running
        // everything queued on the main looper, so results posted back from the background load
        // are applied.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<AppCategory> folders() {
        // The cast holds only while the list shows folders; during search the same list carries an
        // AppListAdapter instead.
        return ((CategoryFolderAdapter) binding.recyclerView.getAdapter()).getFolders();
    }

    private AppCategory folder(int id) {
        // Returns null when no folder has the id, which the recent-folder test checks before any
        // launch.
        for (AppCategory folder : folders()) if (folder.getId() == id) return folder;
        return null;
    }

    private static List<String> labels(List<App> apps) {
        List<String> labels = new ArrayList<>();
        for (App app : apps) labels.add(app.getLabel());
        return labels;
    }

    @Test
    public void theAppsAreSortedIntoTheirCategoryFolders() {
        // Labels come back in list order, so this checks both that each app sits in its category's
        // folder and that a folder's apps are sorted alphabetically.
        assertEquals(List.of("Camera", "Gallery", "Photos", "Scanner", "Studio"),
                labels(folder(ApplicationInfo.CATEGORY_IMAGE).getApps()));
        assertEquals(List.of("Éclair"), labels(folder(ApplicationInfo.CATEGORY_GAME).getApps()));
        assertEquals(List.of("Maps"), labels(folder(ApplicationInfo.CATEGORY_MAPS).getApps()));
        // the launcher's own entries have their folder, before the others, and stand in no other
        assertEquals(100, folders().get(0).getId());
        assertEquals(List.of("Launcher", "Launcher settings", "Weather"), labels(folders().get(0).getApps()));
        assertEquals(List.of(), labels(folder(9).getApps()));
    }

    @Test
    public void aFolderIconOpensItsApp() {
        RecyclerView list = binding.recyclerView;
        // A folder's list index is its adapter position; its view holder exists only because
        // settle let the list lay out.
        int position = folders().indexOf(folder(ApplicationInfo.CATEGORY_IMAGE));
        View tile = list.findViewHolderForAdapterPosition(position).itemView;
        CategoryFolder folder = tile.findViewById(com.ralrefen.openlauncher.R.id.categoryFolder);
        View firstIcon = ReflectionHelpers.getField(folder, "firstIcon");
        // a tile lower in its parent keeps its icons where they were inside it
        int top = firstIcon.getTop();
        // Moves the tile down 40 pixels at the same height; the icon's top is relative to the
        // tile, so it must not change.
        folder.layout(folder.getLeft(), folder.getTop() + 40, folder.getRight(), folder.getBottom() + 40);
        assertEquals(top, firstIcon.getTop());
        firstIcon.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Camera sorts first in the image folder, so the first icon starts its main activity.
        assertEquals(new ComponentName("com.example.camera", "com.example.camera.Main"), started.getComponent());
    }

    @Test
    public void searchFoldCaseAndAccentsAndTheLettersFollowTheList() throws Exception {
        binding.searchButton.performClick();
        settle();
        // Upper case without the accent, so a match proves both case folding and accent folding
        // against Éclair.
        binding.searchEditText.setText("ECLAIR");
        settle();
        AppListAdapter results = (AppListAdapter) binding.recyclerView.getAdapter();
        assertEquals(List.of("Éclair"), labels(results.getApps()));
        // a long press opens the menu and takes the press, so no tap opens the app too
        binding.recyclerView.measure(0, 0);
        binding.recyclerView.layout(0, 0, 500, 2000);
        assertTrue(binding.recyclerView.getChildAt(0).findViewById(R.id.container).performLongClick());
        AppMenuPopup.dismiss();

        binding.searchEditText.setText("");
        settle();
        List<String> letters = ReflectionHelpers.getField(binding.fastScrollView, "letters");
        // Expected are C for Camera, E for the folded Éclair, G, L for Launcher, M, P and S;
        // containsAll lets extra letters such as W for Weather pass.
        assertTrue(letters.containsAll(List.of("C", "E", "G", "L", "M", "P", "S")));
    }

    @Test
    public void aHiddenAppLeavesTheSearchListAndItsLetter() throws Exception {
        // hidden in the settings' hidden-apps list, which has Home refresh its apps on leaving
        AppDatabase database = AppDatabase.getInstance(app);
        // Gone hides the app in the database, and refreshApps has Home reread its apps.
        database.setItemState(Item.newAppItem(database.findApp("com.example.éclair")), ItemState.Gone);
        home.refreshApps();
        binding.searchButton.performClick();
        settle();
        binding.searchEditText.setText("ECLAIR");
        settle();
        assertEquals(List.of(), labels(((AppListAdapter) binding.recyclerView.getAdapter()).getApps()));
        binding.searchEditText.setText("");
        settle();
        // Éclair was the only app starting with E, so hiding it drops the letter as well.
        assertFalse(((List<?>) ReflectionHelpers.getField(binding.fastScrollView, "letters")).contains("E"));
    }

    @Test
    public void aHiddenAppsMenuOffersEnableWhichPutsItBackOnTheHomeScreen() throws Exception {
        // taken off the home screen by its menu's Hide
        AppDatabase database = AppDatabase.getInstance(app);
        // Delete takes Maps off the home screen; updatePages redraws the desktop pages.
        database.setItemState(Item.newAppItem(database.findApp("com.example.maps")), ItemState.Delete);
        home.binding.desktop.updatePages();
        View tile = binding.recyclerView.findViewHolderForAdapterPosition(folders().indexOf(folder(ApplicationInfo.CATEGORY_MAPS))).itemView;
        // the menu takes the long press, so lifting the finger does not also open the app
        assertTrue(((View) ReflectionHelpers.getField(tile.findViewById(R.id.categoryFolder), "firstIcon")).performLongClick());
        RecyclerView rows = ((PopupWindow) ReflectionHelpers.getStaticField(AppMenuPopup.class, "popup")).getContentView().findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 500, 2000);
        // app info, share, then enable: no icon-pack row, which acts on Home's icons only
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.label)).getText().toString());
        assertFalse(labels.contains(app.getString(R.string.menu_icon_pack)));
        assertEquals(app.getString(R.string.menu_enable), labels.get(2));
        rows.getChildAt(2).performClick();
        // Enable sets the state back to Visible, and the current desktop page again has a cell
        // tagged with the Maps item.
        assertEquals(ItemState.Visible, database.getItemState(database.findApp("com.example.maps")));
        List<String> shown = new ArrayList<>();
        for (View cell : home.binding.desktop.getCurrentPage().getAllCells()) shown.add(((Item) cell.getTag()).getLabel());
        assertTrue(shown.contains("Maps"));
    }

    @Test
    public void anOpenedAppShowsInTheRecentFolder() throws Exception {
        assertEquals(null, folder(101));
        // The launch is recorded; refreshRecentFolder then has the library rebuild folder 101,
        // which settle lets finish.
        AppLauncher.launchApp(app, AppDatabase.getInstance(app).findApp("com.example.maps"));
        library.refreshRecentFolder();
        settle();
        assertEquals(List.of("Maps"), labels(folder(101).getApps()));
    }

    @Test
    public void backClosesAnOpenFolderBeforeLeavingTheLibrary() throws Exception {
        View tile = binding.recyclerView.findViewHolderForAdapterPosition(
                folders().indexOf(folder(ApplicationInfo.CATEGORY_IMAGE))).itemView;
        // Clicking the tile itself, not one of its icons, opens the folder, since it holds five
        // apps.
        tile.findViewById(com.ralrefen.openlauncher.R.id.categoryFolder).performClick();
        settle();
        assertEquals(View.VISIBLE, binding.folderContainer.getVisibility());

        // The first Back only closes the open folder and leaves the library shown.
        home.onBackPressed();
        settle();
        assertEquals(View.GONE, binding.folderContainer.getVisibility());
        assertEquals(View.VISIBLE, library.getVisibility());

        // With no folder open, the second Back leaves the library.
        home.onBackPressed();
        settle();
        assertFalse(library.getVisibility() == View.VISIBLE);
    }
}
