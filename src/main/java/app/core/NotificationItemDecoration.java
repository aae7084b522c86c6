package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The space above and below each notification row. */
public class NotificationItemDecoration extends RecyclerView.ItemDecoration {

    private final int top;
    private final int bottom;

    public NotificationItemDecoration(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    /** The launcher's own spacing: 4dp above and below. */
    public NotificationItemDecoration(Context context) {
        this(Math.round(4 * context.getResources().getDisplayMetrics().density),
                Math.round(4 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, top, 0, bottom);
    }
}
