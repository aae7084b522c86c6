/*
 * Opens SettingsListActivity for each list kind through EXTRA_LIST and checks that taps, drags and
 * back presses are stored in AppPreferences, AppPrefs or AppDatabase and that Home, the app
 * library and OverlayService follow them. setUp resets singletons and installs Camera, Maps and
 * Phone so every list starts from the same apps. Some changes reach other screens only when the
 * settings list pauses, so those tests call controller.pause() and then settle. Private fields of
 * Home's app drawer, the desktop pager, the overlay and home cells are read through
 * ReflectionHelpers, and rowTexts reads rows from a list in child order, often after layOut.
 */
package com.ralrefen.openlauncher.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.dao.BaseTypeface;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.TestApps;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.al.CategoryFolderAdapter;
import com.ralrefen.openlauncher.databinding.AppLibraryBinding;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.ControlCenterItem;
import com.ralrefen.openlauncher.model.Item;
import com.ralrefen.openlauncher.service.OverlayService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.core.AppDatabase;
import app.core.AppPreferences;
import app.core.AppRegistry;
import app.core.DarkModeEvent;
import app.model.AppCategory;
import app.util.AppPrefs;
import state.ItemState;

@RunWith(RobolectricTestRunner.class)
public class SettingsListsTest {

    private Application app;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"Camera", "Maps", "Phone"}) {
            // Installed with no category, so none of the three starts in a typed category.
            TestApps.install(app, name, ApplicationInfo.CATEGORY_UNDEFINED);
        }
    }

    /** Lets work off the UI thread finish and the screens lay themselves out. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of 20 ms real sleep, each idling the main looper; idle runs only what is
        // due now, not tasks posted with a delay.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<SettingsListActivity> open(int list) {
        // The list kind travels as an int extra.
        Intent intent = new Intent(app, SettingsListActivity.class).putExtra(SettingsListActivity.EXTRA_LIST, list);
        return Robolectric.buildActivity(SettingsListActivity.class, intent).setup();
    }

    /** The row texts (label views) of a list, in order. */
    private static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Only attached rows are read, so rows outside the laid-out area are missing from the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static List<String> libraryLabels(Home home) {
        // The drawer keeps its binding in a private field, read here by reflection.
        AppLibraryBinding binding = ReflectionHelpers.getField(home.binding.appDrawer, "binding");
        List<String> labels = new ArrayList<>();
        // Flattens each folder's apps in folder order, so the index of a label shows which folder
        // holds it.
        for (AppCategory folder : ((CategoryFolderAdapter) binding.recyclerView.getAdapter()).getFolders()) {
            for (App app : folder.getApps()) labels.add(app.getLabel());
        }
        return labels;
    }

    @Test
    public void aHiddenAppIsStoredAndLeavesTheAppLibrary() throws Exception {
        // visible() attaches the window so the library lays out; settle then lets it fill.
        Home home = Robolectric.buildActivity(Home.class).setup().visible().get();
        settle();
        assertTrue(libraryLabels(home).contains("Maps"));

        ActivityController<SettingsListActivity> controller = open(SettingsListActivity.LIST_HIDDEN_APPS);
        RecyclerView list = controller.get().binding.list;
        List<String> rows = rowTexts(list, R.id.label);
        assertTrue(rows.containsAll(List.of("Camera", "Maps", "Phone")));

        // Tapping a row hides that app, stored on its item as state Gone.
        list.getChildAt(rows.indexOf("Maps")).performClick();
        Item stored = null;
        // If several items share the package the last one is checked; none at all fails with a
        // NullPointerException.
        for (Item item : AppDatabase.getInstance(app).getItems()) {
            if ("com.example.maps".equals(item.getPackageName())) stored = item;
        }
        assertEquals(ItemState.Gone, stored.getState());

        // The library drops Maps only after the list pauses and the looper settles.
        controller.pause();
        settle();
        assertFalse(libraryLabels(home).contains("Maps"));
        assertTrue(libraryLabels(home).contains("Camera"));

        // opened again, the list shows the stored state
        list = open(SettingsListActivity.LIST_HIDDEN_APPS).get().binding.list;
        rows = rowTexts(list, R.id.label);
        assertEquals(android.view.View.VISIBLE, list.getChildAt(rows.indexOf("Maps")).findViewById(R.id.tick).getVisibility());
    }

    @Test
    public void aChosenGestureActionIsStoredAndRunsOnThatGesture() {
        // EXTRA_GESTURE 1 picks the gesture being edited, the one read back below with
        // getGestureAction(1).
        ActivityController<SettingsListActivity> controller = Robolectric.buildActivity(SettingsListActivity.class,
                new Intent(app, SettingsListActivity.class).putExtra(SettingsListActivity.EXTRA_LIST, SettingsListActivity.LIST_GESTURE_ACTION)
                        .putExtra(SettingsListActivity.EXTRA_GESTURE, 1)).setup();
        RecyclerView list = controller.get().binding.list;
        List<String> rows = rowTexts(list, R.id.name);
        // Ten actions, with "None" first.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("None", rows.get(0));
        // nothing stored: a double tap does nothing, and that row is checked
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.check)).getDrawable() != null);

        list.getChildAt(rows.indexOf("Home")).performClick();
        // "Home" is the third row, and its stored value 2 matches that row position.
        assertEquals(2, AppPreferences.getInstance().getGestureAction(1));
        // Idled so the rows rebind before their check marks are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ImageView) list.getChildAt(2).findViewById(R.id.check)).getDrawable() != null);
        assertEquals(null, ((ImageView) list.getChildAt(0).findViewById(R.id.check)).getDrawable());

        ServiceController<OverlayService> overlay = Robolectric.buildService(OverlayService.class).create();
        // The service is created first so it is listening when the event is posted; the event
        // names the double-tap gesture, whose stored action starts Home.
        EventBus.getDefault().post(new DarkModeEvent("action_double_click_touch_button"));
        Intent started = shadowOf(overlay.get()).getNextStartedActivity();
        assertEquals(Home.class.getName(), started.getComponent().getClassName());
        overlay.destroy();
    }

    @Test
    public void aChosenPageTransitionIsStoredAndIsTheDesktopPagers() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The desktop keeps its transformer in a private field; index 0 is the default before any
        // choice.
        assertEquals(AppRegistry.pageTransformers[0].getTransformer(), ReflectionHelpers.getField(home.binding.desktop, "mPageTransformer"));

        RecyclerView list = open(SettingsListActivity.LIST_PAGE_TRANSITION).get().binding.list;
        List<String> rows = rowTexts(list, R.id.title);
        assertEquals(List.of("Default", "Fade", "Zoom out"), rows.subList(0, 3));
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox)).isChecked());

        // Tapping the third row stores 2 and the running Home's pager switches at once.
        list.getChildAt(2).performClick();
        assertEquals(2, AppPreferences.getInstance().getPageTransition());
        assertEquals(AppRegistry.pageTransformers[2].getTransformer(), ReflectionHelpers.getField(home.binding.desktop, "mPageTransformer"));
        // a Home started later reads the stored choice
        home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals(AppRegistry.pageTransformers[2].getTransformer(), ReflectionHelpers.getField(home.binding.desktop, "mPageTransformer"));
    }

    @Test
    public void aLockedAppIsStoredAndShownLocked() {
        RecyclerView list = open(SettingsListActivity.LIST_APP_LOCK).get().binding.list;
        List<String> rows = rowTexts(list, R.id.label);
        // Six rows although three apps were installed, since the list also includes apps such as
        // Launcher.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(List.of("Camera", "Launcher"), rows.subList(0, 2));
        assertEquals("Not locked", rowTexts(list, R.id.message).get(rows.indexOf("Maps")));

        // The toggle locks Maps only, leaving Camera unlocked.
        list.getChildAt(rows.indexOf("Maps")).findViewById(R.id.toggle).performClick();
        assertTrue(AppPreferences.getInstance().isAppLocked("com.example.maps"));
        assertFalse(AppPreferences.getInstance().isAppLocked("com.example.camera"));

        list = open(SettingsListActivity.LIST_APP_LOCK).get().binding.list;
        // A new list reads the stored lock and shows Maps as Locked.
        assertEquals("Locked", rowTexts(list, R.id.message).get(rowTexts(list, R.id.label).indexOf("Maps")));
    }

    @Test
    public void aPickedDefaultAppIsStoredAndOpensForItsRole() {
        // A preset for role 9 shows on the second row, whose app label becomes Maps.
        AppPreferences.getInstance().setDefaultPackage(9, "com.example.maps");
        RecyclerView list = open(SettingsListActivity.LIST_DEFAULT_APPS).get().binding.list;
        assertEquals(List.of("Camera", "Maps", "Calculator", "Photos"), rowTexts(list, R.id.tvName));
        assertEquals("Maps", rowTexts(list, R.id.tvAppLabel).get(1));

        // the camera row lists the apps; the one picked is stored and shown
        list.getChildAt(0).performClick();
        // Idled so the app choices replace the role rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> apps = rowTexts(list, R.id.textLabel);
        assertTrue(apps.containsAll(List.of("Camera", "Maps", "Phone")));
        list.getChildAt(apps.indexOf("Phone")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking Phone on the camera row stores it under role 7 in the preferences and in
        // AppRegistry's map.
        assertEquals("com.example.phone", AppPreferences.getInstance().getDefaultPackage(7));
        assertEquals("com.example.phone", AppRegistry.defaultPackages.get(7));
        // The list returns to the roles, and the camera row shows Phone.
        assertEquals("Phone", rowTexts(list, R.id.tvAppLabel).get(0));

        // the overlay's camera opens the picked app
        ServiceController<OverlayService> overlay = Robolectric.buildService(OverlayService.class).create();
        // The overlay's camera opens the app picked for role 7.
        overlay.get().openCamera();
        Intent started = shadowOf(overlay.get()).getNextStartedActivity();
        assertEquals("com.example.phone", started.getComponent().getPackageName());
        overlay.destroy();
    }

    /** Lays a list out tall enough for every row. */
    private static void layOut(RecyclerView list) {
        // measure(0, 0) leaves both sides unspecified; layout then fixes a 1080 by 10000 frame so
        // every row of these lists is bound as a child.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
    }

    @Test
    public void controlCentreItemsAreAddedRemovedAndMovedAndTheCentreFollows() {
        ActivityController<SettingsListActivity> controller = open(SettingsListActivity.LIST_CONTROL_CENTER);
        SettingsListActivity screen = controller.get();
        RecyclerView list = screen.binding.list;
        layOut(list);
        // the eight shown first, then the twelve others
        List<String> rows = rowTexts(list, R.id.tvName);
        // 20 rows: 8 shown plus 12 others.
        assertEquals(20, rows.size());
        assertEquals(List.of("Mobile data", "Location"), rows.subList(0, 2));
        // Index 8 is the first of the others.
        assertEquals("Contacts", rows.get(8));

        // tapping a shown row's button takes it out, an other row's button adds it at the end
        list.getChildAt(0).findViewById(R.id.ivAction).performClick();
        // Laid out again because the rows moved after the removal.
        layOut(list);
        list.getChildAt(rowTexts(list, R.id.tvName).indexOf("Calculator")).findViewById(R.id.ivAction).performClick();
        List<Integer> ids = new ArrayList<>();
        for (ControlCenterItem item : AppDatabase.getInstance(app).getControlCenterItems()) ids.add(item.getId());
        // Removing the first shown row and adding Calculator leaves seven of the original eight,
        // then Calculator's id 17 at the end.
        assertEquals(List.of(2, 3, 4, 5, 6, 7, 8, 17), ids);

        // dragging the camera up past two rows stores the new order, row by row as a drag goes
        for (int row = 2; row > 0; row--) {
            // Each step moves the row at position row up by one (2 to 1, then 1 to 0), relaid out
            // first so child indexes match adapter positions.
            layOut(list);
            screen.dragCallback.onMove(list, list.getChildViewHolder(list.getChildAt(row)), list.getChildViewHolder(list.getChildAt(row - 1)));
        }
        ids.clear();
        for (ControlCenterItem item : AppDatabase.getInstance(app).getControlCenterItems()) ids.add(item.getId());
        // The camera's id 4 is now first, showing each step was stored.
        assertEquals(List.of(4, 2, 3, 5, 6, 7, 8, 17), ids);
        // a shown row cannot go among the others
        assertFalse(screen.dragCallback.onMove(list, list.getChildViewHolder(list.getChildAt(1)), list.getChildViewHolder(list.getChildAt(12))));

        // adding stops at the centre's 12 slots
        for (String name : List.of("Contacts", "Phone", "Web search", "Email", "Storage")) {
            layOut(list);
            list.getChildAt(rowTexts(list, R.id.tvName).indexOf(name)).findViewById(R.id.ivAction).performClick();
        }
        assertEquals(12, AppDatabase.getInstance(app).getControlCenterItems().size());

        // leaving the list redraws the control centre, whose first slot is now the camera
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause();
        Intent redraw = shadowOf(app).getNextStartedService();
        // The redraw request carries ACION_DRAW_CENTER, spelled as the constant is.
        assertEquals(OverlayService.ACION_DRAW_CENTER, redraw.getAction());
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        ServiceController<OverlayService> overlay = Robolectric.buildService(OverlayService.class, redraw).create().startCommand(0, 1);
        // Two seconds of looper time so delayed drawing of the centre runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        View camera = ReflectionHelpers.getField(overlay.get().controlCenter, "cameraItem");
        // The camera item now fills the first slot, ccItem1.
        assertEquals(R.id.ccItem1, camera.getId());
        overlay.destroy();
    }

    /** The library's folder names, in order. */
    private static List<String> libraryFolders(Home home) {
        AppLibraryBinding binding = ReflectionHelpers.getField(home.binding.appDrawer, "binding");
        List<String> names = new ArrayList<>();
        for (AppCategory folder : ((CategoryFolderAdapter) binding.recyclerView.getAdapter()).getFolders()) {
            names.add(folder.getName());
        }
        return names;
    }

    @Test
    public void categoriesAreReorderedAndGivenAppsAndTheLibraryFollows() throws Exception {
        // A game and an audio app so typed folders appear beside the launcher's own.
        TestApps.install(app, "Chess", ApplicationInfo.CATEGORY_GAME);
        TestApps.install(app, "Radio", ApplicationInfo.CATEGORY_AUDIO);
        Home home = Robolectric.buildActivity(Home.class).setup().visible().get();
        settle();
        assertEquals(List.of("Launcher", "Games", "Music & audio", "Maps & travel", "Other"), libraryFolders(home));

        ActivityController<SettingsListActivity> controller = open(SettingsListActivity.LIST_CATEGORIES);
        SettingsListActivity screen = controller.get();
        RecyclerView list = screen.binding.list;
        layOut(list);
        assertEquals(List.of("Games", "Music & audio", "Video"), rowTexts(list, R.id.textName).subList(0, 3));
        // Dragging row 1 above row 0 stores an order with the first two ids swapped, [1, 0, 2].
        screen.dragCallback.onMove(list, list.getChildViewHolder(list.getChildAt(1)), list.getChildViewHolder(list.getChildAt(0)));
        assertEquals(List.of(1, 0, 2), AppPreferences.getInstance().getCategoryOrder().subList(0, 3));

        // a category lists its apps and then "add app", which lists every app to pick from
        layOut(list);
        // After the swap the second row is Games, which lists Chess and then "Add app".
        list.getChildAt(1).performClick();
        layOut(list);
        assertEquals(List.of("Chess", "Add app"), rowTexts(list, R.id.label));
        list.getChildAt(0).performClick();
        // Tapping an app row keeps the category open, its title still Games.
        assertEquals("Games", screen.binding.title.getText().toString());
        list.getChildAt(1).performClick();
        layOut(list);
        List<String> apps = rowTexts(list, R.id.textLabel);
        // Chess is ticked in the picker since it is already in Games.
        assertEquals(View.VISIBLE, list.getChildAt(apps.indexOf("Chess")).findViewById(R.id.imageCheck).getVisibility());
        list.getChildAt(apps.indexOf("Maps")).performClick();
        list.getChildAt(apps.indexOf("Chess")).performClick();
        // Picking Maps moves it into Games (id 0, first in the original order); tapping ticked
        // Chess takes it out, leaving it with category 9.
        assertEquals(0, AppDatabase.getInstance(app).findApp("com.example.maps").getCategoryId());
        assertEquals(9, AppDatabase.getInstance(app).findApp("com.example.chess").getCategoryId());

        // back goes up a level at a time
        screen.onBackPressed();
        layOut(list);
        // One back press returns from the picker to the category's apps, now Maps and "Add app".
        assertEquals(List.of("Maps", "Add app"), rowTexts(list, R.id.label));
        screen.onBackPressed();
        // A second back press returns to the list of categories.
        assertEquals("App library categories", screen.binding.title.getText().toString());

        controller.pause();
        settle();
        // The library follows the new order, Music & audio before Games.
        assertEquals(List.of("Launcher", "Music & audio", "Games", "Maps & travel", "Other"), libraryFolders(home));
        assertTrue(libraryLabels(home).indexOf("Maps") < libraryLabels(home).indexOf("Chess"));
        Singletons.reset();
        // After a singletons reset the database still reports category 0 for Maps, so the change
        // was stored and not only held in memory.
        assertEquals(0, AppDatabase.getInstance(app).findApp("com.example.maps").getCategoryId());
    }

    @Test
    public void aPickedFontIsStoredAndDrawsTheHomeLabelsAndTheStarStoresAFavourite() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView list = open(SettingsListActivity.LIST_FONTS).get().binding.list;
        List<String> rows = rowTexts(list, R.id.name);
        assertEquals(List.of("Roboto", "Serif", "Monospace"), rows);
        // Roboto is selected before any choice.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.selectedIcon).getVisibility());

        list.getChildAt(1).performClick();
        assertEquals("Serif", AppPrefs.getInstance().getCurrentFont());
        // Laid out again so the rows rebind with the new selection.
        layOut(list);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.selectedIcon).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.selectedIcon).getVisibility());

        // a home icon draws its label in the picked font
        View cell = home.binding.dock.getCurrentPage().getAllCells().get(0);
        // Drawing the first dock cell makes it prepare its label paint, read next from a private
        // field.
        cell.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        Paint label = ReflectionHelpers.getField(cell, "labelPaint");
        assertEquals(BaseTypeface.STYLE.Serif.getRegular(), label.getTypeface());

        list.getChildAt(2).findViewById(R.id.favorite).performClick();
        // The star on the third row marks Monospace as a favourite without marking the selected
        // Serif.
        assertTrue(AppPrefs.getInstance().isFavorite("Monospace"));
        assertFalse(AppPrefs.getInstance().isFavorite("Serif"));
    }
}
