/*
 * Lets a notification list row be dismissed by swiping it toward the end edge, while dragging and
 * reordering are never allowed. ItemTouchHelper asks getMovementFlags for each row. Rows whose
 * view type is TITLE_OLD, TITLE_GROUP or -1 get no swipe direction, so they stay put. When a swipe
 * completes, onSwiped hands the row's holder to the NotificationAdapter's dismissItem.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.model.SbnExtNew;

import app.adapter.NotificationAdapter;

public class AppSwipeCallback extends ItemTouchHelper.Callback {

    private NotificationAdapter swipeListener;

    public AppSwipeCallback(NotificationAdapter swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        // Drag flags are 0. END is the right edge in left-to-right layouts and the left edge in
        // right-to-left ones.
        return makeMovementFlags(0, (viewHolder.getItemViewType() != SbnExtNew.ITEM_TYPE.TITLE_OLD.ordinal()
                && viewHolder.getItemViewType() != SbnExtNew.ITEM_TYPE.TITLE_GROUP.ordinal()
                && viewHolder.getItemViewType() != -1) ? ItemTouchHelper.END : 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // A null adapter makes the swipe finish with no handler called.
        if (swipeListener != null) {
            swipeListener.dismissItem(viewHolder);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
