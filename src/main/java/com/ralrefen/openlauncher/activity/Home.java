package com.ralrefen.openlauncher.activity;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.activity.settings.SettingsActivity;
import com.ralrefen.openlauncher.databinding.ActivityHomeBinding;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.Item;
import com.ralrefen.openlauncher.service.OverlayService;
import com.ralrefen.openlauncher.widget.Desktop;
import com.ralrefen.openlauncher.widget.WidgetContainer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.adapter.HomePagerAdapter;
import app.core.AppDatabase;
import app.core.AppLauncher;
import app.core.AppMenuPopup;
import app.core.AppPreferences;
import app.core.AppRegistry;
import dialog.RenameDialog;

/**
 * The launcher's home screen (HOME): pages of app icons and the dock below them. The settings and
 * the other screens reach the one that is showing through {@link #instance}.
 */
public class Home extends AppCompatActivity {

    public static Home instance;

    public ActivityHomeBinding binding;

    /** The screen orientation, as Configuration names it (2 is landscape). */
    public int orientation;

    public boolean isPaused;

    /** The id of the launcher's app-widget host, and the requests for picking and binding a widget. */
    public static final int WIDGET_HOST_ID = 1024;
    public static final int REQUEST_PICK_WIDGET = 1301;
    public static final int REQUEST_BIND_WIDGET = 1302;

    /** Hosts the widgets of the widget area. */
    public AppWidgetHost widgetHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        orientation = getResources().getConfiguration().orientation;
        binding = ActivityHomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // the system bars' insets, which the menus and panels keep clear of
        binding.getRoot().setOnApplyWindowInsetsListener((v, insets) -> {
            Application.getInstance().leftInset = insets.getSystemWindowInsetLeft();
            Application.getInstance().topInset = insets.getSystemWindowInsetTop();
            Application.getInstance().rightInset = insets.getSystemWindowInsetRight();
            return v.onApplyWindowInsets(insets);
        });
        // two pages: the widget area, then the desktop and the dock, where Home opens
        HomePagerAdapter pages = new HomePagerAdapter(this);
        moveInto(binding.smContainer, pages.getFirstPage());
        moveInto(binding.desktopLayout, pages.getSecondPage());
        binding.homePager.setAdapter(pages);
        binding.homePager.setCurrentItem(1, false);
        // the page transition the user chose (settings: SettingsListActivity.LIST_PAGE_TRANSITION)
        binding.desktop.setPageTransformer(false, AppRegistry.pageTransformers[AppPreferences.getInstance().getPageTransition()].getTransformer());
        widgetHost = new AppWidgetHost(this, WIDGET_HOST_ID);
        AppDatabase database = AppDatabase.getInstance(this);
        if (database.getItems().isEmpty()) placeAllApps(database);
        for (Item item : database.getItems()) {
            if (item.getContainer() == Item.WIDGETS) showWidget(item);
        }
        refreshApps();
        // the overlays: the control and notification centres, the touch button, the strips
        OverlayService.startServiceExt(this, null);
    }

    private static void moveInto(View view, ViewGroup page) {
        ((ViewGroup) view.getParent()).removeView(view);
        page.addView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        widgetHost.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        widgetHost.stopListening();
        if (OverlayService.overlayService != null) OverlayService.overlayService.onStop();
    }

    /** The overlays ask for their permissions through the home screen: 1255 the camera. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 1255 && granted && OverlayService.overlayService != null) {
            OverlayService.overlayService.openCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == REQUEST_PICK_WIDGET) {
            addWidget(data.getParcelableExtra(WidgetPickerActivity.EXTRA_PROVIDER));
        } else if (requestCode == REQUEST_BIND_WIDGET) {
            int id = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(id);
            if (info != null) placeWidget(id, info);
        }
    }

    /** Binds a widget of this provider (asking the user when needed) and adds it to the widget area. */
    public void addWidget(ComponentName provider) {
        int id = widgetHost.allocateAppWidgetId();
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        if (manager.bindAppWidgetIdIfAllowed(id, provider)) {
            placeWidget(id, manager.getAppWidgetInfo(id));
        } else {
            startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider), REQUEST_BIND_WIDGET);
        }
    }

    /** Stores a bound widget as an item of the widget area and shows it. */
    private void placeWidget(int id, AppWidgetProviderInfo info) {
        Item item = new Item();
        item.setType(Item.Type.WIDGET);
        item.intValue = id;
        item.setLabel(info.loadLabel(getPackageManager()));
        item.setPackageName(info.provider.getPackageName());
        item.setClassName(info.provider.getClassName());
        AppDatabase.getInstance(this).saveItem(item, Item.WIDGETS);
        showWidget(item);
    }

    private void showWidget(Item item) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(item.intValue);
        if (info == null) return;
        AppWidgetHostView view = widgetHost.createView(this, item.intValue, info);
        WidgetContainer container = new WidgetContainer(this, item);
        container.addView(view);
        binding.smContainer.getSmChild().addView(container);
    }

    /** The first run: every app gets an icon, the first ones in the dock and the rest on the pages. */
    private void placeAllApps(AppDatabase database) {
        List<App> apps = database.getApps();
        int columns = Desktop.getColumns();
        int rows = Desktop.getRows(this);
        for (int i = 0; i < apps.size(); i++) {
            Item item = Item.newAppItem(apps.get(i));
            if (i < columns) {
                item.setX(i);
                database.saveItem(item, Item.DOCK);
            } else {
                int cell = i - columns;
                item.setPage(cell / (columns * rows));
                item.setX(cell % columns);
                item.setY(cell / columns % rows);
                database.saveItem(item, Item.DESKTOP);
            }
        }
    }

    /**
     * Brings the icons in step with the installed apps: an app that has no item yet gets an icon
     * on the desktop; the desktop and the dock are then shown anew.
     */
    public void refreshApps() {
        AppDatabase database = AppDatabase.getInstance(this);
        Set<String> placed = new HashSet<>();
        for (Item item : database.getItems()) placed.add(item.getPackageName() + "/" + item.getClassName());
        for (App app : database.getApps().toArray(new App[0])) {
            if (!placed.contains(app.getPackageName() + "/" + app.getClassName())) {
                binding.desktop.addItem(Item.newAppItem(app));
            }
        }
        binding.desktop.updatePages();
        binding.dock.refresh();
        binding.appDrawer.refreshApps(true);
    }

    /**
     * Shows the app library, the page after the last desktop page: sliding in from the right, or
     * from where the finger left it.
     */
    public void showAppLibrary(boolean slideIn) {
        if (slideIn || binding.appDrawer.getVisibility() != View.VISIBLE) {
            binding.appDrawer.setTranslationX(binding.getRoot().getWidth());
            binding.appDrawer.setVisibility(View.VISIBLE);
            binding.appDrawer.refreshRecentFolder();
        }
        binding.desktop.setSwipeEnable(false);
        binding.appDrawer.animate().translationX(0f).withEndAction(null).start();
    }

    /** Slides the app library out to the right, back to the last desktop page. */
    public void hideAppLibrary() {
        binding.appDrawer.animate().translationX(binding.getRoot().getWidth()).withEndAction(() -> {
            binding.appDrawer.setVisibility(View.GONE);
            binding.desktop.setSwipeEnable(true);
        }).start();
    }

    /** Back closes the library's open folder or search first, then the library. */
    @Override
    public void onBackPressed() {
        if (binding.appDrawer.getVisibility() == View.VISIBLE) {
            if (!binding.appDrawer.closeFolder() && !binding.appDrawer.closeSearch()) hideAppLibrary();
        }
    }

    /** Closes what lies over the desktop: the search panel. */
    public void closeOverlays() {
        if (binding.panel.getVisibility() == View.VISIBLE) binding.panel.close();
    }

    /** The icon menu closed: the desktop is no longer dimmed. */
    public void onMenuClosed() {
        binding.overlay.animate().alpha(0f).withEndAction(() -> binding.overlay.setVisibility(View.GONE)).start();
    }

    /** The lifted copy of an icon is gone: the desktop is no longer dimmed. */
    public void onIconTmpHidden() {
        onMenuClosed();
    }

    /** Stores an item that changed and shows it anew. */
    public void updateItem(Item item) {
        AppDatabase.getInstance(this).saveItem(item, item.getContainer());
        binding.desktop.updatePages();
        binding.dock.refresh();
    }

    /** Asks for a new name for an icon and shows it. */
    public void renameItem(Item item) {
        RenameDialog.show(item, this, label -> {
            item.setLabel(label);
            updateItem(item);
        });
    }

    /** Takes the item with this id off the home screen for good. */
    public void removeItem(int id) {
        AppDatabase database = AppDatabase.getInstance(this);
        for (Item item : database.getItems()) {
            if (item.getId() == id) database.deleteItem(item, false);
        }
        binding.desktop.updatePages();
        binding.dock.refresh();
    }

    /** Gives back the app-widget id of a widget taken off the home screen. */
    public void removeWidget(int appWidgetId) {
        widgetHost.deleteAppWidgetId(appWidgetId);
    }

    /** A search result was long-pressed: the keyboard makes room for its menu. */
    public void onAppLongClicked() {
        AppLauncher.hideKeyboard(this, binding.panel);
    }

    /** A menu action on a search result finished; when it changed the apps, the icons follow. */
    public void onPopupItemSelected(boolean changed) {
        if (changed) refreshApps();
    }

    /**
     * Lays a window out full screen, the system bars hidden until swiped in, or shows them again.
     */
    public static void setFullScreen(View view, boolean fullScreen) {
        int layout = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        view.setSystemUiVisibility(fullScreen ? layout | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : layout);
    }

    /** The control centre closed: a slot may have switched dark mode, so the pages are drawn anew. */
    public void onControlCenterHidden() {
        binding.appDrawer.refreshTheme();
        binding.desktop.updatePages();
        binding.dock.refresh();
    }

    /** The notification centre closed: the icons' badge counts are drawn anew. */
    public void onNotificationCenterClosed() {
        binding.desktop.updatePages();
        binding.dock.refresh();
    }

    /** The overlay service took its windows away: the home screen shows the system bars again. */
    public void onOverlayRemoved() {
        setFullScreen(getWindow().getDecorView(), false);
    }

    /** The lock screen came over the home screen: nothing of it stays open under it. */
    public void onLockScreenShown() {
        AppMenuPopup.dismiss();
        closeOverlays();
    }

    /** What the control centre's home-action slot asks of the home screen. */
    public final HomeController homeController = new HomeController();

    public class HomeController {
        public final ActionView actionView = new ActionView();
    }

    public class ActionView {
        /** Opens the app library; declined (false) while the home screen is not in front. */
        public boolean handleAction() {
            if (isPaused) return false;
            showAppLibrary(true);
            return true;
        }
    }

    /** Opens the launcher's settings. */
    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (OverlayService.overlayService != null) OverlayService.overlayService.onResume();
        // the light / dark choice may have changed meanwhile
        binding.appDrawer.refreshTheme();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }
}
