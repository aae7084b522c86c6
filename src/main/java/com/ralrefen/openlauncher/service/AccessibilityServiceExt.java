/*
 * Runs an accessibility service that, once connected, puts a full-width strip (CenterExtAccView)
 * in its own window at the top of the screen, and can add a separate help view the same way. The
 * static instance and centerExtAcc fields let other code reach the live service and its strip.
 * Both draw methods first remove the view they own, so calling them again replaces the window
 * rather than stacking a second one. onUnbind takes both windows down before clearing instance.
 */
package com.ralrefen.openlauncher.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.ralrefen.openlauncher.Application;

import app.util.AppPrefs;

import app.util.Logger;

import app.core.AppPreferences;

import app.controlcenter.CenterExtAccView;

import y.HelpFloatingView;

public class AccessibilityServiceExt extends AccessibilityService {
    /**
     * Set in onServiceConnected and cleared in onUnbind, so it is null whenever the service is not
     * connected.
     */
    public static AccessibilityServiceExt instance = null;

    /**
     * Static, so other code can reach the strip; at most one is held because drawCenterExtAcc
     * removes the old one before making a new one.
     */
    public static CenterExtAccView centerExtAcc;

    private HelpFloatingView floatingViewHelpCenterExtAcc;

    /**
     * removeView throws for a null view or one that was never added, and the catch swallows it; in
     * that case the assignment is skipped and the field keeps its old value.
     */
    private void removeCenterExtAcc() {
        try {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(centerExtAcc);
            centerExtAcc = null;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        drawCenterExtAcc();
    }

    /**
     * Rebuilds the strip from scratch: removes any current one, then returns before adding
     * anything when the preference is off. Calling this after turning the preference off therefore
     * just removes the strip. Any failure is logged and leaves no strip added.
     */
    public void drawCenterExtAcc() {
        try {
            // Removing first keeps repeated calls from leaving several strip windows on screen.
            removeCenterExtAcc();
            if (!AppPreferences.getInstance().isCenterExtAccEnabled()) {
                Logger.debug("disable center ext acc");
                return;
            }
            centerExtAcc = new CenterExtAccView(this);
            WindowManager.LayoutParams params;
            // The O and LOLLIPOP_MR1 branches build identical params with
            // TYPE_ACCESSIBILITY_OVERLAY, which exists from API 22; older releases fall back to
            // TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppPrefs.getInstance().getCenterExtAccHeight(), WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppPrefs.getInstance().getCenterExtAccHeight(), WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            } else {
                //noinspection deprecation
                params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppPrefs.getInstance().getCenterExtAccHeight(), WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            }
            // TOP gravity with MATCH_PARENT width pins the strip across the top edge, and its
            // height comes from AppPrefs; FLAG_NOT_FOCUSABLE leaves key input to the window below.
            params.gravity = Gravity.TOP;
            centerExtAcc.setLayoutParams(params);
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.addView(centerExtAcc, centerExtAcc.getLayoutParams());
            // The window is added even when it is hidden straight away: in any orientation other
            // than portrait, or while OverlayService reports full screen, the strip stays attached
            // but GONE.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_PORTRAIT || (OverlayService.overlayService != null && OverlayService.overlayService.isFullScreen)) {
                centerExtAcc.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error("drawCenterExtAcc " + e.getMessage());
        }
    }

    /**
     * Same window setup as the strip, but the height comes from Application. It makes no
     * preference or orientation check, and every failure is dropped silently.
     */
    public void drawHelpCenterExtAcc() {
        try {
            removeHelp();
            floatingViewHelpCenterExtAcc = new HelpFloatingView(this);
            WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Application.getInstance().getHelpCenterExtAccHeight(), WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Application.getInstance().getHelpCenterExtAccHeight(), WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            } else {
                //noinspection deprecation
                params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Application.getInstance().getHelpCenterExtAccHeight(), WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
            }
            params.gravity = Gravity.TOP;
            floatingViewHelpCenterExtAcc.setLayoutParams(params);
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.addView(floatingViewHelpCenterExtAcc, floatingViewHelpCenterExtAcc.getLayoutParams());
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug("AccessibilityServiceExt onUnbind ------- ");
        // Both overlays are removed while the service can still reach the window manager, and only
        // then is instance cleared.
        removeCenterExtAcc();
        removeHelp();
        instance = null;
        return super.onUnbind(intent);
    }

    /**
     * Like removeCenterExtAcc, this tolerates a view that was never added.
     */
    public void removeHelp() {
        try {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(floatingViewHelpCenterExtAcc);
            floatingViewHelpCenterExtAcc = null;
        } catch (Exception ignored) {
        }
    }
}
