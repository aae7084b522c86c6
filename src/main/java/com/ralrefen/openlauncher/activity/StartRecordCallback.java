/*
 * Receives RecordHelper's answer to StartRecordActivity's start request. If allowed, it starts
 * recording into the activity's item view and switches the label to stop. If refused, it opens
 * ScreenRecorderActivity in a new task and closes the calling screen.
 */
package com.ralrefen.openlauncher.activity;

import android.content.Intent;

import com.ralrefen.openlauncher.R;

import recorder.RecordHelper;

class StartRecordCallback implements recorder.RecordCallback {
    final StartRecordActivity activity;

    @Override
    public void onResult(boolean isAllowed) {
        if (isAllowed) {
            RecordHelper.start(activity, activity.ccItemView);
            activity.ccItemView.invalidate();
            activity.actionText.setText(R.string.record_stop);
        } else {
            Intent intent = new Intent(activity, ScreenRecorderActivity.class);
            // The extra type 1 is the same value the activity passed to requestStart.
            intent.putExtra("type", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    StartRecordCallback(StartRecordActivity startRecordActivity) {
        activity = startRecordActivity;
    }
}
