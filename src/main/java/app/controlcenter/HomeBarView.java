package app.controlcenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.core.AppLauncher;
import app.util.DimenUtils;

/** The home bar at the bottom edge, in its own overlay window: a tap on it goes home. */
public class HomeBarView extends FrameLayout {

    public HomeBarView(Context context) {
        super(context);
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(Color.argb(200, 255, 255, 255));
        bar.setCornerRadius(DimenUtils.dpToPx(context, 3));
        View line = new View(context);
        line.setBackground(bar);
        addView(line, new LayoutParams(DimenUtils.dpToPx(context, 134), DimenUtils.dpToPx(context, 5), Gravity.CENTER));
        setOnClickListener(v -> AppLauncher.launchHome(getContext()));
    }

    /** Attaches the bar's window (once) and shows the bar. */
    public void refresh() {
        OverlayWindows.add(this, OverlayWindows.params(WindowManager.LayoutParams.MATCH_PARENT,
                DimenUtils.dpToPx(getContext(), 20), Gravity.BOTTOM, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
        showBar();
    }

    public void showBar() {
        setVisibility(VISIBLE);
    }

    public void hideBar() {
        setVisibility(GONE);
    }

    public void destroy() {
        OverlayWindows.remove(this);
    }
}
