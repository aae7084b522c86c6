package com.ralrefen.openlauncher.model;

import android.appwidget.AppWidgetProviderInfo;

import java.util.ArrayList;

/** The widgets one app offers, as the widget picker groups them: the app's label and its providers. */
public class WidgetChooseItem {

    private final String label;
    private final ArrayList<AppWidgetProviderInfo> list = new ArrayList<>();

    public WidgetChooseItem(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<AppWidgetProviderInfo> getList() {
        return list;
    }
}
