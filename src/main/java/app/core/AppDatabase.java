package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.ControlCenterItem;
import com.ralrefen.openlauncher.model.Item;
import com.ralrefen.openlauncher.model.LocationWeather;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import state.ItemState;

/**
 * The launcher's database: the installed launchable apps (kept in step with the package manager)
 * and the items placed on the home screen, with their cells and states.
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static final String NAME = "launcher.db";
    private static final int VERSION = 1;

    private static AppDatabase instance;

    private final Context context;
    /** The live app list, sorted by label; callers may sort it again in place. */
    private final List<App> apps = Collections.synchronizedList(new ArrayList<>());
    private boolean appsLoaded;

    private AppDatabase(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) instance = new AppDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE apps (package TEXT NOT NULL, class TEXT NOT NULL, label TEXT, "
                + "category INTEGER NOT NULL DEFAULT -1, PRIMARY KEY (package, class))");
        db.execSQL("CREATE TABLE items (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, label TEXT, "
                + "package TEXT, class TEXT, container INTEGER NOT NULL, page INTEGER NOT NULL, "
                + "x INTEGER NOT NULL, y INTEGER NOT NULL, state TEXT NOT NULL, int_value INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE clicks (package TEXT NOT NULL, source TEXT NOT NULL, time INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE app_order (package TEXT PRIMARY KEY, position INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE cc_items (id INTEGER PRIMARY KEY, position INTEGER NOT NULL)");
        // the control centre starts with the first eight slot actions
        for (int id = 1; id <= 8; id++) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("position", id);
            db.insert("cc_items", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- apps ----

    /** The installed launchable apps, sorted by label. The first call fills the table. */
    public List<App> getApps() {
        synchronized (apps) {
            if (!appsLoaded) {
                appsLoaded = true;
                try (Cursor c = getReadableDatabase().query("apps", null, null, null, null, null, null)) {
                    while (c.moveToNext()) {
                        apps.add(new App(c.getString(c.getColumnIndexOrThrow("label")), c.getString(c.getColumnIndexOrThrow("package")),
                                c.getString(c.getColumnIndexOrThrow("class")), c.getInt(c.getColumnIndexOrThrow("category"))));
                    }
                }
                if (apps.isEmpty()) refresh();
                sort();
            }
            return apps;
        }
    }

    /** The launchable activities the package manager knows for a package now. */
    public List<App> getApps(String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (packageName != null) intent.setPackage(packageName);
        PackageManager pm = context.getPackageManager();
        List<App> result = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            result.add(new App(info.loadLabel(pm).toString(), info.activityInfo.packageName, info.activityInfo.name,
                    info.activityInfo.applicationInfo.category));
        }
        return result;
    }

    /** Brings the app table in step with the installed apps. */
    public void refresh() {
        List<App> installed = getApps(null);
        synchronized (apps) {
            appsLoaded = true;
            List<App> gone = new ArrayList<>(apps);
            gone.removeAll(installed);
            List<App> added = new ArrayList<>(installed);
            added.removeAll(apps);
            for (App app : gone) deleteApp(app);
            insertApps(added);
        }
    }

    public App findApp(String packageName) {
        synchronized (apps) {
            for (App app : getApps()) {
                if (app.getPackageName().equals(packageName)) return app;
            }
        }
        return null;
    }

    public App findApp(String packageName, String className) {
        synchronized (apps) {
            for (App app : getApps()) {
                if (app.getPackageName().equals(packageName) && app.getClassName().equals(className)) return app;
            }
        }
        return null;
    }

    /** The app an item opens, or null. */
    public App findApp(Item item) {
        if (item.getPackageName() == null || item.getClassName() == null) return null;
        return findApp(item.getPackageName(), item.getClassName());
    }

    public void insertApps(List<App> newApps) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (apps) {
            getApps();
            for (App app : newApps) {
                db.insertWithOnConflict("apps", null, appValues(app), SQLiteDatabase.CONFLICT_REPLACE);
                apps.remove(app);
                apps.add(app);
            }
            sort();
        }
    }

    /** Updates the label and category of apps already known. */
    public void updateApps(List<App> changed) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (apps) {
            getApps();
            for (App app : changed) {
                db.update("apps", appValues(app), "package = ? AND class = ?",
                        new String[]{app.getPackageName(), app.getClassName()});
                int index = apps.indexOf(app);
                if (index >= 0) apps.set(index, app);
            }
            sort();
        }
    }

    /** Forgets every app of a package, and the home-screen items that open them. */
    public void deleteApps(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("apps", "package = ?", new String[]{packageName});
        db.delete("items", "package = ? AND type = ?", new String[]{packageName, Item.Type.APP.name()});
        synchronized (apps) {
            getApps();
            List<App> gone = new ArrayList<>();
            for (App app : apps) {
                if (app.getPackageName().equals(packageName)) gone.add(app);
            }
            apps.removeAll(gone);
        }
    }

    private void deleteApp(App app) {
        getWritableDatabase().delete("apps", "package = ? AND class = ?", new String[]{app.getPackageName(), app.getClassName()});
        getWritableDatabase().delete("items", "package = ? AND class = ? AND type = ?",
                new String[]{app.getPackageName(), app.getClassName(), Item.Type.APP.name()});
        apps.remove(app);
    }

    private static ContentValues appValues(App app) {
        ContentValues values = new ContentValues();
        values.put("package", app.getPackageName());
        values.put("class", app.getClassName());
        values.put("label", app.getLabel());
        values.put("category", app.getCategoryId());
        return values;
    }

    private void sort() {
        Collator collator = Collator.getInstance();
        apps.sort((a, b) -> collator.compare(a.getLabel(), b.getLabel()));
    }

    // ---- use ----

    /** Records that an app was opened, from where (a source such as "2", the search lists). */
    public void insertAppClick(String packageName, String source) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("source", source);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("clicks", null, values);
    }

    /**
     * The apps opened before now, the most recently opened first, from one source or from any
     * when the source is "0".
     */
    public ArrayList<App> getRecentApps(long now, String source) {
        ArrayList<App> recent = new ArrayList<>();
        String where = "time <= ?" + ("0".equals(source) ? "" : " AND source = ?");
        String[] args = "0".equals(source) ? new String[]{String.valueOf(now)} : new String[]{String.valueOf(now), source};
        try (Cursor c = getReadableDatabase().query("clicks", new String[]{"package", "MAX(time) AS last"}, where, args,
                "package", null, "last DESC")) {
            while (c.moveToNext()) {
                App app = findApp(c.getString(0));
                if (app != null) recent.add(app);
            }
        }
        return recent;
    }

    /** The saved order of the apps in the library folders, by package; empty until one is saved. */
    public ArrayList<String> getAppOrder() {
        ArrayList<String> order = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("app_order", new String[]{"package"}, null, null, null, null, "position")) {
            while (c.moveToNext()) order.add(c.getString(0));
        }
        return order;
    }

    /** The apps the app library lists: all but the hidden ones (their item is Gone). */
    public List<App> getLibraryApps() {
        List<App> shown;
        // copied under the list's lock, so never while the library sorts it
        synchronized (apps) {
            shown = new ArrayList<>(getApps());
        }
        for (Item item : getItems()) {
            if (item.getState() == ItemState.Gone) shown.remove(findApp(item));
        }
        return shown;
    }

    /** The launcher's own entries (its settings and its other screens), for their own folder. */
    public ArrayList<App> getSpecialApps() {
        ArrayList<App> special = new ArrayList<>();
        synchronized (apps) {
            for (App app : getLibraryApps()) {
                if (app.getPackageName().equals(context.getPackageName())) special.add(app);
            }
        }
        return special;
    }

    // ---- control centre ----

    /** The slot actions the control centre shows, in their order. */
    public ArrayList<ControlCenterItem> getControlCenterItems() {
        String[] names = context.getResources().getStringArray(R.array.control_center_items);
        ArrayList<ControlCenterItem> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("cc_items", new String[]{"id"}, null, null, null, null, "position")) {
            while (c.moveToNext()) {
                int id = c.getInt(0);
                items.add(new ControlCenterItem(id, id >= 1 && id <= names.length ? names[id - 1] : ""));
            }
        }
        return items;
    }

    /** Stores the slot actions the control centre shows, in this order. */
    public void setControlCenterItems(List<ControlCenterItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("cc_items", null, null);
            for (int position = 0; position < items.size(); position++) {
                ContentValues values = new ContentValues();
                values.put("id", items.get(position).getId());
                values.put("position", position + 1);
                db.insert("cc_items", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- home-screen items ----

    /** Every item placed on the home screen, in every state. */
    public List<Item> getItems() {
        List<Item> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("items", null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                Item item = new Item();
                item.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                item.setType(Item.Type.valueOf(c.getString(c.getColumnIndexOrThrow("type"))));
                item.setLabel(c.getString(c.getColumnIndexOrThrow("label")));
                item.setPackageName(c.getString(c.getColumnIndexOrThrow("package")));
                item.setClassName(c.getString(c.getColumnIndexOrThrow("class")));
                item.setContainer(c.getInt(c.getColumnIndexOrThrow("container")));
                item.setPage(c.getInt(c.getColumnIndexOrThrow("page")));
                item.setX(c.getInt(c.getColumnIndexOrThrow("x")));
                item.setY(c.getInt(c.getColumnIndexOrThrow("y")));
                item.setState(ItemState.valueOf(c.getString(c.getColumnIndexOrThrow("state"))));
                if (item.getType() == Item.Type.WIDGET) item.intValue = c.getInt(c.getColumnIndexOrThrow("int_value"));
                items.add(item);
            }
        }
        return items;
    }

    /** Stores an item in a container (Item.DESKTOP or Item.DOCK): a new one gets its row id. */
    public void saveItem(Item item, int container) {
        item.setContainer(container);
        ContentValues values = new ContentValues();
        values.put("type", item.getType().name());
        values.put("label", item.getLabel());
        values.put("package", item.getPackageName());
        values.put("class", item.getClassName());
        values.put("container", container);
        values.put("page", item.getPage());
        values.put("x", item.getX());
        values.put("y", item.getY());
        values.put("state", item.getState().name());
        values.put("int_value", item.intValue);
        SQLiteDatabase db = getWritableDatabase();
        if (item.getId() == null) {
            item.setId(db.insert("items", null, values));
        } else {
            db.update("items", values, "id = ?", new String[]{String.valueOf(item.getId())});
        }
    }

    /** The state stored for an app's icons on the home screen, or Visible when it has none. */
    public ItemState getItemState(App app) {
        try (Cursor c = getReadableDatabase().query("items", new String[]{"state"}, "type = ? AND package = ? AND class = ?",
                new String[]{Item.Type.APP.name(), app.getPackageName(), app.getClassName()}, null, null, "id")) {
            return c.moveToFirst() ? ItemState.valueOf(c.getString(0)) : ItemState.Visible;
        }
    }

    /**
     * Stores an item's state. An app item made from a list (not saved yet) stands for the app's
     * icons on the home screen: their state changes, or a new item records it.
     */
    public void setItemState(Item item, ItemState state) {
        item.setState(state);
        if (item.getId() == null && item.getType() == Item.Type.APP) {
            for (Item placed : getItems()) {
                if (placed.getType() == Item.Type.APP && item.getPackageName().equals(placed.getPackageName())
                        && item.getClassName().equals(placed.getClassName())) {
                    placed.setState(state);
                    setItemState(placed, state);
                    if (item.getId() == null) {
                        item.setId(placed.getId());
                        item.setContainer(placed.getContainer());
                        item.setPage(placed.getPage());
                        item.setX(placed.getX());
                        item.setY(placed.getY());
                    }
                }
            }
        }
        if (item.getId() == null) {
            saveItem(item, item.getContainer());
        } else {
            ContentValues values = new ContentValues();
            values.put("state", state.name());
            getWritableDatabase().update("items", values, "id = ?", new String[]{String.valueOf(item.getId())});
        }
    }

    /** Removes an item from the home screen for good. */
    public void deleteItem(Item item, boolean withChildren) {
        if (item.getId() == null) return;
        getWritableDatabase().delete("items", "id = ?", new String[]{String.valueOf(item.getId())});
    }

    // ---- weather locations ----

    /** The places the weather screen shows, in the order they were added. */
    public ArrayList<LocationWeather> getLocationWeathers() {
        ArrayList<LocationWeather> locations = new ArrayList<>();
        try (Cursor c = weatherLocations().query("weather_locations", null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                locations.add(new LocationWeather(c.getLong(c.getColumnIndexOrThrow("id")),
                        c.getString(c.getColumnIndexOrThrow("name")),
                        c.getDouble(c.getColumnIndexOrThrow("lat")), c.getDouble(c.getColumnIndexOrThrow("lon"))));
            }
        }
        return locations;
    }

    /** Stores a place for the weather screen and returns it with its new id. */
    public LocationWeather addLocationWeather(String name, double lat, double lon) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("lat", lat);
        values.put("lon", lon);
        long id = weatherLocations().insert("weather_locations", null, values);
        return new LocationWeather(id, name, lat, lon);
    }

    /** The database, with the weather places' table made on first use. */
    private SQLiteDatabase weatherLocations() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS weather_locations (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL)");
        return db;
    }
}
