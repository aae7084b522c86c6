package com.ralrefen.openlauncher.model;

import android.content.Context;

import app.core.AppDatabase;
import app.core.AppRegistry;
import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;

/** A role in the default-apps list (its index into AppRegistry.defaultPackages) and its title. */
public class AppDefaultItem {

    private final int index;
    private final int name;

    public AppDefaultItem(int index, int name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName(Context context) {
        return context.getString(name);
    }

    /** The app serving the role; when none does, a stand-in labelled "None". */
    public App getApp() {
        App app = AppDatabase.getInstance(Application.getInstance()).findApp(AppRegistry.defaultPackages.get(index));
        return app != null ? app : new App(Application.getInstance().getString(R.string.default_app_none), "", "", -1);
    }
}
