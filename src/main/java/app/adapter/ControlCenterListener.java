/*
 * Receives a row's holder when its drag handle is pressed, and the item whose add or remove button
 * was tapped.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.model.ControlCenterItem;

public interface ControlCenterListener {
    void onStartDrag(RecyclerView.ViewHolder holder);
    void onItemClick(ControlCenterItem item);
}
