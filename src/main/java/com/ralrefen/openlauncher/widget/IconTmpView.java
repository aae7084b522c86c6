package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import widget.AppItemView;

/** The lifted copy of an icon shown over the dimmed home screen while its menu is open. */
public class IconTmpView extends AppCompatImageView {

    public IconTmpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAppItemView(AppItemView view) {
        setImageDrawable(view.getItem().getIcon());
    }
}
