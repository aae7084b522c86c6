package com.ralrefen.openlauncher.activity;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import recorder.RecordHelper;

/**
 * Asks the user for screen-capture consent, then starts recording; on a refusal it just closes.
 * Extra "type": 0 when the touch button's gesture opened it, 1 the recording sheet or the tile.
 */
public class ScreenRecorderActivity extends AppCompatActivity {

    static final int REQUEST_CAPTURE = 1401;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null) {
            RecordHelper.setConsent(resultCode, data);
            RecordHelper.start(this, null);
        }
        finish();
    }
}
