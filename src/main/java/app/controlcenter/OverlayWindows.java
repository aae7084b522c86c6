package app.controlcenter;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/** Adds and removes the overlay windows the service's views draw in. */
final class OverlayWindows {

    private OverlayWindows() {
    }

    static WindowManager.LayoutParams params(int width, int height, int gravity, int flags) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    static void add(View view, WindowManager.LayoutParams params) {
        WindowManager windows = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            if (view.getParent() == null) windows.addView(view, params);
        } catch (RuntimeException ignored) {
            // no overlay permission: the view stays unattached
        }
    }

    static void remove(View view) {
        WindowManager windows = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            if (view.getParent() != null) windows.removeView(view);
        } catch (RuntimeException ignored) {
            // already gone
        }
    }
}
