/*
 * Lets the user set a PIN by typing it twice on the KeyBoardPIN view. The first onDone stores the
 * entry in firstInput and enables Next. A matching second entry enables Save, and a different one
 * asks again while keeping the first. Next and the digit-mode toggle both clear firstInput and
 * start over. Save writes the PIN as the screen-lock password or the category password, chosen by
 * the categoryId extra.
 */
package com.ralrefen.openlauncher.activity.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.widget.KeyBoardPIN;
import com.alnolor.base.view.TextViewExt;

import app.util.DimenUtils;
import app.util.Logger;

import app.core.AppPreferences;

import keyboard.PinKeyboardListener;

public class SettingsPINActivity extends AppCompatActivity {
    private AppCompatButton nextButton;
    private AppCompatButton saveButton;
    private TextViewExt modeText;
    private KeyBoardPIN keyboard;
    /**
     * Empty means no first entry yet; otherwise it holds the first PIN until Next, a mode change
     * or a save.
     */
    private String firstInput = "";
    /**
     * Zero, the default when the extra is missing, selects the screen lock; any other value
     * selects the category password.
     */
    private int categoryId = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_pin);

        keyboard = findViewById(R.id.keyboardPIN);
        nextButton = findViewById(R.id.btnNext);
        saveButton = findViewById(R.id.btnSave);
        modeText = findViewById(R.id.tvKeyboardMode);

        if (AppPreferences.getInstance().is4DigitPin()) {
            modeText.setText(R.string.keyboard_1_digit);
        } else {
            modeText.setText(R.string.keyboard_4_digit);
        }
        // The keyboard starts in the stored digit mode, and the label above is chosen to match it.
        keyboard.set4Digit(AppPreferences.getInstance().is4DigitPin());

        modeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the digit count restarts entry: the first PIN is dropped and both
                // buttons are disabled and greyed.
                keyboard.set4Digit(!keyboard.is4Digit());

                if (keyboard.is4Digit()) {
                    modeText.setText(R.string.keyboard_1_digit);
                } else {
                    modeText.setText(R.string.keyboard_4_digit);
                }

                firstInput = "";

                nextButton.setEnabled(false);
                saveButton.setEnabled(false);
                nextButton.setTextColor(ContextCompat.getColor(SettingsPINActivity.this, R.color.colorTextHintDisable));
                saveButton.setTextColor(ContextCompat.getColor(SettingsPINActivity.this, R.color.colorTextHintDisable));

                keyboard.reset(false);
                keyboard.setMsg(getString(R.string.type_new_pin));
            }
        });

        try {
            // With no extras, getExtras returns null and the exception is ignored; a missing key
            // reads as 0. Either way categoryId stays 0.
            categoryId = getIntent().getExtras().getInt("categoryId");
        } catch (Exception e) {
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstInput = "";

                nextButton.setEnabled(false);
                saveButton.setEnabled(false);
                nextButton.setTextColor(ContextCompat.getColor(SettingsPINActivity.this, R.color.colorTextHintDisable));
                saveButton.setTextColor(ContextCompat.getColor(SettingsPINActivity.this, R.color.colorTextHintDisable));

                keyboard.reset(false);
                keyboard.setMsg(getString(R.string.type_new_pin));
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save is only enabled after a confirmed match, and this check also blocks a save
                // before any entry.
                if (!TextUtils.isEmpty(firstInput)) {
                    // Both branches store lock type 0 for PIN; only the screen-lock branch also
                    // turns the lock on.
                    if (categoryId == 0) {
                        AppPreferences.getInstance().setLockPassword(firstInput);
                        AppPreferences.getInstance().setLockType(0);
                        AppPreferences.getInstance().setLockEnabled(true);
                    } else {
                        AppPreferences.getInstance().setCategoryPassword(firstInput);
                        AppPreferences.getInstance().setCategoryLockType(0);
                    }

                    onBackPressed();
                }
            }
        });
        keyboard.setKeyBoardPINListener(new PinKeyboardListener() {
            @Override
            public void onDone(String pin) {
                Logger.log("pin onDone");
                // Three cases: no first entry yet, so store it; same as the first, so confirm;
                // otherwise reject and keep the first entry for the next try.
                if (firstInput.equals("")) {
                    DimenUtils.vibrate(SettingsPINActivity.this, 100);
                    firstInput = pin;
                    keyboard.setMsg(getString(R.string.type_confirm_pin));

                    nextButton.setEnabled(true);
                    nextButton.setTextColor(ContextCompat.getColor(SettingsPINActivity.this, R.color.colorTextHint));

                    keyboard.reset(false);
                } else if (firstInput.equals(pin)) {
                    DimenUtils.vibrate(SettingsPINActivity.this, 100);
                    // The confirmation message shows the PIN itself after the created-PIN text.
                    keyboard.setMsg(getString(R.string.pin_has_been_created) + " " + firstInput);

                    saveButton.setEnabled(true);
                    saveButton.setTextColor(ContextCompat.getColor(SettingsPINActivity.this, R.color.colorTextHint));

                    keyboard.reset(false);
                    // The digit mode is stored at confirmation, before Save is pressed, so leaving
                    // without saving still keeps the new mode.
                    AppPreferences.getInstance().set4DigitPin(keyboard.is4Digit());
                } else {
                    DimenUtils.vibrate(SettingsPINActivity.this, 400);
                    // A mismatch leaves Next enabled and firstInput unchanged, so the next entry
                    // is compared with the same first PIN.
                    keyboard.setMsg(getString(R.string.pin_not_same_try_again));

                    saveButton.setEnabled(false);
                    saveButton.setTextColor(ContextCompat.getColor(SettingsPINActivity.this, R.color.colorTextHintDisable));

                    keyboard.reset(true);
                }
            }
        });
    }
}
