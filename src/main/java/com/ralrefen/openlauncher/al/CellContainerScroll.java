/*
 * Cell grid whose height follows a fixed app-wide cell height and its row count, with side padding
 * taken from the preferences.
 */
package com.ralrefen.openlauncher.al;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.widget.CellContainer;

import app.util.AppPrefs;
import app.util.DimenUtils;

import app.core.AppPreferences;

public class CellContainerScroll extends CellContainer {

    public CellContainerScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(AppPreferences.getInstance().getSidePadding(), 0, AppPreferences.getInstance().getSidePadding(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until both values are positive, the size measured by CellContainer stands. Otherwise the
        // height is rows times cell height plus bottom padding and 16 dp, for example 5*200 + 100
        // + 32 = 1132 at density 2.
        if (getCellHeight() > 0 && rowCount > 0) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getCellHeight() * rowCount + AppPrefs.getInstance().getBottomPadding() + DimenUtils.dpToPx(getContext(), 16));
        }
    }

    @Override
    public int getCellHeight() {
        return Application.getInstance().cellHeight;
    }
}
