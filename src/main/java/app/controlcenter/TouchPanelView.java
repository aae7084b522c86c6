package app.controlcenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.service.OverlayService;

import app.core.AppLauncher;
import app.util.DimenUtils;

/**
 * The touch button's panel, in its own overlay window: shortcuts to the home screen, the control
 * centre and the notification centre. A tap outside the box, or a timed hide, closes it.
 */
public class TouchPanelView extends FrameLayout {

    private final Runnable hide = () -> setPanelVisible(false);

    public TouchPanelView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(90, 0, 0, 0));
        setOnClickListener(v -> setPanelVisible(false));
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(230, 40, 40, 40));
        background.setCornerRadius(DimenUtils.dpToPx(context, 24));
        box.setBackground(background);
        int padding = DimenUtils.dpToPx(context, 16);
        box.setPadding(padding, padding, padding, padding);
        box.addView(button(context, R.string.gesture_home, () -> AppLauncher.launchHome(getContext())));
        box.addView(button(context, R.string.gesture_control_center, () -> {
            OverlayService service = OverlayService.overlayService;
            if (service != null && service.controlCenter != null) {
                service.controlCenter.setVisibility(VISIBLE);
                service.controlCenter.setPanelVisible(true);
            }
        }));
        box.addView(button(context, R.string.gesture_notifications, () -> {
            OverlayService service = OverlayService.overlayService;
            if (service != null) {
                service.drawNC(() -> {
                    if (service.notificationCenter != null) service.notificationCenter.setPanelVisible(true);
                });
            }
        }));
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
        OverlayWindows.add(this, OverlayWindows.params(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER, 0));
    }

    private TextView button(Context context, int label, Runnable action) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setTextSize(18);
        int padding = DimenUtils.dpToPx(context, 12);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(v -> {
            setPanelVisible(false);
            action.run();
        });
        return button;
    }

    public void setPanelVisible(boolean visible) {
        removeCallbacks(hide);
        setVisibility(visible ? VISIBLE : GONE);
    }

    /** Keeps the panel open: a pending hide is cancelled. */
    public void resumePanel() {
        removeHideCallback();
        if (getVisibility() == VISIBLE) setPanelVisible(true);
    }

    public void removeHideCallback() {
        removeCallbacks(hide);
    }

    /** Hides the panel after the delay, or at once. */
    public void hidePanel(boolean animate, long delay) {
        removeCallbacks(hide);
        if (delay > 0) {
            postDelayed(hide, delay);
        } else if (animate) {
            animate().alpha(0f).withEndAction(() -> {
                setPanelVisible(false);
                setAlpha(1f);
            }).start();
        } else {
            setPanelVisible(false);
        }
    }

    public void destroy() {
        removeCallbacks(hide);
        OverlayWindows.remove(this);
    }
}
