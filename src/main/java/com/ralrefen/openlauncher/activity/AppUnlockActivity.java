package com.ralrefen.openlauncher.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.databinding.ActivityAppUnlockBinding;
import com.ralrefen.openlauncher.model.App;

import java.util.List;

import app.core.AppDatabase;
import app.core.AppLauncher;
import app.core.AppPreferences;
import app.util.DimenUtils;

/**
 * Asks for the app-lock password before a locked app opens: the PIN pad (type 0) or the pattern
 * grid (type 1), as SettingsPINActivity or SettingsPatternActivity stored it. AppLauncher starts it
 * from a screen or from the overlays' service. Only a match opens the app; back opens nothing.
 */
public class AppUnlockActivity extends AppCompatActivity {

    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_CLASS = "class";

    private ActivityAppUnlockBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAppUnlockBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        String password = AppPreferences.getInstance().getCategoryPassword();
        boolean pin = AppPreferences.getInstance().getCategoryLockType() == 0;
        binding.keyboardPIN.setVisibility(pin ? View.VISIBLE : View.GONE);
        binding.tvMessage.setVisibility(pin ? View.GONE : View.VISIBLE);
        binding.patternLockView.setVisibility(pin ? View.GONE : View.VISIBLE);
        // the pad takes as many digits as the stored PIN has
        binding.keyboardPIN.set4Digit(password.length() == 4);
        binding.keyboardPIN.setMsg(getString(R.string.lock_screen_enter_pin));
        binding.keyboardPIN.setKeyBoardPINListener(this::check);
        binding.patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> list) {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> list) {
                check(PatternLockUtils.patternToString(binding.patternLockView, list));
            }

            @Override
            public void onCleared() {
            }
        });
    }

    /** A match opens the app and closes this screen; anything else says so and clears. */
    private void check(String entered) {
        if (entered.equals(AppPreferences.getInstance().getCategoryPassword())) {
            App app = AppDatabase.getInstance(this).findApp(getIntent().getStringExtra(EXTRA_PACKAGE),
                    getIntent().getStringExtra(EXTRA_CLASS));
            if (app != null) AppLauncher.launchUnlocked(this, app, null);
            finish();
            return;
        }
        DimenUtils.vibrate(this, 400);
        binding.keyboardPIN.setMsg(getString(R.string.lock_screen_wrong_pin));
        binding.keyboardPIN.reset(true);
        binding.tvMessage.setText(R.string.lock_screen_wrong_pattern);
        binding.patternLockView.clearPattern();
    }
}
