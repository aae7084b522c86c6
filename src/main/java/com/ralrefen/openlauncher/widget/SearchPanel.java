package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The home screen's search panel, pulled over the desktop. */
public class SearchPanel extends FrameLayout {

    public SearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void close() {
        setVisibility(GONE);
    }
}
