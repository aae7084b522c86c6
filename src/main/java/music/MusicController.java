package music;

import android.media.session.MediaController;

/** The media session the notification header shows: what plays, and play / pause / skip. */
public class MusicController {

    private final MediaController controller;

    public MusicController(MediaController controller) {
        this.controller = controller;
    }

    public MediaController getController() {
        return controller;
    }
}
