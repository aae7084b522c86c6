package app.controlcenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;

import app.core.DarkModeEvent;
import app.util.DimenUtils;

/**
 * The floating touch button, in its own overlay window at the screen's edge: a single, double or
 * long press tells the overlay service, which runs the function chosen for that gesture.
 */
public class TouchButtonView extends View {

    private final WindowManager.LayoutParams params;

    public TouchButtonView(Context context) {
        super(context);
        int size = DimenUtils.dpToPx(context, 56);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.argb(170, 40, 40, 40));
        circle.setStroke(DimenUtils.dpToPx(context, 6), Color.argb(200, 255, 255, 255));
        setBackground(circle);
        params = OverlayWindows.params(size, size, Gravity.END | Gravity.CENTER_VERTICAL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                EventBus.getDefault().post(new DarkModeEvent("action_single_click_touch_button"));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                EventBus.getDefault().post(new DarkModeEvent("action_double_click_touch_button"));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                EventBus.getDefault().post(new DarkModeEvent("action_long_press_touch_button"));
            }
        });
        setOnTouchListener((v, event) -> gestures.onTouchEvent(event));
        OverlayWindows.add(this, params);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void destroy() {
        OverlayWindows.remove(this);
    }
}
