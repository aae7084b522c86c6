package com.ralrefen.openlauncher.activity.start;

import android.view.View;

/**
 * What Start does while the chosen wallpaper is being set: nothing, so that a second tap does not
 * start the flow twice. The splash screen goes on by itself when the wallpaper is set.
 */
class ProgressClickListener implements View.OnClickListener {

    final StartClickListener listener;

    ProgressClickListener(StartClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
    }
}
