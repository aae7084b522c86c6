package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AppCategory;

/**
 * Callbacks from category rows: a drag start from the handle, a tap on the row's button and a tap
 * on the row.
 */
public interface ReorderListener {
    void onStartDrag(RecyclerView.ViewHolder holder);
    void onActionClicked(AppCategory category);
    void onItemClicked(AppCategory category);
}
