/*
 * Places children by cell rather than by pixel. addCell wraps a view in LayoutParams holding its
 * column, row and spans. onMeasure sizes each child to exactly its span of cells, and onLayout
 * puts it at its cell's top-left corner inside the padding. Cell size is worked out from the
 * measured size divided by the counts, so setGridSize changes take effect at the next layout pass.
 */
package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the home screen: a grid of columnCount x rowCount cells, each child placed on one or
 * more cells (its LayoutParams).
 */
public class CellContainer extends ViewGroup {

    protected int columnCount = 1;
    protected int rowCount = 1;

    public CellContainer(Context context) {
        this(context, null);
    }

    public CellContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int columns, int rows) {
        // Counts are clamped to at least 1 so the cell-size divisions never divide by zero.
        columnCount = Math.max(1, columns);
        rowCount = Math.max(1, rows);
        requestLayout();
    }

    /** Places a view on the cell (x, y), spanning spanX columns and spanY rows. */
    public void addCell(View view, int x, int y, int spanX, int spanY) {
        addView(view, new LayoutParams(x, y, spanX, spanY));
    }

    public List<View> getAllCells() {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) cells.add(getChildAt(i));
        return cells;
    }

    /** Lays the page out again after its cells changed. */
    public void refreshPage(int page) {
        requestLayout();
        invalidate();
    }

    /** Whether no child covers the cell (x, y). */
    public boolean isCellFree(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            // A cell is covered when it falls in the half-open ranges [x, x+spanX) and [y,
            // y+spanY). For example, a child at (1, 0) spanning 2 columns covers columns 1 and 2
            // of row 0.
            if (x >= lp.x && x < lp.x + lp.spanX && y >= lp.y && y < lp.y + lp.spanY) return false;
        }
        return true;
    }

    /**
     * Integer division drops the remainder. A width of 1080 px with 48 px of total padding and 5
     * columns gives 1032 / 5 = 206 px cells, leaving 2 px unused.
     */
    public int getCellWidth() {
        return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / columnCount;
    }

    public int getCellHeight() {
        return (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / rowCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the parent's offered size whatever the spec mode, so wrap_content fills the space
        // available.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(getCellWidth() * lp.spanX, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getCellHeight() * lp.spanY, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.x * getCellWidth();
            int top = getPaddingTop() + lp.y * getCellHeight();
            // Uses the sizes from onMeasure, so the placement matches the grid size that was in
            // effect when the view was last measured.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /** A child's cell and span. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int x;
        public final int y;
        public final int spanX;
        public final int spanY;

        public LayoutParams(int x, int y, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.x = x;
            this.y = y;
            // Spans below 1 become 1, so every child covers at least one cell and isCellFree
            // always sees it; x and y are stored as given.
            this.spanX = Math.max(1, spanX);
            this.spanY = Math.max(1, spanY);
        }
    }
}
