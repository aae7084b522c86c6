package app.controlcenter;

import android.content.Context;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.view.KeyEvent;
import android.view.View;

import com.ralrefen.openlauncher.service.NotificationServiceCustom;

/**
 * The media card's next button: skips to the next track through the active media session, else
 * sends the media "next" key; the volume bar is refreshed after.
 */
public class NextClickListener implements View.OnClickListener {

    final ControlCenterView controlCenter;

    public NextClickListener(ControlCenterView controlCenter) {
        this.controlCenter = controlCenter;
    }

    @Override
    public void onClick(View v) {
        MediaController controller = NotificationServiceCustom.myService == null ? null
                : NotificationServiceCustom.myService.getMediaController();
        if (controller != null) {
            controller.getTransportControls().skipToNext();
        } else {
            AudioManager audio = (AudioManager) v.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) {
                audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
                audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
            }
        }
        controlCenter.handler.postDelayed(controlCenter::updateVolumeBar, 300);
    }
}
