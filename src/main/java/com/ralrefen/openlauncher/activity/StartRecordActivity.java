/*
 * Screen for starting and stopping a screen recording through RecordHelper. It also lets the user
 * switch audio capture on or off. Every decision reads the shared static RecordHelper.state, so
 * reopening the screen during a recording shows the stop label and an active item. Starting is
 * asynchronous: requestStart answers through StartRecordCallback, which updates this activity's
 * actionText and ccItemView.
 */
package com.ralrefen.openlauncher.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.widget.CCItemDb;
import com.alnolor.base.view.TextViewExt;

import recorder.RecordHelper;

import app.core.AppPreferences;

public class StartRecordActivity extends AppCompatActivity {
    private ImageView recordIcon;
    private TextViewExt statusText;
    /**
     * Package-visible because StartRecordCallback relabels it and draws into ccItemView after the
     * start request is answered.
     */
    TextViewExt actionText;
    CCItemDb ccItemView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_record);
        actionText = findViewById(R.id.action_text);
        ccItemView = findViewById(R.id.ccItemView);
        ccItemView.setType(2);
        // The shared wallpaper bitmap becomes the window background only while it exists and is
        // not recycled. Otherwise the theme's background stays.
        if (Application.getInstance().wallpaperBitmap != null && !Application.getInstance().wallpaperBitmap.isRecycled()) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), Application.getInstance().wallpaperBitmap));
        }
        findViewById(R.id.close_button).setOnClickListener(this::onCloseClicked);
        actionText.setOnClickListener(this::onRecordClicked);
        recordIcon = findViewById(R.id.toggle_drawable);
        statusText = findViewById(R.id.toggle_text);
        recordIcon.setOnClickListener(this::onToggleClicked);
        updateUi();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, after the content view and decor view have been set up in
        // onCreate.
        Home.setFullScreen(getWindow().getDecorView(), true);
    }

    private void onToggleClicked(View view) {
        // The audio choice can only change while idle, so a recording in progress keeps the
        // setting it started with.
        if (RecordHelper.state == RecordHelper.IDLE) {
            AppPreferences.getInstance().setRecordAudio(!AppPreferences.getInstance().isRecordAudio());
            updateUi();
        }
    }

    /**
     * Syncs the mic icon and text with the stored preference. If a recording is already running,
     * it also shows the stop label and schedules refreshItem.
     */
    private void updateUi() {
        if (AppPreferences.getInstance().isRecordAudio()) {
            recordIcon.setImageResource(R.drawable.ic_mic_on);
            statusText.setText(R.string.record_sound_on);
        } else {
            recordIcon.setImageResource(R.drawable.ic_mic_off);
            statusText.setText(R.string.record_sound_off);
        }
        if (RecordHelper.state != RecordHelper.IDLE) {
            // The active flag is set 200 ms later rather than immediately.
            ccItemView.postDelayed(this::refreshItem, 200);
            actionText.setText(R.string.record_stop);
        }
    }

    private void refreshItem() {
        // Marks the item active and calls update so ccItemView redraws in its active state.
        ccItemView.item.active = true;
        ccItemView.update();
    }

    private void onRecordClicked(View view) {
        // State 2 resets the item and stops the recording. State 0 asks RecordHelper to start,
        // and the answer arrives in StartRecordCallback. Every other state ignores the tap.
        if (RecordHelper.state == RecordHelper.RECORDING) {
            actionText.setText(R.string.record_start);
            ccItemView.invalidate();
            ccItemView.reset();
            RecordHelper.stop(this, false);
        }
        else if (RecordHelper.state == RecordHelper.IDLE) {
            RecordHelper.requestStart(this, 1, new StartRecordCallback(this));
        }
    }

    private void onCloseClicked(View view) {
        finish();
    }
}
