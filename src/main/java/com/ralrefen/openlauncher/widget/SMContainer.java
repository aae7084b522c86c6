package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The scrolling page of stacked widgets beside the desktop; its list is an SMChild. */
public class SMContainer extends ScrollView {

    private final SMChild smChild;

    public SMContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        smChild = new SMChild(context);
        addView(smChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public SMChild getSmChild() {
        return smChild;
    }
}
