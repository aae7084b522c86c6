package screen;

import android.view.View;

/** Moves the launcher's sliding panels with the finger. */
public class ScreenDimens {

    /** Moves a panel that closes to the right by dx, never past its open place. */
    public static void translateView(View view, float dx) {
        view.setTranslationX(Math.max(0f, dx));
    }
}
