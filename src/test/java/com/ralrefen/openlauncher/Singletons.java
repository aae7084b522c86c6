package com.ralrefen.openlauncher;

import java.lang.reflect.Field;

/**
 * The app keeps singletons in statics, which outlive a test's Application under Robolectric:
 * tests start each from none, as a fresh process would.
 */
public final class Singletons {

    private Singletons() {
    }

    public static void reset() {
        try {
            clear(app.core.AppPreferences.class);
            clear(app.util.AppPrefs.class);
            clear(app.core.AppDatabase.class);
            clear(com.ralrefen.openlauncher.theme.IconPackManager.class);
            clear(com.ralrefen.openlauncher.theme.ThemeSettings.class);
            clear(app.popup.PopupAdManager.class);
            clear(db.CategoryDb.class, "helper");
            clear(com.ralrefen.openlauncher.service.OverlayService.class, "overlayService");
            clear(com.ralrefen.openlauncher.service.AccessibilityServiceExt.class);
            // the Application of this test took the previous test's database as it started
            if (Application.getInstance() != null) {
                Application.getInstance().database = app.core.AppDatabase.getInstance(Application.getInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> type) throws ReflectiveOperationException {
        clear(type, "instance");
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // a database is closed, as a process that ends would leave it
        if (field.get(null) instanceof AutoCloseable) {
            try {
                ((AutoCloseable) field.get(null)).close();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        field.set(null, null);
    }
}
