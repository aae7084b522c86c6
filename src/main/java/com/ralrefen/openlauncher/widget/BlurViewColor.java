package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frosted tile: a translucent rounded background, light or dark (darkMode). Subclasses build
 * their children in setupViews, which the constructor calls.
 */
public class BlurViewColor extends FrameLayout {

    public boolean darkMode;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public BlurViewColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setupViews();
    }

    /** Builds the children; called once by the constructor. */
    public void setupViews() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(darkMode ? Color.argb(140, 40, 40, 40) : Color.argb(140, 255, 255, 255));
        bounds.set(0, 0, getWidth(), getHeight());
        float radius = Math.min(getWidth(), getHeight()) * 0.2f;
        canvas.drawRoundRect(bounds, radius, radius, paint);
        super.onDraw(canvas);
    }
}
