/*
 * Keeps a single CellContainer that fills the frame and acts as the dock's only page. refresh
 * clears it, sets one row with as many columns as the desktop, then adds an AppItemView for each
 * dock item the database marks Visible. removeItem drops the views whose tagged Item has the same
 * id.
 */
package com.ralrefen.openlauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrefen.openlauncher.model.Item;
import com.ralrefen.openlauncher.widget.CellContainer;
import com.ralrefen.openlauncher.widget.Desktop;

import app.core.AppDatabase;
import state.ItemState;
import widget.AppItemView;

/** The dock at the bottom of the home screen: one row of icons that every page shares. */
public class DockNew extends FrameLayout {

    private final CellContainer page;

    public DockNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        page = new CellContainer(context);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CellContainer getCurrentPage() {
        return page;
    }

    /** Shows the database's visible dock items again. */
    public void refresh() {
        page.removeAllViews();
        // The dock uses one row with the desktop's column count, so each icon goes in row 0 and
        // the item's y is never read.
        page.setGridSize(Desktop.getColumns(), 1);
        for (Item item : AppDatabase.getInstance(getContext()).getItems()) {
            if (item.getContainer() == Item.DOCK && item.getState() == ItemState.Visible) {
                page.addCell(new AppItemView(getContext(), item), item.getX(), 0, 1, 1);
            }
        }
    }

    public void removeItem(Item item) {
        for (View view : page.getAllCells()) {
            // Views are matched by id, not by identity, so an item with a null id never matches.
            // getAllCells returns a new list, so removing views inside the loop does not disturb
            // the iteration.
            if (view.getTag() instanceof Item && item.getId() != null && item.getId().equals(((Item) view.getTag()).getId())) {
                page.removeView(view);
            }
        }
    }
}
