/*
 * Robolectric tests for the menu that a long press opens on a desktop app icon, each driving one
 * menu row and checking the result. The result is checked in the database, on the desktop, in a
 * dialog or in the activity the row starts. setUp clears the app's static singletons, installs
 * five fake apps and builds a visible Home. The helpers then find an icon by its label, long-press
 * it and read the popup's list from AppMenuPopup's private static field. They lay that list out so
 * its rows exist as child views, and click a row by its string resource. rows(list) has to run
 * before tap(list, ...), since tap only searches children that layout has created.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.TestApps;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.activity.settings.SettingsOthers;
import com.ralrefen.openlauncher.model.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import state.ItemState;

@RunWith(RobolectricTestRunner.class)
public class AppMenuPopupTest {

    /**
     * The Robolectric application, used for resource strings, package installs and the database.
     */
    private Application app;
    /**
     * Built fresh in setUp for every test and shared by the helpers.
     */
    private Home home;

    @Before
    public void setUp() {
        // Runs first so the database and preferences start empty, as in a new process; otherwise
        // items stored by an earlier test would still be on the desktop.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        // The apps are installed before Home is built, so Home's first load already places their
        // icons.
        for (String name : new String[]{"Browser", "Camera", "Clock", "Mail", "Maps"}) {
            TestApps.install(app, name, ApplicationInfo.CATEGORY_UNDEFINED);
        }
        // visible() attaches the window so views get real sizes, which a long press and a popup
        // anchored to the icon need; idle() then runs the work Home posted to the main looper.
        home = Robolectric.buildActivity(Home.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The desktop icon of an app (Mail and Maps are on the first page). */
    private View icon(String label) {
        // Only the desktop's current page is searched; null means no cell there carries the label,
        // which the hide and disable tests use as proof that the icon is gone.
        for (View cell : home.binding.desktop.getCurrentPage().getAllCells()) {
            if (label.equals(((Item) cell.getTag()).getLabel())) return cell;
        }
        return null;
    }

    /** Long-presses the icon, lets the lift animation run, and answers the menu's rows. */
    private RecyclerView longPress(View icon) {
        icon.performLongClick();
        // Advances the main looper's clock by 500 ms, not wall time, so delayed posts run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The open menu is held in a private static field; a null here means the long press opened
        // no menu.
        PopupWindow popup = ReflectionHelpers.getStaticField(AppMenuPopup.class, "popup");
        assertNotNull(popup);
        return popup.getContentView().findViewById(R.id.recyclerView);
    }

    private static List<String> rows(RecyclerView list) {
        // measure(0, 0) passes unspecified specs, and the layout to 500 by 2000 pixels makes the
        // RecyclerView bind its rows as children; only rows that fit inside that height are
        // counted.
        list.measure(0, 0);
        list.layout(0, 0, 500, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
        return rows;
    }

    /**
     * label is a string resource id: its text is compared with each row's label, the first match
     * is clicked and the looper is advanced 500 ms for the click's effects. With no match, for
     * example when the list was never laid out, the test fails.
     */
    private void tap(RecyclerView list, int label) {
        String text = app.getString(label);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString())) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Queries the database on every call and returns the first item with that label, or null;
     * hidden items are still returned, which lets the hide and disable tests read their state.
     */
    private Item stored(String label) {
        for (Item item : AppDatabase.getInstance(app).getItems()) {
            if (label.equals(item.getLabel())) return item;
        }
        return null;
    }

    @Test
    public void anAppIconsMenuOffersTheRowsOfAnAppOnTheHomeScreen() {
        List<String> rows = rows(longPress(icon("Mail")));
        // The eight rows are compared in order, so a reordered menu fails this test as well.
        assertEquals(List.of(app.getString(R.string.menu_rename), app.getString(R.string.menu_app_info),
                app.getString(R.string.menu_icon_pack), app.getString(R.string.menu_share),
                app.getString(R.string.menu_hide), app.getString(R.string.menu_disable),
                app.getString(R.string.menu_uninstall), app.getString(R.string.menu_close)), rows);
        // the desktop does not swipe while the menu is open, and does again once it closes
        assertFalse((boolean) ReflectionHelpers.getField(home.binding.desktop, "swipeEnabled"));
        // dismiss() is static: it closes whichever menu is open, without needing the popup object.
        AppMenuPopup.dismiss();
        assertTrue((boolean) ReflectionHelpers.getField(home.binding.desktop, "swipeEnabled"));
    }

    @Test
    public void renameStoresTheNewLabelAndHomeShowsIt() {
        RecyclerView list = longPress(icon("Mail"));
        // Called only for its layout side effect, so that tap can find the row views.
        rows(list);
        tap(list, R.string.menu_rename);
        // The most recent dialog shown is the rename dialog, which is expected to be an
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("Letters");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the save and the desktop refresh posted to the main looper run before both are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(stored("Letters"));
        assertNotNull(icon("Letters"));
    }

    /**
     * Depth-first search in child order; it returns the first EditText found, or null if the tree
     * has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void hideTakesTheIconOffTheHomeScreen() {
        RecyclerView list = longPress(icon("Maps"));
        rows(list);
        tap(list, R.string.menu_hide);
        // Hide keeps the item's record and marks it ItemState.Delete, which is why stored() still
        // finds it.
        assertEquals(ItemState.Delete, stored("Maps").getState());
        assertNull(icon("Maps"));
    }

    @Test
    public void uninstallAsksThenStartsTheSystemsUninstall() {
        RecyclerView list = longPress(icon("Mail"));
        rows(list);
        tap(list, R.string.menu_uninstall);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the uninstall option in the dialog starts the system uninstall at once, with no
        // positive button to press.
        dialog.findViewById(R.id.radioUninstall).performClick();
        Intent uninstall = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The package name follows TestApps' naming: com.example. plus the lower-cased label.
        assertEquals("package:com.example.mail", uninstall.getDataString());
    }

    @Test
    public void disableAsksThenHidesTheApp() {
        RecyclerView list = longPress(icon("Maps"));
        rows(list);
        tap(list, R.string.menu_disable);
        // Disable only asks first: the icon stays on the desktop until the dialog is confirmed.
        assertNotNull(icon("Maps"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike hide's Delete state, a confirmed disable stores ItemState.Gone, and the icon
        // leaves the desktop either way.
        assertEquals(ItemState.Gone, stored("Maps").getState());
        assertNull(icon("Maps"));
    }

    @Test
    public void shareOffersTheAppsStorePageThroughAChooser() {
        RecyclerView list = longPress(icon("Mail"));
        rows(list);
        tap(list, R.string.menu_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, whose text is the store's details page for
        // the app's package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.mail", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void iconPackOpensTheIconPackChoiceAndThePickedPackIsStored() throws Exception {
        // an installed icon pack
        ResolveInfo pack = new ResolveInfo();
        // Registering a resolve info for the themes action makes the pack show up in any query for
        // that action.
        pack.activityInfo = new ActivityInfo();
        pack.activityInfo.packageName = "com.example.icons";
        pack.activityInfo.applicationInfo = new ApplicationInfo();
        pack.activityInfo.applicationInfo.nonLocalizedLabel = "Icons";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("org.adw.launcher.THEMES"), pack);
        RecyclerView list = longPress(icon("Mail"));
        rows(list);
        tap(list, R.string.menu_icon_pack);
        // The icon-pack row only starts SettingsOthers; Robolectric does not start it, so the test
        // builds it from the recorded intent.
        SettingsOthers settings = Robolectric.buildActivity(SettingsOthers.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // the launcher's own icons, then the pack
        dialog.getListView().performItemClick(null, 1, 1);
        View loading = settings.findViewById(R.id.loadingView);
        // The pack is applied off the main thread, so this waits up to about 2 seconds of real
        // time, in 20 ms sleeps, for the loading view to leave VISIBLE, idling the looper each
        // time so that posted results run.
        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        // The chosen pack's package is stored as the home package name.
        assertEquals("com.example.icons", AppPreferences.getInstance().getHomePackageName());
    }
}
