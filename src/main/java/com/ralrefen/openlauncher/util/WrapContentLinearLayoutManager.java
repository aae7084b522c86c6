package com.ralrefen.openlauncher.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;

/**
 * A vertical list layout that survives the adapter's list changing between a notify and the
 * layout pass (notifications come and go from another thread): the inconsistency is logged and
 * the next layout shows the list as it is.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.logError("notification list changed during layout", e);
        }
    }
}
