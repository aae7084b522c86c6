package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.AppPreferences;
import widget.TutorialCallback;

/**
 * A one-time hint over the home screen. A tap dismisses it, and it is not shown again: its flag
 * (AppPreferences.hasNamedFlag) is cleared.
 */
public class TutorialView extends FrameLayout {

    private final TextView text;

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(180, 0, 0, 0));
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        text.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    /**
     * Shows the hint text near pos (the highlighted view's place and size, when there is one);
     * a tap dismisses it for good.
     */
    public void show(BitmapDrawable icon, String message, String id, int[] size, int[] pos, TutorialCallback callback) {
        text.setText(message);
        text.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        setVisibility(VISIBLE);
        setOnClickListener(v -> {
            setVisibility(GONE);
            AppPreferences.getInstance().clearNamedFlag(id);
            if (callback != null) callback.onDismiss();
        });
    }
}
