package app.view;

import android.content.Context;
import android.widget.FrameLayout;

/** Home's first page: the widget area. */
public class FirstPageView extends FrameLayout {

    public FirstPageView(Context context) {
        super(context);
    }
}
