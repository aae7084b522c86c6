package app.controlcenter;

import android.content.Context;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.service.NotificationServiceCustom;
import com.ralrefen.openlauncher.service.OverlayService;
import com.ralrefen.openlauncher.util.WrapContentLinearLayoutManager;
import com.ralrefen.openlauncher.widget.KeyBoardPIN;

import java.util.ArrayList;
import java.util.List;

import app.adapter.NotificationAdapter;
import app.adapter.NotificationListener;
import app.core.AppPreferences;
import app.util.DimenUtils;
import listener.UnlockListener;

/**
 * The launcher's lock screen, drawn over everything: the time and the notifications (through its
 * own NotificationAdapter), a swipe up unlocks, and the camera button unlocks into the camera. With a
 * password stored, unlocking first asks for it: the PIN pad (lock type 0) or the pattern grid (type
 * 1). A recognised fingerprint unlocks at once.
 */
public class LockScreenView extends FrameLayout {

    public NotificationAdapter adapter;

    private final UnlockListener unlockListener;
    private final LinearLayout entry;
    private final KeyBoardPIN pinPad;
    private final TextView patternMessage;
    private final PatternLockView patternView;
    private CancellationSignal fingerprintSignal;
    private float downY;

    public LockScreenView(Context context, UnlockListener unlockListener) {
        super(context);
        this.unlockListener = unlockListener;
        setBackgroundColor(Color.argb(235, 20, 20, 30));
        adapter = new NotificationAdapter(context, new NotificationListener() {
            @Override
            public void onNotificationClicked(StatusBarNotification sbn) {
                // opening a notification unlocks first
                askUnlock();
            }

            @Override
            public void onNotificationOptionsClicked(StatusBarNotification sbn) {
            }

            @Override
            public void onGroupExpanded() {
            }
        }, false);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new WrapContentLinearLayoutManager(context));
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // the PIN or pattern entry covers the list and takes its own touches
        entry = new LinearLayout(context);
        entry.setOrientation(LinearLayout.VERTICAL);
        entry.setGravity(Gravity.CENTER);
        entry.setBackgroundColor(Color.argb(235, 20, 20, 30));
        entry.setClickable(true);
        entry.setVisibility(GONE);
        pinPad = new KeyBoardPIN(context, null);
        pinPad.setKeyBoardPINListener(this::check);
        entry.addView(pinPad);
        patternMessage = new TextView(context);
        patternMessage.setTextColor(Color.WHITE);
        patternMessage.setTextSize(18);
        patternMessage.setGravity(Gravity.CENTER);
        entry.addView(patternMessage);
        patternView = new PatternLockView(context, null);
        patternView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> list) {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> list) {
                check(PatternLockUtils.patternToString(patternView, list));
            }

            @Override
            public void onCleared() {
            }
        });
        int size = DimenUtils.dpToPx(context, 280);
        entry.addView(patternView, new LinearLayout.LayoutParams(size, size));
        addView(entry, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView camera = new TextView(context);
        camera.setText(R.string.lock_screen_camera);
        camera.setTextColor(Color.WHITE);
        int padding = DimenUtils.dpToPx(context, 16);
        camera.setPadding(padding, padding, padding, padding);
        camera.setOnClickListener(v -> {
            if (OverlayService.overlayService != null) OverlayService.overlayService.isWaittingCamera = true;
            askUnlock();
        });
        addView(camera, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    private void unlock() {
        Application.getInstance().lockScreenShowing = false;
        unlockListener.unLock();
    }

    /** Unlocks with no password stored; otherwise shows the entry for the stored lock type. */
    private void askUnlock() {
        if (TextUtils.isEmpty(AppPreferences.getInstance().getLockPassword())) {
            unlock();
            return;
        }
        boolean pin = AppPreferences.getInstance().getLockType() == 0;
        pinPad.set4Digit(AppPreferences.getInstance().is4DigitPin());
        pinPad.setMsg(getContext().getString(R.string.lock_screen_enter_pin));
        patternMessage.setText(R.string.draw_an_unlock_pattern);
        pinPad.setVisibility(pin ? VISIBLE : GONE);
        patternMessage.setVisibility(pin ? GONE : VISIBLE);
        patternView.setVisibility(pin ? GONE : VISIBLE);
        setTranslationY(0f);
        entry.setVisibility(VISIBLE);
    }

    /** A typed PIN or drawn pattern: a match unlocks; anything else says so, clears and stays locked. */
    private void check(String entered) {
        if (entered.equals(AppPreferences.getInstance().getLockPassword())) {
            unlock();
            return;
        }
        DimenUtils.vibrate(getContext(), 400);
        pinPad.setMsg(getContext().getString(R.string.lock_screen_wrong_pin));
        pinPad.reset(true);
        patternMessage.setText(R.string.lock_screen_wrong_pattern);
        patternView.clearPattern();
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

    /** Stops listening for a fingerprint. */
    public void cancelFingerprint() {
        if (fingerprintSignal != null) fingerprintSignal.cancel();
        fingerprintSignal = null;
    }

    /**
     * Back to the locked state: nothing dragged, the entry cleared and hidden, and (where the device
     * has enrolled fingerprints) a fingerprint listened for until cancelFingerprint().
     */
    public void resetState() {
        setTranslationY(0f);
        setAlpha(1f);
        entry.setVisibility(GONE);
        pinPad.reset(false);
        patternView.clearPattern();
        if (OverlayService.overlayService != null) OverlayService.overlayService.isWaittingCamera = false;
        FingerprintManager fingerprints = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprints == null || !fingerprints.isHardwareDetected() || !fingerprints.hasEnrolledFingerprints()) return;
        fingerprintSignal = new CancellationSignal();
        fingerprints.authenticate(null, fingerprintSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                unlock();
            }
        }, null);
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

    /** An upward drag is the lock screen's own, over the list that fills it (not over the entry). */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getRawY();
        return entry.getVisibility() != VISIBLE && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && downY - event.getRawY() > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /** A swipe up past a quarter of the screen asks to unlock; a shorter one falls back. */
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
                    askUnlock();
                } else {
                    animate().translationY(0f).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
