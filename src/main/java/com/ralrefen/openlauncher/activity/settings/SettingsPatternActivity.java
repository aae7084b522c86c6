/*
 * Lets the user set an unlock pattern by drawing it twice on a PatternLockView. Each finished
 * drawing is turned into a string with PatternLockUtils. The first drawing longer than one dot is
 * stored in firstPattern and enables Next. An equal second drawing enables Save, and a different
 * one is marked wrong while the first is kept. Next clears firstPattern to restart. Save writes
 * the pattern as the screen-lock password or the category password, chosen by the categoryId
 * extra.
 */
package com.ralrefen.openlauncher.activity.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.ralrefen.openlauncher.R;
import com.alnolor.base.view.TextViewExt;

import java.util.List;

import app.util.DimenUtils;

import app.core.AppPreferences;

public class SettingsPatternActivity extends AppCompatActivity {
    private PatternLockView patternView;
    private AppCompatButton nextButton;
    private AppCompatButton saveButton;
    private TextViewExt statusText;
    /**
     * Empty means no pattern recorded yet; otherwise it holds the first drawing's string until
     * Next or a save.
     */
    private String firstPattern = "";
    /**
     * Zero, the default when the extra is missing, selects the screen lock; any other value
     * selects the category password.
     */
    private int categoryId = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_pattern);

        patternView = findViewById(R.id.pattern_lock_view);
        statusText = findViewById(R.id.tvMessage);
        nextButton = findViewById(R.id.btnPatternNext);
        saveButton = findViewById(R.id.btnPatternSave);

        if (getResources().getBoolean(R.bool.is_small_device)) {
            // The cast assumes the pattern view's parent is a ConstraintLayout; on small devices
            // the view becomes a size_360 square.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) patternView.getLayoutParams();
            params.width = getResources().getDimensionPixelSize(R.dimen.size_360);
            params.height = getResources().getDimensionPixelSize(R.dimen.size_360);
            patternView.setLayoutParams(params);
        }

        try {
            // With no extras, getExtras returns null and the exception is ignored, so categoryId
            // stays 0, the screen lock.
            categoryId = getIntent().getExtras().getInt("categoryId");
        } catch (Exception e) {
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the flow: the recorded pattern is dropped, both buttons are disabled
                // and greyed, and the view is cleared for a new first drawing.
                firstPattern = "";

                nextButton.setEnabled(false);
                saveButton.setEnabled(false);

                nextButton.setTextColor(ContextCompat.getColor(SettingsPatternActivity.this, R.color.colorTextHintDisable));
                saveButton.setTextColor(ContextCompat.getColor(SettingsPatternActivity.this, R.color.colorTextHintDisable));

                patternView.clearPattern();
                statusText.setText(getString(R.string.draw_an_unlock_pattern));
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(firstPattern)) {
                    // Both branches store lock type 1 for pattern, where the PIN screen stores 0;
                    // only the screen-lock branch also turns the lock on.
                    if (categoryId == 0) {
                        AppPreferences.getInstance().setLockPassword(firstPattern);
                        AppPreferences.getInstance().setLockType(1);
                        AppPreferences.getInstance().setLockEnabled(true);
                    } else {
                        AppPreferences.getInstance().setCategoryPassword(firstPattern);
                        AppPreferences.getInstance().setCategoryLockType(1);
                    }

                    onBackPressed();
                }
            }
        });
        patternView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> list) {
                // The string encodes the dots in drawing order, so the same dots drawn in a
                // different order do not match.
                String pattern = PatternLockUtils.patternToString(patternView, list);
                // A single dot is not accepted as a pattern
                if (pattern.length() <= 1) {
                    patternView.clearPattern();
                } else if (firstPattern.equals("")) {
                    DimenUtils.vibrate(SettingsPatternActivity.this, 100);
                    firstPattern = PatternLockUtils.patternToString(patternView, list);
                    statusText.setText(getString(R.string.pattern_recorded));

                    nextButton.setEnabled(true);
                    nextButton.setTextColor(ContextCompat.getColor(SettingsPatternActivity.this, R.color.colorTextHint));

                    patternView.clearPattern();
                } else if (pattern.equals(firstPattern)) {
                    DimenUtils.vibrate(SettingsPatternActivity.this, 100);
                    patternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                    statusText.setText(getString(R.string.your_new_unlock_pattern));

                    saveButton.setEnabled(true);
                    saveButton.setTextColor(ContextCompat.getColor(SettingsPatternActivity.this, R.color.colorTextHint));
                } else {
                    DimenUtils.vibrate(SettingsPatternActivity.this, 400);
                    patternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    statusText.setText(getString(R.string.wrong_pattern_try_again));

                    saveButton.setEnabled(false);
                    saveButton.setTextColor(ContextCompat.getColor(SettingsPatternActivity.this, R.color.colorTextHintDisable));
                }
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> list) {
            }

            @Override
            public void onCleared() {
            }
        });

    }
}
