/*
 * Gives each grid cell offsets so that every gap, the outer edges included, is 8 dp, with the
 * space between two columns split between their cells.
 */
package core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DimenUtils;

/** Even gaps around the cells of a grid of the given number of columns. */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;

    public GridSpacingItemDecoration(Context context, int spanCount) {
        this.spacing = DimenUtils.dpToPx(context, 8);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) return;
        int column = position % spanCount;
        // With spacing 24 px and 3 columns, columns 0, 1, 2 get left 24, 16, 8 and right 8, 16,
        // 24, so each inner gap is 8 + 16 = 24 and both edges are 24.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first row gets a top gap; every row gets a bottom one, which spaces the rows.
        if (position < spanCount) outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
