/*
 * Lays out the widget page as a ScrollView whose one child is a vertical column: the SMChild with
 * the widgets, then the add-widget button inflated from a layout, which starts the widget picker
 * from Home.
 */
package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.activity.WidgetPickerActivity;

/**
 * The widget area, Home's first page: the stacked widgets (an SMChild) and, below them, the
 * button that opens the widget picker.
 */
public class SMContainer extends ScrollView {

    private final SMChild smChild;

    public SMContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ScrollView takes a single direct child, so the list and the button share this column.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        smChild = new SMChild(context);
        column.addView(smChild);
        column.addView(LayoutInflater.from(context).inflate(R.layout.widget_area_add, column, false));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The context is cast to Home, so this view must be inflated in a Home; the picked widget
        // returns to Home under REQUEST_PICK_WIDGET.
        findViewById(R.id.add_widget).setOnClickListener(v -> ((Home) getContext()).startActivityForResult(
                new Intent(getContext(), WidgetPickerActivity.class), Home.REQUEST_PICK_WIDGET));
    }

    public SMChild getSmChild() {
        return smChild;
    }
}
