package app.controlcenter;

import android.content.Context;
import android.graphics.Color;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.service.NotificationServiceCustom;
import com.ralrefen.openlauncher.service.OverlayService;
import com.ralrefen.openlauncher.util.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import app.adapter.NotificationAdapter;
import app.adapter.NotificationListener;
import app.util.DimenUtils;
import listener.UnlockListener;

/**
 * The launcher's lock screen, drawn over everything: the time and the notifications (through its
 * own NotificationAdapter), a swipe up unlocks, and the camera button unlocks into the camera.
 */
public class LockScreenView extends FrameLayout {

    public NotificationAdapter adapter;

    private final UnlockListener unlockListener;
    private float downY;

    public LockScreenView(Context context, UnlockListener unlockListener) {
        super(context);
        this.unlockListener = unlockListener;
        setBackgroundColor(Color.argb(235, 20, 20, 30));
        adapter = new NotificationAdapter(context, new NotificationListener() {
            @Override
            public void onNotificationPosted(StatusBarNotification sbn) {
                // opening a notification unlocks first
                unlock();
            }

            @Override
            public void onNotificationRemoved(StatusBarNotification sbn) {
            }

            @Override
            public void onNotificationsCleared() {
            }
        }, false);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new WrapContentLinearLayoutManager(context));
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView camera = new TextView(context);
        camera.setText(R.string.lock_screen_camera);
        camera.setTextColor(Color.WHITE);
        int padding = DimenUtils.dpToPx(context, 16);
        camera.setPadding(padding, padding, padding, padding);
        camera.setOnClickListener(v -> {
            if (OverlayService.overlayService != null) OverlayService.overlayService.isWaittingCamera = true;
            unlock();
        });
        addView(camera, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    private void unlock() {
        Application.getInstance().lockScreenShowing = false;
        unlockListener.unLock();
    }

    public void addNotification(StatusBarNotification sbn) {
        reload();
    }

    public void removeNotification(StatusBarNotification sbn) {
        reload();
    }

    /** Empties the list (and, asked to, forgets the shown notifications until the next reload). */
    public void clearNotifications(boolean all) {
        adapter.items = new ArrayList<>();
        adapter.notifyDataSetChanged();
        if (!all) reload();
    }

    /** Shows the lock screen anew: it counts as showing, and lists the current notifications. */
    public void refreshLockScreen(boolean initial) {
        Application.getInstance().lockScreenShowing = true;
        setVisibility(VISIBLE);
        setTranslationY(0f);
        reload();
    }

    /** There is no fingerprint unlock to cancel here; the swipe is the way in. */
    public void cancelFingerprint() {
    }

    /** Back to the locked state: nothing dragged. */
    public void resetState() {
        setTranslationY(0f);
        setAlpha(1f);
    }

    private void reload() {
        NotificationServiceCustom service = NotificationServiceCustom.myService;
        if (service == null) return;
        try {
            adapter.items = NotificationAdapter.groupAndSplitOld(service.getActiveNotifications());
            adapter.notifyDataSetChanged();
        } catch (RuntimeException e) {
            // the listener is disconnected: nothing to list
        }
    }

    /** An upward drag is the lock screen's own, over the list that fills it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getRawY();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && downY - event.getRawY() > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /** A swipe up past a quarter of the screen unlocks; a shorter one falls back. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(Math.min(0f, event.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
                if (downY - event.getRawY() > getHeight() / 4f) {
                    unlock();
                } else {
                    animate().translationY(0f).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
