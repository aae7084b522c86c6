package com.ralrefen.openlauncher.model;

import android.graphics.drawable.Drawable;

import app.core.AppDatabase;
import app.ads.AdsManager;
import state.ItemState;

/**
 * Something placed on the home screen: an app (or shortcut, group, widget, action) at a cell of a
 * desktop page or of the dock. Its views carry it as their tag.
 */
public class Item {

    public enum Type {
        APP, SHORTCUT, GROUP, WIDGET, ACTION
    }

    /** Where an item sits: on a desktop page, in the dock, or in the widget area. */
    public static final int DESKTOP = 0;
    public static final int DOCK = 1;
    public static final int WIDGETS = 2;

    private Long id;
    private Type type = Type.APP;
    private String label;
    private String packageName;
    private String className;
    private int container = DESKTOP;
    private int page;
    private int x;
    private int y;
    private ItemState state = ItemState.Visible;

    /** An int the item carries: a widget's app-widget id, else its row id. */
    public int intValue;

    /** An item for an app, in the state stored for the app's icons (Visible when it has none). */
    public static Item newAppItem(App app) {
        Item item = new Item();
        item.type = Type.APP;
        item.label = app.getLabel();
        item.packageName = app.getPackageName();
        item.className = app.getClassName();
        item.state = AppDatabase.getInstance(AdsManager.getAppContext()).getItemState(app);
        return item;
    }

    /** The row id; null until the item is saved. Compare with equals. */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
        if (type != Type.WIDGET && id != null) intValue = id.intValue();
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getContainer() {
        return container;
    }

    public void setContainer(int container) {
        this.container = container;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public ItemState getState() {
        return state;
    }

    public void setState(ItemState state) {
        this.state = state;
    }

    /** The icon of the app the item opens, or null when that app is not installed. */
    public Drawable getIcon() {
        App app = AppDatabase.getInstance(AdsManager.getAppContext()).findApp(this);
        return app == null ? null : app.getIcon();
    }
}
