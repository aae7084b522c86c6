package com.ralrefen.openlauncher.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.ralrefen.openlauncher.model.Item;

import app.core.AppMenuPopup;

/** Holds an app widget on the home screen; carries the widget's Item as its tag. A long press opens its menu. */
public class WidgetContainer extends FrameLayout {

    public WidgetContainer(Context context, Item item) {
        super(context);
        setTag(item);
        setOnLongClickListener(v -> {
            AppMenuPopup.show((Activity) getContext(), this, item, null, false, false);
            return true;
        });
    }
}
