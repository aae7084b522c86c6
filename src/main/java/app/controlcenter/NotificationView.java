/*
 * Shows a pull-down notification panel as a full-screen overlay window. showInWindow adds the view
 * to the WindowManager, hidden and pushed above the screen. setPanelVisible(true) slides it down,
 * and setPanelVisible(false) slides it back up and has OverlayService remove it. Notifications
 * come from NotificationServiceCustom.myService: reloadNotifications reads and groups them on a
 * TaskRunner thread and posts the list back to the UI thread, while onNotificationPosted merges
 * one new item into a copy of the current list. Each list change or showing of the panel rebuilds
 * the status row from Application and AppPreferences values, and a pre-draw listener refreshes the
 * blur on each visible card.
 */
package app.controlcenter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.model.SbnExtNew;
import com.ralrefen.openlauncher.service.NotificationServiceCustom;
import com.ralrefen.openlauncher.service.OverlayService;
import com.ralrefen.openlauncher.theme.IconPackManager;
import com.ralrefen.openlauncher.util.WrapContentLinearLayoutManager;
import com.ralrefen.openlauncher.widget.BlurViewNotification;

import java.util.ArrayList;

import app.ads.AdsManager;

import app.util.DimenUtils;
import app.util.Logger;
import app.util.TaskRunner;

import app.adapter.NotificationListener;
import app.adapter.NotificationAdapter;

import app.animation.NotificationItemAnimator;

import com.ralrefen.openlauncher.databinding.NotificationPanelBinding;

import app.core.PermissionCallback;
import app.core.NotificationItemDecoration;
import app.core.NotificationAccessHelper;
import app.core.AppPreferences;
import app.core.AppSwipeCallback;
import app.core.AppLauncher;
import app.core.NetworkChecker;
import app.core.MobileDataToggle;

/**
 * The only constructor runs initViews, so a new instance is fully wired and has already queued its
 * first notification load before the caller gets it back.
 */
public class NotificationView extends FrameLayout {

    /**
     * Each update replaces items as a whole list instead of editing it in place, and
     * postStatusUpdate reads it to decide whether the notification dot shows.
     */
    public NotificationAdapter adapter = null;
    /**
     * Set in initViews. removeFromWindow sets it to null after removing the view and looks it up
     * again if it is already null.
     */
    private WindowManager windowManager;
    private NotificationPanelBinding binding;
    /**
     * Raw screen Y of the last ACTION_DOWN on the drag bar or panel. handleTouch measures each
     * move from it.
     */
    private float downY;
    /**
     * Shared by the mobile-data and camera buttons. Each ACTION_DOWN replaces it with that
     * button's animator, and the matching ACTION_UP or ACTION_CANCEL cancels whichever animator it
     * holds.
     */
    private ViewPropertyAnimator animator;

    /**
     * Posted with a three-minute delay while the list is empty. reloadNotifications removes any
     * pending copy before it starts a load, so repeated empty results do not stack retries.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            reloadNotifications(false);
        }
    };

    /**
     * Goes false while the panel is dragged and true again when it hides. The pre-draw listener
     * refreshes the blur only while it is true, so dragging skips that work each frame.
     */
    private boolean canHide = true;
    public NotificationView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Used by the posted-notification path: it swaps in the prepared list, redraws every row and
     * queues a status-row update. A failure is logged and leaves the panel as it was.
     */
    private void updateAdapter(ArrayList<SbnExtNew> list) {
        try {
            adapter.items = list;
            adapter.notifyDataSetChanged();
            postStatusUpdate();
        } catch (Exception e) {
            Logger.logException("notify NC", e);
        }
    }

    private void initViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // The panel layout is inflated without a parent and then added to fill this FrameLayout,
        // which is itself the view placed in the overlay window.
        binding = NotificationPanelBinding.inflate((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        addView(binding.getRoot(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // With a custom icon pack, both quick buttons start with the pack's icons. The mobile-data
        // icon starts in its off state until refreshStatusIcons checks the real state.
        if (IconPackManager.get().customIconPack()) {
            binding.ivMobileData.setImageDrawable(IconPackManager.get().themeConfig.notification.getIc1(R.drawable.nc_mobile_data_off));
            binding.ivCamera.setImageDrawable(IconPackManager.get().themeConfig.notification.getIc1(R.drawable.nc_camera));
        }

        // very tall screens: resize the mobile data and camera buttons
        float ratio = (float) AdsManager.getInstance().getScreenHeight() / (float) AdsManager.getInstance().getScreenWidth();
        // For example, a 1080 × 2700 screen gives 2.5 and switches to the tall dimensions. A 1080
        // × 2400 screen gives about 2.22 and keeps the layout's own sizes.
        if (ratio >= 2.5f) {
            int margin = getResources().getDimensionPixelSize(R.dimen.nc_quick_button_margin_tall);
            int size = getResources().getDimensionPixelSize(R.dimen.nc_quick_button_size_tall);
            // The cast requires both buttons to sit directly in a RelativeLayout in the panel
            // layout. Any other parent type would throw a ClassCastException here.
            RelativeLayout.LayoutParams mobileDataParams = (RelativeLayout.LayoutParams) binding.ivMobileData.getLayoutParams();
            mobileDataParams.leftMargin = margin;
            mobileDataParams.width = size;
            mobileDataParams.height = size;
            binding.ivMobileData.setLayoutParams(mobileDataParams);

            RelativeLayout.LayoutParams cameraParams = (RelativeLayout.LayoutParams) binding.ivCamera.getLayoutParams();
            cameraParams.rightMargin = margin;
            cameraParams.width = size;
            cameraParams.height = size;
            binding.ivCamera.setLayoutParams(cameraParams);
        }

        //adapter
        adapter = new NotificationAdapter(getContext(), new NotificationListener() {
            @Override
            public void onNotificationClicked(StatusBarNotification sbn) {
                try {
                    // A notification without a content intent still closes the panel and is
                    // dismissed.
                    if (sbn.getNotification().contentIntent != null) {
                        sbn.getNotification().contentIntent.send();
                    }

                    // The intent is sent before the panel hides and the notification is cancelled,
                    // all in one try. If send throws, the panel stays open and the notification
                    // stays listed.
                    setPanelVisible(false);
                    NotificationServiceCustom.myService.cancelNotification(sbn.getKey());
                } catch (Exception e) {
                    Logger.logException("send pending intent", e);
                }
            }

            @Override
            public void onGroupExpanded() {

            }

            @Override
            public void onNotificationOptionsClicked(StatusBarNotification sbn) {
                Intent intent = new Intent();
                // From Android O the target package goes in EXTRA_APP_PACKAGE. The else branch
                // passes the package and uid under plain string keys instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, sbn.getPackageName());
                } else {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", sbn.getPackageName());
                    intent.putExtra("app_uid", sbn.getUserId());
                }
                // The view's context is not guaranteed to be an Activity, and starting an activity
                // from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With no matching settings screen nothing is started, but the panel still hides.
                if (intent.resolveActivity(getContext().getPackageManager()) != null)
                    getContext().startActivity(intent);

                setPanelVisible(false);
            }
        }, true);
        binding.rcView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        binding.rcView.setAdapter(adapter);
        binding.rcView.setItemAnimator(new NotificationItemAnimator());
        // Added rows animate for twice the adapter's base duration. Removals, moves and changes
        // use the base duration once.
        binding.rcView.getItemAnimator().setAddDuration(NotificationAdapter.animDuration * 2);
        binding.rcView.getItemAnimator().setRemoveDuration(NotificationAdapter.animDuration);
        binding.rcView.getItemAnimator().setMoveDuration(NotificationAdapter.animDuration);
        binding.rcView.getItemAnimator().setChangeDuration(NotificationAdapter.animDuration);
        // The swipe callback works on the same adapter as the list, so swipe gestures on rows go
        // through AppSwipeCallback.
        AppSwipeCallback callback = new AppSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(binding.rcView);

        // A custom icon pack supplies the gaps above and below each card. Otherwise the decoration
        // reads its spacing through the context.
        if (IconPackManager.get().customIconPack()) {
            binding.rcView.addItemDecoration(new NotificationItemDecoration(IconPackManager.get().themeConfig.notification.getItem_margin_top(), IconPackManager.get().themeConfig.notification.getItem_margin_bottom()));
        } else {
            binding.rcView.addItemDecoration(new NotificationItemDecoration(getContext()));
        }

        initAnimations();
        setupTouchListener();
        // The first load passes true, so updateList refreshes rows with notifyItemRangeChanged
        // instead of notifyDataSetChanged.
        reloadNotifications(true);
        // Tapping the empty-list text shows the loading view and retries the load after a short
        // delay.
        binding.tvEmpty.setOnClickListener(v -> onEmptyClick(v));
        //mobile data
        binding.ivMobileData.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animator = binding.ivMobileData.animate();
                        animator
                                .scaleX(1.1f)
                                .scaleY(1.1f)
                                .setDuration(240L)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // A hold hint, a 60 ms vibration, the shrink back to full
                                        // size and then the toggle all run only after the full 240
                                        // ms hold.
                                        if (AppPreferences.getInstance().isShowHintOnHold())
                                            Toast.makeText(getContext(), getContext().getString(R.string.hint_hold_for_mobile_data), Toast.LENGTH_SHORT).show();

                                        DimenUtils.vibrate(getContext(), 60);

                                        // The listener is cleared before the 120 ms shrink starts,
                                        // so the shrink's own end does not run this toggle a
                                        // second time.
                                        animator.setListener(null)
                                                .scaleX(1).scaleY(1)
                                                .setDuration(120L)
                                                .start();

                                        // The state check answers through a callback. The toggle
                                        // and icon change are posted so they touch the views on
                                        // the UI thread. A current on state is turned off and an
                                        // off state turned on.
                                        MobileDataToggle.checkEnabled(getContext(), new PermissionCallback() {
                                            @Override
                                            public void onResult(boolean isOn) {
                                                post(() -> {
                                                    if (isOn) {
                                                        MobileDataToggle.disable(getContext());
                                                        binding.ivMobileData.setImageDrawable(IconPackManager.get().themeConfig.notification.getIc1(R.drawable.nc_mobile_data_off));
                                                    } else {
                                                        MobileDataToggle.enable(getContext());
                                                        binding.ivMobileData.setImageDrawable(IconPackManager.get().themeConfig.notification.getIc1(R.drawable.nc_mobile_data_on));
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // The listener is swapped before cancel, so the cancel callback shows the
                        // tap hint. Any end callback that follows lands in the empty
                        // onAnimationEnd instead of the toggle.
                        animator.setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                if (AppPreferences.getInstance().isShowHintOnTap()) {
                                    Toast.makeText(getContext(), getContext().getString(R.string.hint_hold_for_mobile_data), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animator.cancel();

                        // Whether the hold finished or not, the button shrinks back to scale 1
                        // over 120 ms.
                        animator.setListener(null)
                                .scaleX(1).scaleY(1)
                                .setDuration(120L)
                                .start();
                        break;
                }
                // Returning true for every action keeps the gesture on this button, so the
                // matching ACTION_UP or ACTION_CANCEL reaches this listener.
                return true;
            }
        });
        //camera
        binding.ivCamera.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animator = binding.ivCamera.animate();
                        animator
                                .scaleX(1.1f)
                                .scaleY(1.1f)
                                .setDuration(240L)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        try {
                                            if (AppPreferences.getInstance().isShowHintOnHold())
                                                Toast.makeText(getContext(), getContext().getString(R.string.hint_hold_for_camera), Toast.LENGTH_SHORT).show();

                                            DimenUtils.vibrate(getContext(), 60);

                                            animator.setListener(null)
                                                    .scaleX(1).scaleY(1)
                                                    .setDuration(120L)
                                                    .start();

                                            // From Android M the camera permission is checked at
                                            // run time. Without it, the request goes through Home,
                                            // and the hold ends without opening the camera.
                                            // Holding again after the grant opens it.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                    // With no Home instance there is no Activity to ask
                                                    // from, so the hold does nothing and the panel stays
                                                    // open.
                                                    if (Home.instance == null) {
                                                        return;
                                                    }
                                                    ActivityCompat.requestPermissions(Home.instance, new String[]{Manifest.permission.CAMERA}, 1255);
                                                    setPanelVisible(false);

                                                    return;
                                                }
                                            }
                                            // The panel hides only when a still-image camera app
                                            // resolves. Otherwise a toast reports that none is
                                            // available and the panel stays open.
                                            Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                                            if (cameraIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                                setPanelVisible(false);
                                                cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                getContext().startActivity(cameraIntent);
                                            } else {
                                                // Any exception in this hold path is caught below
                                                // and logged, so a failed launch does not escape the
                                                // animation callback.
                                                Toast.makeText(getContext(), getContext().getString(R.string.msg_no_camera_app), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            Logger.logException("onAnimationEnd", e);
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        animator.setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                if (AppPreferences.getInstance().isShowHintOnTap()) {
                                    Toast.makeText(getContext(), getContext().getString(R.string.hint_hold_for_camera), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animator.cancel();

                        animator.setListener(null)
                                .scaleX(1).scaleY(1)
                                .setDuration(120L)
                                .start();
                        break;
                }
                return true;
            }
        });
        binding.btnSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel starts hiding before settings open. With no Home instance, the panel
                // still closes.
                setPanelVisible(false);

                if (Home.instance != null) {
                    Home.instance.openSettings();
                }
            }
        });
        binding.btnNotificationAccess.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelVisible(false);
                // The notification-access settings are opened through NotificationAccessHelper
                // after the panel starts to hide.
                NotificationAccessHelper.openSettings(getContext());
            }
        });
        // The window covers the whole screen. TYPE_APPLICATION_OVERLAY is used from Android O and
        // TYPE_PHONE before it, and both need permission to draw over other apps. Neither
        // FLAG_NOT_FOCUSABLE nor FLAG_NOT_TOUCH_MODAL is set, so the window takes focus and every
        // touch while attached.
        WindowManager.LayoutParams params;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        }
        // From Android P the window may extend into display-cutout areas on the short edges, so
        // the panel reaches the top of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // These window parameters are kept as the view's layout params, and showInWindow passes
        // them back to addView through getLayoutParams.
        setLayoutParams(params);
        // A change in system UI visibility, such as bars reappearing, queues Home.setFullScreen
        // again on the next frame.
        setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                scheduleHomeRefresh();
            }
        });

        //layout lai
        if (AppPreferences.getInstance().getLeftInset() > 0) {
            RelativeLayout.LayoutParams carrierParams = (RelativeLayout.LayoutParams) binding.tvCarrier.getLayoutParams();
            carrierParams.leftMargin = AppPreferences.getInstance().getLeftInset() + DimenUtils.dpToPx(getContext(), 5);
            binding.tvCarrier.setLayoutParams(carrierParams);
        }

        // The status-icon container gets the matching right margin: right inset plus 5 dp.
        if (AppPreferences.getInstance().getRightInset() > 0) {
            LinearLayout root = binding.getRoot().findViewById(R.id.nc_status_icons);
            RelativeLayout.LayoutParams statusIconsParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
            statusIconsParams.rightMargin = AppPreferences.getInstance().getRightInset() + DimenUtils.dpToPx(getContext(), 5);
            root.setLayoutParams(statusIconsParams);
        }

        persistSettings();
    }

    /**
     * The removed notification is not looked up. The list is reloaded from all active
     * notifications instead.
     */
    public synchronized void onNotificationRemoved(StatusBarNotification sbn) {
        try {
            reloadNotifications(false);
        } catch (Exception e) {
            Logger.logException("remove notification nc", e);
        }
    }

    /**
     * Showing slides translationY to 0. Hiding slides it up by the view's own height and then
     * removes the overlay.
     */
    public void setPanelVisible(boolean isVisible) {
        if (isVisible) {
            // With the notification center turned off in preferences, a request to show does
            // nothing, but a request to hide still runs.
            if (!AppPreferences.getInstance().isNotificationCenterEnabled()) {
                return;
            }
            // The mobile-data icon, access button and carrier text are refreshed before the slide
            // starts, so they are current as the panel comes into view.
            refreshStatusIcons();
            animate()
                    .translationY(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            try {
                                // The home bar hides only once the panel has fully slid in.
                                // Errors, such as having no overlay service, are ignored.
                                OverlayService.overlayService.homeBar.setVisibility(View.GONE);
                            } catch (Exception ignored) {
                            }
                        }
                    })
                    .start();
        } else {
            // Hiding ends any drag, so blur refreshes are allowed again.
            canHide = true;
            animate()
                    .translationY(-getHeight())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Only after the slide ends is the overlay removed. The home bar then
                            // returns, and Home is told the panel closed.
                            OverlayService.overlayService.removeNC();
                            try {
                                OverlayService.overlayService.homeBar.setVisibility(View.VISIBLE);
                            } catch (Exception ignored) {
                            }

                            if (Home.instance != null) {
                                Home.instance.onNotificationCenterClosed();
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Only rows the RecyclerView currently has as children are searched, which means rows attached
     * to the list, not every item. The contains check drops a blur view found twice. An exception
     * returns whatever was collected up to that point.
     */
    public ArrayList<BlurViewNotification> getListBlur() {
        ArrayList<BlurViewNotification> list = new ArrayList<>();
        try {
            for (int i = 0; i < binding.rcView.getChildCount(); i++) {
                View child = binding.rcView.getChildAt(i);

                if (child instanceof ViewGroup) {
                    ArrayList<BlurViewNotification> blurViews = AppLauncher.findBlurViews((ViewGroup) child);
                    for (BlurViewNotification blurView : blurViews) {
                        if (!list.contains(blurView)) {
                            list.add(blurView);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return list;
    }

    /**
     * The pre-draw listener is registered for as long as the view is attached. postInvalidate asks
     * for a draw so the listener runs soon after attaching.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed before the view detaches, because the tree observer belongs to
        // the attached hierarchy.
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
        // removeFromWindow also clears windowManager, so the next call to it looks the service up
        // again.
        removeFromWindow();
    }

    /**
     * Runs before every frame. The blur bitmap is pushed into each visible card only when no drag
     * is active, the view is shown and Application holds a bitmap. Returning true lets the frame
     * draw.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (canHide && isShown() && Application.getInstance().blurBitmap != null) {
                for (BlurViewNotification blurViewNotification : getListBlur()) {
                    blurViewNotification.updateBlur(true, Application.getInstance().blurBitmap);
                }
            }
            return true;
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining or losing window focus queues Home.setFullScreen in the same way as a system
        // UI change.
        scheduleHomeRefresh();
    }

    public void onNotificationPosted(final StatusBarNotification sbn) {
        // Any nonzero flag from NetworkChecker.getNotificationFlag drops the notification without
        // touching the list.
        if (NetworkChecker.getNotificationFlag(getContext(), sbn) != 0) {
            return;
        }
        try {
            // Only a visible panel merges the item into its current rows. A hidden one rebuilds
            // the whole list from the service.
            if (getVisibility() == VISIBLE) {
                // Works on a copy, so adapter.items is untouched until the posted updateAdapter
                // swaps the copy in.
                ArrayList<SbnExtNew> newList = new ArrayList<>(adapter.items);
                // The scan stops at the first TITLE_OLD entry, so only entries above it are
                // checked for an older copy of this notification.
                for (int i = 0; i < newList.size(); i++) {
                    SbnExtNew sbnExtNew = newList.get(i);
                    if (sbnExtNew.getType() == SbnExtNew.ITEM_TYPE.TITLE_OLD) {
                        break;
                    }
                    if (sbnExtNew.getList().size() != 0) {
                        StatusBarNotification listed = sbnExtNew.getList().get(0);
                        // A notification matches on tag, id and package. Appending "" turns a null
                        // tag into "null", so two null tags compare equal without a null check.
                        if ((listed.getTag() + "").equals(sbn.getTag() + "")
                                && listed.getId() == sbn.getId()
                                && listed.getPackageName().equals(sbn.getPackageName())) {
                            newList.remove(sbnExtNew);
                        }
                    }
                }
                // The new item always goes to the top, index 0, whether or not an older copy was
                // removed.
                newList.add(0, new SbnExtNew(sbn));

                post(() -> updateAdapter(newList));
            } else {
                reloadNotifications(false);
            }
        } catch (Exception e) {
            Logger.logException("add notification nc", e);
        }
    }

    public void showInWindow(Runnable onDone) {
        try {
            // Removing first keeps addView from failing when the view is already in the window. If
            // the view is not attached, the error is ignored.
            windowManager.removeView(this);
        } catch (Exception e) {
        }

        // The view is added invisible so it does not show at its resting position before showPanel
        // moves it above the screen.
        setVisibility(INVISIBLE);

        try {
            windowManager.addView(this, getLayoutParams());
        } catch (Exception ignored) {
        }

        // showPanel runs on a later message, after addView has attached the view.
        post(() -> showPanel(onDone));
    }

    private void showPanel(Runnable onDone) {
        // Moving up by the full screen height hides the panel. It stays there until
        // setPanelVisible(true) animates translationY back to 0.
        setTranslationY(-AdsManager.getInstance().getScreenHeight());

        // A null bitmap makes updateBackground use the wallpaper, or the default panel drawable if
        // there is none.
        setBackgroundLater(null);

        scheduleBatteryUpdate();

        postStatusUpdate();

        updateSignalLater();

        // The view becomes visible only after it has moved off-screen, so it never flashes at its
        // resting position.
        setVisibility(VISIBLE);

        // onDone runs before the background, battery, status and signal updates posted above,
        // because those wait in the message queue until this method returns.
        if (onDone != null) onDone.run();
    }

    /**
     * Exceptions are ignored, so calling this when the view is not in the window does nothing
     * except leave windowManager unchanged.
     */
    public void removeFromWindow() {
        try {
            if (windowManager == null) {
                windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            }
            windowManager.removeView(this);
            windowManager = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Any pending empty-list retry is dropped, and the active notifications are read on a
     * TaskRunner thread. The UI changes happen later in updateList.
     */
    public synchronized void reloadNotifications(final boolean isAnimNotify) {
        this.removeCallbacks(reloadRunnable);
        TaskRunner.execute(() -> loadNotifications(isAnimNotify));
    }

    private void updateList(final ArrayList<SbnExtNew> newList, final boolean isAnimNotify) {
        // The loading view shown by onEmptyClick is hidden on every result, empty or not.
        binding.loadingView.setVisibility(View.GONE);

        try {
            adapter.items = newList;
            // notifyItemRangeChanged covers the new list's count, from 0 to getItemCount.
            if (isAnimNotify) adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            else adapter.notifyDataSetChanged();

            // An empty list shows the empty text and schedules another load in 180 × 1000 ms,
            // three minutes.
            if (newList.size() == 0) {
                binding.tvEmpty.setVisibility(VISIBLE);
                postDelayed(reloadRunnable, 180 * 1000);
            } else {
                binding.tvEmpty.setVisibility(GONE);
            }
            postStatusUpdate();
        } catch (Exception e) {
            Logger.logException("notify nc", e);
        }
    }

    /**
     * Runs on the TaskRunner thread. It only reads the service and builds the list, then posts the
     * view changes to the UI thread.
     */
    private void loadNotifications(boolean isAnimNotify) {
        if (NotificationServiceCustom.myService != null) {
            try {
                final ArrayList<SbnExtNew> newList = new ArrayList<>();
                final StatusBarNotification[] activeNotifications = NotificationServiceCustom.myService.getActiveNotifications();
                // A null or empty array leaves newList empty, and updateList then shows the empty
                // text.
                if (activeNotifications != null && activeNotifications.length > 0) {
                    newList.addAll(NotificationAdapter.groupAndSplitOld(activeNotifications));
                }

                post(() -> updateList(newList, isAnimNotify));
            } catch (Throwable throwable) {
                Logger.logError("init notification nc " + throwable.getMessage());
            }
        } else {
            // With no connected service, nothing is posted, so the list and empty text keep their
            // current state.
            Logger.logInfo("NotificationServiceCustom null");
        }
    }

    private void onEmptyClick(View v) {
        binding.loadingView.setVisibility(View.VISIBLE);
        binding.tvEmpty.setVisibility(View.GONE);

        // The one-second delay keeps the loading view on screen before the retry load starts.
        postDelayed(this::reloadNotificationsNow, 1 * 1000);
    }

    private void requestHomeRefresh() {
        try {
            // Home.setFullScreen receives this view. Any exception from it is ignored.
            Home.setFullScreen(this, true);
        } catch (Exception ignored) {
        }
    }

    private void reloadNotificationsNow() {
        reloadNotifications(false);
    }

    private void updateBattery() {
        try {
            // Battery level and charging state come from Application and are drawn into the
            // panel's battery view. Errors are ignored.
            NetworkChecker.updateBatteryIcon(Application.getInstance().batteryLevel, Application.getInstance().batteryCharging, binding.viewBattery);
        } catch (Exception ignored) {
        }
    }

    private void scheduleHomeRefresh() {
        post(this::requestHomeRefresh);
    }

    private void updateBackground(Bitmap bitmap) {
        try {
            // A missing or recycled bitmap is replaced by the wallpaper. If that is also missing
            // or recycled, the panel falls back to its bundled background drawable.
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = AppLauncher.getWallpaper(getContext());
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                setBackground(new BitmapDrawable(getResources(), bitmap));
            } else {
                setBackgroundResource(R.drawable.bg_notification_center);
            }
        } catch (Exception e) {
            Logger.logException("updateBg NC", e);
        }
    }

    private void updateSignalIcon() {
        try {
            // White icons are used on a dark wallpaper and black ones otherwise. Levels 1 to 4
            // have their own icons, and any other value, such as 0, a negative number or 5, shows
            // the level-0 icon.
            if (AppPreferences.getInstance().isWallpaperDark()) {
                //dark
                switch (Application.getInstance().signalLevel) {
                    case 2:
                        binding.ivSignal.setImageResource(R.drawable.nc_signal_2_white);
                        break;
                    case 1:
                        binding.ivSignal.setImageResource(R.drawable.nc_signal_1_white);
                        break;
                    case 4:
                        binding.ivSignal.setImageResource(R.drawable.nc_signal_4_white);
                        break;
                    case 3:
                        binding.ivSignal.setImageResource(R.drawable.nc_signal_3_white);
                        break;
                    default:
                        binding.ivSignal.setImageResource(R.drawable.nc_signal_0_white);
                }
            } else {
                //light
                switch (Application.getInstance().signalLevel) {
                    case 2:
                        binding.ivSignal.setImageResource(R.drawable.nc_signal_2_black);
                        break;
                    case 1:
                        binding.ivSignal.setImageResource(R.drawable.nc_signal_1_black);
                        break;
                    case 4:
                        binding.ivSignal.setImageResource(R.drawable.nc_signal_4_black);
                        break;
                    case 3:
                        binding.ivSignal.setImageResource(R.drawable.nc_signal_3_black);
                        break;
                    default:
                        binding.ivSignal.setImageResource(R.drawable.nc_signal_0_black);
                }
            }
        } catch (Exception e) {
            Logger.logException("updateSignal", e);
        }
    }

    private void updateStatus(String time, String date, int batteryMode, int batteryQuarter, String batteryText, boolean isCharging, boolean hasNotifications) {
        try {
            // The time and date go to the adapter, which draws them in the list header, not in the
            // status row.
            adapter.setHeaderText(time, date);

            // Mode 0 shows an icon for batteryQuarter 0 to 3, and any other batteryQuarter keeps
            // the previous image. Mode 1 shows batteryText as text, hidden when empty. Any other
            // mode hides both.
            if (batteryMode == 0) {
                binding.ivLevel.setVisibility(View.VISIBLE);
                binding.tvLevel.setVisibility(View.GONE);
                if (AppPreferences.getInstance().isWallpaperDark()) {
                    switch (batteryQuarter) {
                        case 0:
                            binding.ivLevel.setImageResource(R.drawable.nc_level_0_white);
                            break;
                        case 1:
                            binding.ivLevel.setImageResource(R.drawable.nc_level_1_white);
                            break;
                        case 2:
                            binding.ivLevel.setImageResource(R.drawable.nc_level_2_white);
                            break;
                        case 3:
                            binding.ivLevel.setImageResource(R.drawable.nc_level_3_white);
                            break;
                    }
                } else {
                    switch (batteryQuarter) {
                        case 0:
                            binding.ivLevel.setImageResource(R.drawable.nc_level_0_black);
                            break;
                        case 1:
                            binding.ivLevel.setImageResource(R.drawable.nc_level_1_black);
                            break;
                        case 2:
                            binding.ivLevel.setImageResource(R.drawable.nc_level_2_black);
                            break;
                        case 3:
                            binding.ivLevel.setImageResource(R.drawable.nc_level_3_black);
                            break;
                    }
                }
            } else if (batteryMode == 1) {
                binding.ivLevel.setVisibility(View.GONE);

                if (!batteryText.equals("")) {
                    binding.tvLevel.setVisibility(View.VISIBLE);
                    binding.tvLevel.setText(batteryText);
                } else binding.tvLevel.setVisibility(GONE);
            } else {
                binding.ivLevel.setVisibility(GONE);
                binding.tvLevel.setVisibility(GONE);
            }

            // The charging icon follows the same dark-wallpaper colour rule as the other status
            // icons.
            if (isCharging) {
                if (AppPreferences.getInstance().isWallpaperDark()) {
                    binding.ivCharging.setImageResource(R.drawable.nc_charging_white);
                } else {
                    binding.ivCharging.setImageResource(R.drawable.nc_charging_black);
                }
                binding.ivCharging.setVisibility(View.VISIBLE);
            } else {
                binding.ivCharging.setVisibility(GONE);
            }

            // The notification dot and the signal icon take turns in the status row: one is
            // visible and the other is gone.
            if (hasNotifications) {
                if (AppPreferences.getInstance().isWallpaperDark()) {
                    binding.ivNotification.setImageResource(R.drawable.nc_has_notification_white);
                } else {
                    binding.ivNotification.setImageResource(R.drawable.nc_has_notification_black);
                }

                binding.ivNotification.setVisibility(View.VISIBLE);
                binding.ivSignal.setVisibility(View.GONE);
            } else {
                binding.ivNotification.setVisibility(View.GONE);
                binding.ivSignal.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.logException("tik tak NC", e);
        }
    }

    /**
     * Only upward drags move the panel. For example, down at Y 900 and a move to 600 give dy −300,
     * raising the panel 300 px. A move to 1000 gives +100, clamped to 0. Any release or cancel
     * hides the panel, even a tap that never moved.
     */
    private boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setPanelVisible(false);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                setTranslationY(dy > 0 ? 0 : dy);
                canHide = false;
                return true;
            default:
                break;
        }
        return true;
    }

    private void refreshStatusIcons() {
        // The mobile-data icon reflects the current state reported by the callback, and the change
        // is posted to the UI thread.
        MobileDataToggle.checkEnabled(getContext(), new PermissionCallback() {
            @Override
            public void onResult(boolean isOn) {
                post(() -> {
                    if (isOn) {
                        binding.ivMobileData.setImageDrawable(IconPackManager.get().themeConfig.notification.getIc1(R.drawable.nc_mobile_data_on));
                    } else {
                        binding.ivMobileData.setImageDrawable(IconPackManager.get().themeConfig.notification.getIc1(R.drawable.nc_mobile_data_off));
                    }
                });
            }
        });

        // The access button shows when its preference is on and either access is not granted or
        // the service is not connected.
        if (AppPreferences.getInstance().isShowNotificationAccess()) {
            if (!NotificationAccessHelper.isEnabled(getContext()) || NotificationServiceCustom.myService == null) {
                binding.btnNotificationAccess.setVisibility(View.VISIBLE);
            } else {
                binding.btnNotificationAccess.setVisibility(View.GONE);
            }
        } else {
            binding.btnNotificationAccess.setVisibility(View.GONE);
        }

        final TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            final String operatorName = telephonyManager.getNetworkOperatorName();
            // An empty or null operator name shows the no-service text instead of leaving the
            // carrier line blank.
            if (TextUtils.isEmpty(operatorName)) {
                binding.tvCarrier.setVisibility(View.VISIBLE);
                binding.tvCarrier.setText(R.string.carrier_no_service);
            } else {
                binding.tvCarrier.setVisibility(VISIBLE);
                binding.tvCarrier.setText(operatorName);
            }
        }
    }

    private void initAnimations() {

    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        // The drag bar uses the same handling as touches on the panel itself.
        binding.dragBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
    }

    /**
     * Each of these public methods only posts its update, so it can be called from any thread, and
     * the views change on the UI thread.
     */
    public void scheduleBatteryUpdate() {
        post(this::updateBattery);
    }

    public void setBackgroundLater(Bitmap bitmap) {
        post(() -> updateBackground(bitmap));
    }

    public void updateSignalLater() {
        post(this::updateSignalIcon);
    }

    /**
     * The values are captured now, and the view changes run on the UI thread.
     */
    public void postStatusUpdate(String time, String date, int batteryMode, int batteryQuarter, String batteryText, boolean isCharging, boolean hasNotifications) {
        post(() -> updateStatus(time, date, batteryMode, batteryQuarter, batteryText, isCharging, hasNotifications));
    }

    /**
     * The status row as things stand: the header's time and date, the battery level as an icon
     * (its quarter, 0 to 3) or, with the battery-percentage setting on, as text, whether it is
     * charging, and whether any notification is listed.
     */
    public void postStatusUpdate() {
        // The battery quarter is level / 25, capped at 3. For example, 100 gives 4, capped to 3;
        // 74 gives 2; 24 gives 0. The text form is the level followed by %, such as 74%.
        int level = Application.getInstance().batteryLevel;
        postStatusUpdate(DimenUtils.formatTime(System.currentTimeMillis(), AppPreferences.getInstance().is24HourFormat() ? "kk:mm" : "hh:mm"),
                NetworkChecker.getWeekday() + ", " + NetworkChecker.getDayOfMonth() + " " + NetworkChecker.getMonthName(),
                AppPreferences.getInstance().isBatteryPercentShown() ? 1 : 0, Math.min(3, level / 25), level + "%",
                Application.getInstance().batteryCharging, !adapter.items.isEmpty());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the panel that no child consumes use the drag handling, so a tap on an empty
        // area hides the panel.
        return handleTouch(event);
    }

    public void persistSettings() {
        AppPreferences.getInstance().isDarkMode();
    }
}
