package app.animation;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** Animates the notification rows: quick moves and fades, changes without a cross-fade. */
public class NotificationItemAnimator extends DefaultItemAnimator {

    public NotificationItemAnimator() {
        setSupportsChangeAnimations(false);
        setMoveDuration(200);
        setAddDuration(180);
        setRemoveDuration(180);
    }
}
