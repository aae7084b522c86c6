package app.view;

import android.content.Context;
import android.widget.FrameLayout;

/** Home's second page: the desktop pages and the dock. */
public class SecondPageView extends FrameLayout {

    public SecondPageView(Context context) {
        super(context);
    }
}
