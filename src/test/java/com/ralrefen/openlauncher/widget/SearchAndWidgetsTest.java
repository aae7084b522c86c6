/*
 * Exercises the Home search panel and the widget area under Robolectric. Search tests install
 * seven apps and a fake contacts provider, type into the panel, lay out its two result lists by
 * hand and check matches, launches, recording and dialing. Widget tests register two fake widget
 * providers and go through the widget area's add button, WidgetPickerActivity and the activity
 * result back into Home. They then drive the widget's long-press menu to remove or rename it,
 * checking the area, AppWidgetManager and the database; the rename test builds a new Home to check
 * that the label persists.
 */
package com.ralrefen.openlauncher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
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
import com.ralrefen.openlauncher.activity.WidgetPickerActivity;
import com.ralrefen.openlauncher.databinding.SearchPanelBinding;
import com.ralrefen.openlauncher.model.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.core.AppDatabase;
import app.core.AppMenuPopup;

@RunWith(RobolectricTestRunner.class)
public class SearchAndWidgetsTest {

    /** The device's contacts: three with a phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are the ones the caller asked for; each row below has four values, and
            // MatrixCursor.addRow throws unless the projection has exactly four columns, which the
            // rows fill as id, name, number, then null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Stripping % wildcards and lowercasing turns the LIKE pattern into a plain
            // case-insensitive substring test, so "%ma%" becomes "ma"; a null or empty args array
            // would throw here.
            String wanted = args[0].replace("%", "").toLowerCase();
            Object[][] rows = {{1L, "Marta", "555-0101", null}, {2L, "Mario", "555-0102", null}, {3L, "Zoe", "555-0103", null}};
            for (Object[] row : rows) {
                // "ma" keeps Marta and Mario and drops Zoe; "zoe" keeps only Zoe.
                if (((String) row[1]).toLowerCase().contains(wanted)) cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private Home home;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        // "ma" matches six of these names, Magic through Matches, but not Notes.
        for (String name : new String[]{"Magic", "Mail", "Mango", "Maps", "Market", "Matches", "Notes"}) {
            TestApps.install(app, name, ApplicationInfo.CATEGORY_UNDEFINED);
        }
        // Registers Contacts under the contacts authority, so the panel's contact queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granted so the panel is allowed to read contacts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        home = Robolectric.buildActivity(Home.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SearchPanelBinding search(String text) {
        home.binding.panel.open();
        // The panel's binding is private, so reflection reaches its input and result lists.
        SearchPanelBinding panel = ReflectionHelpers.getField(home.binding.panel, "binding");
        // Nothing idles the looper after this, so the search has to fill both adapters before
        // setText returns.
        panel.searchInput.setText(text);
        layout(panel.searchApps);
        layout(panel.searchContacts);
        return panel;
    }

    private static void layout(RecyclerView list) {
        // Exactly 600 wide with an UNSPECIFIED height (spec 0); the 600 by 3000 layout then
        // creates the row views getChildAt reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 600, 3000);
    }

    @Test
    public void typingListsTheMatchingAppsAndContactsAndShowMoreShowsMore() {
        SearchPanelBinding panel = search("ma");
        // Of the six matches, four show before Show more.
        assertEquals(4, panel.searchApps.getAdapter().getItemCount());
        assertEquals(2, panel.searchContacts.getAdapter().getItemCount());
        assertEquals("Marta", ((TextView) panel.searchContacts.getChildAt(0).findViewById(R.id.name)).getText().toString());

        panel.searchShowMore.performClick();
        // Show more widens the list to all six matches.
        assertEquals(6, panel.searchApps.getAdapter().getItemCount());
    }

    @Test
    public void aResultOpensItsAppAndIsRecorded() {
        SearchPanelBinding panel = search("notes");
        // a long press opens the menu and takes the press, so no tap opens the app too
        assertTrue(panel.searchApps.getChildAt(0).performLongClick());
        AppMenuPopup.dismiss();
        layout(panel.searchApps);
        panel.searchApps.getChildAt(0).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), started.getComponent());
        // The launch is recorded, so Notes comes first among the recent apps.
        assertEquals("Notes", AppDatabase.getInstance(app).getRecentApps(System.currentTimeMillis(), "2").get(0).getLabel());
        // Opening a result also closes the search panel.
        assertEquals(View.GONE, home.binding.panel.getVisibility());
    }

    @Test
    public void theCallButtonDialsTheContactsNumber() {
        SearchPanelBinding panel = search("zoe");
        // a phone app that dials
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.phone";
        dialer.activityInfo.name = "com.example.phone.Dial";
        dialer.activityInfo.applicationInfo = new ApplicationInfo();
        dialer.activityInfo.applicationInfo.packageName = "com.example.phone";
        // Registers a handler for exactly the intent Zoe's call button should send, tel:555-0103.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-0103")), dialer);
        panel.searchContacts.getChildAt(0).findViewById(R.id.call).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL puts the number in the dialer without placing the call.
        assertEquals("tel:555-0103", dial.getDataString());
    }

    /** A widget provider as an installed app declares it. */
    private static AppWidgetProviderInfo provider(String pkg, String cls) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(pkg, cls);
        info.label = cls;
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = pkg;
        info.providerInfo.name = cls;
        info.providerInfo.nonLocalizedLabel = cls;
        info.providerInfo.applicationInfo = new ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = pkg;
        return info;
    }

    /** Picks the Maps app's widget through the widget area's button and the picker; the area holds it. */
    private SMChild pickWidget() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).addInstalledProvider(provider("com.example.mail", "com.example.mail.Inbox"));
        shadowOf(widgets).addInstalledProvider(provider("com.example.maps", "com.example.maps.Traffic"));
        // Lets widget ids bind without a bind-permission prompt, so the picker's choice binds
        // directly.
        shadowOf(widgets).setAllowedToBindAppWidgets(true);

        // the widget area's button opens the picker
        home.binding.smContainer.findViewById(R.id.add_widget).performClick();
        // Home starts the picker for a result; the same request intent builds the picker and later
        // carries its answer back.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        WidgetPickerActivity picker = Robolectric.buildActivity(WidgetPickerActivity.class, request.intent).setup().get();
        RecyclerView groups = picker.findViewById(R.id.widget_list);
        layout(groups);
        // the header, then one group per app
        assertEquals(3, groups.getAdapter().getItemCount());
        groups.getChildAt(2).performClick();
        // Lets the picker apply the chosen group before Add is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.widget_add).performClick();
        // Add finishes the picker with RESULT_OK and the result intent Home needs to place the
        // widget.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the result back to Home as if the picker had returned, which puts the widget in
        // the area.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        return home.binding.smContainer.getSmChild();
    }

    /** Long-presses a widget and answers its menu's rows. */
    private static RecyclerView menu(View widget) {
        widget.performLongClick();
        // Half a second on the main looper lets the long press open the popup menu before its rows
        // are read from AppMenuPopup's static field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow popup = ReflectionHelpers.getStaticField(AppMenuPopup.class, "popup");
        RecyclerView rows = popup.getContentView().findViewById(R.id.recyclerView);
        layout(rows);
        return rows;
    }

    @Test
    public void aPickedWidgetJoinsTheWidgetAreaAndTheMenuTakesItAway() {
        SMChild area = pickWidget();
        assertEquals(1, area.getChildCount());
        Item widget = (Item) area.getChildAt(0).getTag();
        assertEquals(Item.Type.WIDGET, widget.getType());
        assertEquals("com.example.maps.Traffic", widget.getClassName());
        // intValue holds the bound widget id, and the manager returns provider info for it, so the
        // id was bound.
        assertNotNull(AppWidgetManager.getInstance(app).getAppWidgetInfo(widget.intValue));
        // The widget is also stored in the database as a WIDGET item.
        assertTrue(AppDatabase.getInstance(app).getItems().stream().anyMatch(i -> i.getType() == Item.Type.WIDGET));

        // its menu's remove takes it out of the area and the database
        menu(area.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(0, area.getChildCount());
        assertTrue(AppDatabase.getInstance(app).getItems().stream().noneMatch(i -> i.getType() == Item.Type.WIDGET));
    }

    @Test
    public void aRenamedWidgetStaysInTheWidgetAreaAfterARestart() {
        // Row 0 of the widget's menu opens a rename dialog whose custom view's first child is the
        // name field.
        menu(pickWidget().getChildAt(0)).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Traffic");
        // The positive button saves the new label, and idling lets that save complete.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Resetting the singletons and building a new Home acts as a restart, so the area is
        // rebuilt from what was stored.
        Singletons.reset();
        SMChild area = Robolectric.buildActivity(Home.class).setup().get().binding.smContainer.getSmChild();
        assertEquals(1, area.getChildCount());
        // The widget comes back in the area with the new label.
        assertEquals("Traffic", ((Item) area.getChildAt(0).getTag()).getLabel());
    }
}
