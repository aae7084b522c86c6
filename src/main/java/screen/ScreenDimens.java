package screen;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ralrefen.openlauncher.service.OverlayService;

import app.ads.AdsManager;
import app.controlcenter.ControlCenterView;
import app.core.AppPreferences;

/**
 * The geometry of the pulled-down panels, and the pull-down itself: from the right half of the
 * top strip the finger draws the control centre down with it; from the left half, a pull past
 * fadeDistance builds and shows the notification centre.
 */
public class ScreenDimens {

    /** The control centre's travel, and the part of it over which the panel fades in, in pixels. */
    public static int panelHeight;
    public static int fadeDistance;

    private static float downX;
    private static float downY;
    private static boolean toControlCenter;

    static {
        refresh();
    }

    /** Takes the panels' geometry from the screen as it is now (after a rotation or unlock). */
    public static void refresh() {
        DisplayMetrics metrics = AdsManager.getAppContext().getResources().getDisplayMetrics();
        panelHeight = metrics.heightPixels;
        fadeDistance = panelHeight / 4;
    }

    /** Moves a panel that closes to the right by dx, never past its open place. */
    public static void translateView(View view, float dx) {
        view.setTranslationX(Math.max(0f, dx));
    }

    public static void handleTouch(View strip, MotionEvent event) {
        OverlayService service = OverlayService.overlayService;
        if (service == null) return;
        ControlCenterView controlCenter = service.controlCenter;
        float dy = Math.max(0f, event.getRawY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                toControlCenter = downX > strip.getWidth() / 2f;
                if (toControlCenter && controlCenter != null && AppPreferences.getInstance().isControlCenterEnabled()) {
                    controlCenter.setVisibility(View.VISIBLE);
                    controlCenter.setSlideOffset(0f, 0f);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (toControlCenter && controlCenter != null && controlCenter.getVisibility() == View.VISIBLE) {
                    controlCenter.setSlideOffset(Math.min(1f, dy / fadeDistance), Math.min(dy, panelHeight));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (toControlCenter) {
                    if (controlCenter != null && controlCenter.getVisibility() == View.VISIBLE) {
                        controlCenter.setPanelVisible(dy > fadeDistance);
                    }
                } else if (dy > fadeDistance) {
                    service.drawNC(() -> {
                        if (service.notificationCenter != null) service.notificationCenter.setPanelVisible(true);
                    });
                }
                break;
            default:
                break;
        }
    }

    /** A call hid the lock screen: the pulled-down panels make way for it too. */
    public static void onIncomingCall() {
        OverlayService service = OverlayService.overlayService;
        if (service == null) return;
        if (service.controlCenter != null) service.controlCenter.setPanelVisible(false);
        if (service.notificationCenter != null) service.notificationCenter.setPanelVisible(false);
    }
}
