package com.ralrefen.openlauncher.model;

/** An app in an app-library category's pick list. */
public class AlSelectItem {

    private final App app;

    public AlSelectItem(App app) {
        this.app = app;
    }

    public App getApp() {
        return app;
    }
}
