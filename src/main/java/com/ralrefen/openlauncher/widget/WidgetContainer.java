package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralrefen.openlauncher.model.Item;

/** Holds an app widget on the home screen; carries the widget's Item as its tag. */
public class WidgetContainer extends FrameLayout {

    public WidgetContainer(Context context, Item item) {
        super(context);
        setTag(item);
    }
}
