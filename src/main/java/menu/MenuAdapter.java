/*
 * Builds a fixed list of menu rows once, in the constructor, from the item's type, its state and
 * the home-screen flag, then serves them to a RecyclerView. Each row pairs a string and a drawable
 * resource with a bound MenuCallback method, and a click on a bound row runs that method.
 * getTotalHeight sizes the whole list from the same row count.
 */
package menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.Item;

import java.util.ArrayList;
import java.util.List;

import state.ItemState;

/**
 * The rows of an icon's long-press menu. Which rows show depends on the item's type, its state
 * and whether it was opened from the home screen (where the icon is lifted); each row calls its
 * MenuCallback method.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.RowHolder> {

    /**
     * Used only for its resources, to turn the row height dimension into pixels.
     */
    private final Activity activity;
    private final MenuCallback callback;
    /**
     * Filled only in the constructor, so positions and getItemCount stay consistent for the
     * adapter's whole life.
     */
    private final List<Row> rows = new ArrayList<>();

    public MenuAdapter(Activity activity, Item item, MenuCallback callback, boolean onHomeScreen) {
        this.activity = activity;
        this.callback = callback;
        switch (item.getType()) {
            // The order rows are added is their order on screen. For a Visible app on the home
            // screen this gives rename, app info, icon pack, share, hide, disable, uninstall and
            // close (8 rows). For a Gone app elsewhere it gives app info, share, enable and
            // uninstall (4 rows).
            case APP:
                if (onHomeScreen) rows.add(new Row(R.string.menu_rename, R.drawable.ic_menu_rename, callback::onRename));
                rows.add(new Row(R.string.menu_app_info, R.drawable.ic_menu_app_info, callback::onAppInfo));
                if (onHomeScreen) rows.add(new Row(R.string.menu_icon_pack, R.drawable.ic_menu_icon_pack, callback::onIconPack));
                rows.add(new Row(R.string.menu_share, R.drawable.ic_menu_share, callback::onShare));
                // Off the home screen a Visible app gets neither hide nor enable; any app that is
                // not Visible gets enable wherever the menu opens.
                if (onHomeScreen && item.getState() == ItemState.Visible) {
                    rows.add(new Row(R.string.menu_hide, R.drawable.ic_menu_hide, callback::onHide));
                } else if (item.getState() != ItemState.Visible) {
                    rows.add(new Row(R.string.menu_enable, R.drawable.ic_menu_enable, callback::onEnable));
                }
                // Gone apps lose the disable row, so enable and disable appear together only for
                // Delete.
                if (item.getState() != ItemState.Gone) {
                    rows.add(new Row(R.string.menu_disable, R.drawable.ic_menu_disable, callback::onDisable));
                }
                rows.add(new Row(R.string.menu_uninstall, R.drawable.ic_menu_uninstall, callback::onUninstall));
                break;
            case GROUP:
                rows.add(new Row(R.string.menu_rename, R.drawable.ic_menu_rename, callback::onRename));
                rows.add(new Row(R.string.menu_remove, R.drawable.ic_menu_remove, callback::onRemove));
                break;
            default:
                // shortcuts, actions and widgets: renamed, or taken off the home screen
                rows.add(new Row(R.string.menu_rename, R.drawable.ic_menu_rename, callback::onRename));
                rows.add(new Row(R.string.menu_remove, R.drawable.ic_menu_remove, callback::onUninstall));
                break;
        }
        // Close is added after the type's rows, so on the home screen it is always last.
        if (onHomeScreen) rows.add(new Row(R.string.menu_close, R.drawable.ic_menu_close, callback::onClose));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /** The height of the whole list, in pixels. */
    public int getTotalHeight() {
        // Treats every row as exactly menu_row_height tall: 5 rows at 48 px each give 240.
        return rows.size() * activity.getResources().getDimensionPixelSize(R.dimen.menu_row_height);
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        Row row = rows.get(position);
        holder.label.setText(row.label);
        holder.icon.setImageResource(row.icon);
        // The listener is replaced on every bind, so a recycled holder runs the action of the row
        // it now shows.
        holder.itemView.setOnClickListener(v -> row.action.run());
    }

    /**
     * Finds the label and icon views once, at inflation, so binding only sets their content.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final ImageView icon;

        RowHolder(View view) {
            super(view);
            label = view.findViewById(R.id.label);
            icon = view.findViewById(R.id.icon);
        }
    }

    /**
     * label and icon are resource ids, a string and a drawable, resolved when the row is bound.
     */
    private static class Row {
        final int label;
        final int icon;
        final Runnable action;

        Row(int label, int icon, Runnable action) {
            this.label = label;
            this.icon = icon;
            this.action = action;
        }
    }
}
