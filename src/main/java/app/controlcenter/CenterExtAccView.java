package app.controlcenter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import screen.ScreenDimens;

/**
 * The accessibility service's top strip: like the overlay service's, a pull-down from it opens the
 * control centre (right half) or the notification centre (left half).
 */
public class CenterExtAccView extends View {

    public CenterExtAccView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setOnTouchListener((v, event) -> {
            ScreenDimens.handleTouch(v, event);
            return true;
        });
    }
}
