/*
 * Walks the user through the launcher's required permissions, one step at a time. computeState
 * checks runtime permissions, then overlay, then notification access, and returns a state code.
 * Each resume schedules refreshPermissionState, which stores a changed code in lastState and
 * cross-fades the shared layout, filled in by applyState. Leaving for a settings screen starts a
 * watcher that reopens this activity once access is granted: an app-op listener for overlay, a
 * one-second poller for notifications. When nothing is missing, or notification access is skipped,
 * the flow goes to SelectThemeActivityV3 or straight to home.
 */
package com.ralrefen.openlauncher.activity.start;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alnolor.base.view.TextViewExt;
import com.ralrefen.openlauncher.R;

import app.ads.AdsHelper;
import app.core.AppLauncher;
import app.core.AppPreferences;
import app.core.NotificationAccessHelper;
import app.core.ProcessManager;
import app.util.Logger;

public class PermissionActivity extends AppCompatActivity {

    RelativeLayout contentLayout, extraPermissionLayout, actionLayout;
    LinearLayout permissionListPanel;
    TextViewExt messageText, skipButton, titleText, descriptionText, grantButton;
    ProgressBar progressBar;
    ImageView firstIcon, secondIcon;
    View dividerView;

    /**
     * Static, so it outlives a single instance: every non-zero computeState clears it, and only
     * the all-granted path or the skip button set it again. onCreate bypasses the screen only
     * while it is still true.
     */
    private static boolean allPermissionsGranted = true;

    /**
     * Milliseconds for each half of the cross-fade; PermissionFadeListener uses the same 600 for
     * the fade back in.
     */
    private final int animDuration = 600;
    /**
     * Code of the step on screen; -1 matches no state, so the first refresh always counts as a
     * change.
     */
    private int lastState = -1;

    private Handler handler;
    /** The one overlay app-op watcher, stopped once it has reopened this screen or at destroy. */
    private AppOpsManager.OnOpChangedListener overlayWatcher;
    /**
     * Checks notification access once a second. When it is granted, the poller starts this
     * activity again to bring the user back into the flow and stops rescheduling. Once onDestroy
     * nulls handler, it also stops.
     */
    private Runnable permissionPoller = new Runnable() {
        public void run() {
            if (NotificationAccessHelper.isEnabled(PermissionActivity.this)) {
                try {
                    Intent intent = new Intent(PermissionActivity.this, PermissionActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                if (handler != null)
                    handler.postDelayed(permissionPoller, 1000);
            }
        }
    };

    /**
     * Returns 3 when a runtime permission is missing, 1 when overlay drawing is not allowed, 2
     * when notification access is off, and 0 when all pass; the first failing check wins. Example:
     * on API 30 with storage and camera granted but no overlay permission, the runtime block
     * passes and the result is 1.
     */
    private int computeState() {
        // Runtime permissions are checked only from M; below it the overlay test is also skipped,
        // so only notification access decides between 2 and 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From S, READ_PHONE_STATE joins the required set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    return 3;
                }
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                return 3;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            allPermissionsGranted = false;
            return 1;
        } else if (!NotificationAccessHelper.isEnabled(this)) {
            allPermissionsGranted = false;
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Fills the shared layout for lastState. Each case sets new skip and grant listeners, so none
     * from an earlier step stays attached. Codes 0 and -1 fall to default and leave the views
     * unchanged.
     */
    void applyState() {
        switch (lastState) {
            case 1:
                permissionListPanel.setVisibility(View.GONE);
                actionLayout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the layout in place, and the empty listener
                // drops the skip action that state 2 installs.
                skipButton.setVisibility(View.INVISIBLE);
                skipButton.setOnClickListener(v -> {
                });
                titleText.setText(getString(R.string.permission_overlay_title));
                firstIcon.setImageResource(R.drawable.ic_permission_overlay_first);
                secondIcon.setImageResource(R.drawable.ic_permission_overlay_second);
                descriptionText.setText(getString(R.string.permission_overlay_description));
                grantButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                // The grant is picked up by the refresh that onResume schedules
                                // when the user comes back.
                                startActivityForResult(intent, 1252);
                            }
                            // Watching the overlay app-op reopens this activity as soon as the
                            // permission is granted, without waiting for the user to come back.
                            // Another tap replaces the watcher, so only one reopens it.
                            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                            if (overlayWatcher != null) appOpsManager.stopWatchingMode(overlayWatcher);
                            // Kept in overlayWatcher so a later tap or onDestroy can unregister
                            // it.
                            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getPackageName(), overlayWatcher = new AppOpsManager.OnOpChangedListener() {
                                @Override
                                public void onOpChanged(String op, String packageName) {
                                    // The callback fires for any change to the op; only a granted
                                    // state unregisters the listener and reopens this activity.
                                    if (Settings.canDrawOverlays(PermissionActivity.this)) {
                                        appOpsManager.stopWatchingMode(this);
                                        Intent intent = new Intent(PermissionActivity.this, PermissionActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            case 2:
                permissionListPanel.setVisibility(View.GONE);
                actionLayout.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skipping counts as done: the flag is set and the same routing as the
                        // all-granted path in refreshPermissionState runs.
                        allPermissionsGranted = true;
                        // ThemeItemClickListener stores this app's own package as the home package
                        // for items whose getIdInt() is not -1. That case continues to
                        // SelectThemeActivityV3; any other value completes setup at once.
                        if (AppPreferences.getInstance().getHomePackageName().equals(getPackageName())) {
                            Intent intent = new Intent(PermissionActivity.this, SelectThemeActivityV3.class);
                            startActivity(intent);
                        } else {
                            completeSetup();
                        }
                        finish();
                    }
                });
                titleText.setText(getString(R.string.permission_notification_title));
                firstIcon.setImageResource(R.drawable.ic_permission_notification_first);
                secondIcon.setImageResource(R.drawable.ic_permission_notification_second);
                descriptionText.setText(getString(R.string.permission_notification_description));
                grantButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NotificationAccessHelper.openSettings(PermissionActivity.this);
                        // Starts polling straight away, so the return from the settings screen is
                        // caught even before onResume.
                        if (handler != null)
                            handler.post(permissionPoller);
                    }
                });
                break;
            case 3:
                permissionListPanel.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.GONE);
                skipButton.setVisibility(View.INVISIBLE);
                skipButton.setOnClickListener(v -> {
                });
                // The runtime-permission message has its "xxxxxx" token replaced by the app's
                // name.
                messageText.setText(getString(R.string.permission_runtime_message).replace("xxxxxx", getString(R.string.app_name)));
                // Below S, the extra row and its divider are hidden, in line with the shorter
                // permission list requested there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    extraPermissionLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                }
                grantButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // Both branches use the same request code. MEDIA_CONTENT_CONTROL
                                // is requested but is not among the permissions computeState
                                // checks, so its outcome never changes the state.
                                requestPermissions(new String[]{
                                        "android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE",
                                        "android.permission.CAMERA",
                                        "android.permission.READ_PHONE_STATE",
                                        "android.permission.MEDIA_CONTENT_CONTROL"}, 1251);
                            } else {
                                requestPermissions(new String[]{
                                        "android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE",
                                        "android.permission.CAMERA",
                                        "android.permission.MEDIA_CONTENT_CONTROL"}, 1251);
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * State 0 routes out of the flow and finishes. Otherwise the view changes only when the code
     * differs from lastState: while the content is fully transparent, applyState runs and the
     * content fades in. Later changes fade the content out first, and PermissionFadeListener swaps
     * it and fades it back, so text never changes while visible.
     */
    private void refreshPermissionState() {
        if (computeState() == 0) {
            allPermissionsGranted = true;
            if (AppPreferences.getInstance().getHomePackageName().equals(getPackageName())) {
                Intent intent = new Intent(this, SelectThemeActivityV3.class);
                startActivity(intent);
            } else {
                completeSetup();
            }
            finish();
        } else {
            try {
                progressBar.setVisibility(View.GONE);
                // computeState is called again rather than reused; each call rechecks the
                // permissions.
                if (lastState != computeState()) {
                    lastState = computeState();
                    if (contentLayout.getAlpha() == 0f) {
                        applyState();
                        contentLayout.animate().setDuration(animDuration).alpha(1f).setListener(null).start();
                    } else {
                        contentLayout.animate().setDuration(animDuration).alpha(0f).setListener(new PermissionFadeListener(this)).start();
                    }
                }
            } catch (Exception e) {
                Logger.error("onResume", e);
            }
        }
    }

    /**
     * Reloads the process list, then opens the home screen; callers finish this activity
     * afterwards.
     */
    private void completeSetup() {
        ProcessManager.getInstance().reload();
        AppLauncher.launchHome(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With everything granted and the flag still true, the screen is never built: setup
        // completes and the activity finishes at once.
        if (computeState() == 0 && allPermissionsGranted) {
            completeSetup();
            finish();
        } else {
            // Only this branch creates the views and the handler; on the bypass path they stay
            // null, which onResume and the poller check for.
            AdsHelper.init();

            // Created on the main thread, so the poller's checks and startActivity calls run
            // there.
            handler = new Handler();

            setContentView(R.layout.activity_permission);

            contentLayout = findViewById(R.id.permission_content);
            permissionListPanel = findViewById(R.id.permission_list_panel);
            messageText = findViewById(R.id.permission_message);
            extraPermissionLayout = findViewById(R.id.permission_extra_row);
            dividerView = findViewById(R.id.line1);
            actionLayout = findViewById(R.id.permission_action_layout);
            titleText = findViewById(R.id.permission_title);
            firstIcon = findViewById(R.id.permission_first_icon);
            secondIcon = findViewById(R.id.permission_second_icon);
            descriptionText = findViewById(R.id.permission_description);
            grantButton = findViewById(R.id.permission_grant_button);
            progressBar = findViewById(R.id.permission_progress_bar);
            skipButton = findViewById(R.id.permission_skip_button);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing all callbacks and then nulling the field ends the poller, which reschedules
            // itself only while handler is non-null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Unregisters a watcher that is still registered, for example when overlay permission was
        // never granted.
        if (overlayWatcher != null) {
            ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(overlayWatcher);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Null only when onCreate took the bypass path and finish() is pending.
        if (progressBar == null) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Shows the spinner and checks the state one second after each resume, so coming back from
        // a settings screen updates the step.
        progressBar.postDelayed(() -> refreshPermissionState(), 1000);

    }

}
