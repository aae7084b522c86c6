package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Which app-library category each known package belongs to (package → category id). With no entry
 * for a package it answers -1, and the library falls back to the platform's category. Every
 * CategoryDb reads the one database file, opened once for the process.
 */
public class CategoryDb {

    private static Helper helper;

    private final Context context;
    private SQLiteDatabase database;

    public CategoryDb(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Makes sure the database file exists. */
    public void create() {
        synchronized (CategoryDb.class) {
            if (helper == null) helper = new Helper(context);
        }
    }

    public void open() {
        create();
        database = helper.getReadableDatabase();
    }

    public int getCategory(String packageName) {
        if (database == null) return -1;
        try (Cursor c = database.query("category", new String[]{"category"}, "package = ?",
                new String[]{packageName}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "categories.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE category (package TEXT PRIMARY KEY, category INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
