package app.controlcenter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.util.DimenUtils;
import screen.ScreenDimens;

/**
 * The control centre's handle: a strip at the right end of the top edge, in its own overlay
 * window (the service adds it with these params); pulling down from it opens the control centre.
 */
public class ControlCenterExtView extends View {

    public ControlCenterExtView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(60, 255, 255, 255));
        setLayoutParams(OverlayWindows.params(DimenUtils.dpToPx(context, 48), DimenUtils.dpToPx(context, 12),
                Gravity.TOP | Gravity.END, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
        setOnTouchListener((v, event) -> {
            ScreenDimens.handleTouch(v, event);
            return true;
        });
    }
}
