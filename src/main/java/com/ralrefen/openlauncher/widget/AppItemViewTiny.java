/*
 * Shows one app as a bare image, with its icon as the drawable and its label as the content
 * description for accessibility services to read.
 */
package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralrefen.openlauncher.model.App;

/** A small app icon, as the search results show it. */
public class AppItemViewTiny extends AppCompatImageView {

    public AppItemViewTiny(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setApp(App app) {
        setImageDrawable(app.getIcon());
        setContentDescription(app.getLabel());
    }
}
