/*
 * Lists control center items in an editor, each row with a name, a themed icon, an add or remove
 * button and a drag handle. The editable flag, fixed at construction, chooses remove buttons with
 * drag handles or add buttons without them. Drag starts and button taps go to a
 * ControlCenterListener, which runs the actual drag, and moveItem then reorders the caller's list
 * in place. Icons come from the icon pack theme, looked up by item id, and every bind gives the
 * icon a new random background color.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.ControlCenterItem;
import com.ralrefen.openlauncher.theme.IconPackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.core.AppPreferences;
import com.ralrefen.openlauncher.databinding.ItemControlCenterBinding;
import app.util.Logger;

public class ControlCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list itself, so moveItem reorders the caller's data too.
     */
    private ArrayList<ControlCenterItem> items = new ArrayList<>();
    private Context context;
    private ControlCenterListener listener;
    /**
     * When true, rows get the remove icon and a drag handle; when false, the add icon and no
     * visible handle. It is set only in the constructor.
     */
    private boolean editable;

    public ControlCenterAdapter(Context context, ArrayList<ControlCenterItem> items, boolean editable) {
        this.context = context;
        this.items = items;
        this.editable = editable;
    }

    /**
     * Announces the move, then swaps the two entries in the backing list so later binds see the
     * new order. There is no bounds check: a holder with no position (-1) makes the swap throw.
     */
    public void moveItem(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        notifyItemMoved(source.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        Collections.swap(items, source.getBindingAdapterPosition(), target.getBindingAdapterPosition());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemControlCenterBinding binding = ItemControlCenterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ControlCenterViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ControlCenterViewHolder holder = (ControlCenterViewHolder) viewHolder;
        final ControlCenterItem item = items.get(position);
        holder.binding.tvName.setText(item.getName());

        // Ids 1 to 20 each map to one control center drawable, passed through the theme's getIc so
        // an icon pack can replace it; any other id falls back to the launcher icon.
        switch (item.getId()) {
            case 1:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_mobile_data));
                break;
            case 2:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_location));
                break;
            case 3:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_auto_brightness));
                break;
            case 4:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_camera));
                break;
            case 5:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_alarm));
                break;
            case 6:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_calendar));
                break;
            case 7:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_power_usage));
                break;
            case 8:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_screen_recorder));
                break;
            case 9:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_contacts));
                break;
            case 10:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_dialer));
                break;
            case 11:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_web_search));
                break;
            case 12:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_email));
                break;
            case 13:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_date));
                break;
            case 14:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_language));
                break;
            case 15:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_security));
                break;
            case 16:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_storage));
                break;
            case 17:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_calculator));
                break;
            case 18:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_cast));
                break;
            case 19:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_dark_mode));
                break;
            case 20:
                holder.binding.ivIcon.setImageDrawable(IconPackManager.get().themeConfig.cc.getIc(R.drawable.cc_item_home_action));
                break;
            default:
                // This fallback bypasses getIc, so the icon pack cannot change it.
                holder.binding.ivIcon.setImageResource(R.mipmap.ic_launcher);
                break;
        }

        // give each icon a random background color
        try {
            // The cast fails if the icon background is not a GradientDrawable, and the next call
            // fails if there is no background; in either case only the color is skipped and the
            // error is logged.
            GradientDrawable drawable = ((GradientDrawable) holder.binding.ivIcon.getBackground());
            // nextInt(255) gives 0 to 254 for each channel. A new color is picked on every bind,
            // so a row scrolled out and back in changes color.
            drawable.setColor(Color.rgb(new Random().nextInt(255), new Random().nextInt(255), new Random().nextInt(255)));
        } catch (Exception e) {
            Logger.error("onBindViewHolder", e);
        }
    }
    public void setListener(ControlCenterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ControlCenterViewHolder extends RecyclerView.ViewHolder {
        private ItemControlCenterBinding binding;

        public ControlCenterViewHolder(ItemControlCenterBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // A drag starts on ACTION_DOWN at once, without waiting for a long press; returning
            // false lets the touch continue to other handlers.
            binding.ivDrag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                        listener.onStartDrag(ControlCenterViewHolder.this);
                    }
                    return false;
                }
            });
            binding.ivAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the item itself, not its position; out-of-range positions such as -1
                    // during removal are ignored.
                    if (getBindingAdapterPosition() >= 0 && items.size() > getBindingAdapterPosition()) {
                        if (listener != null) {
                            listener.onItemClick(items.get(getBindingAdapterPosition()));
                        }
                    }
                }
            });
            if(editable){
                binding.ivAction.setImageResource(R.drawable.ic_cc_item_remove);
            }else {
                binding.ivAction.setImageResource(R.drawable.ic_cc_item_add);
                // Clearing the drawable hides the handle, but its touch listener stays set, so
                // touching that spot still calls onStartDrag.
                binding.ivDrag.setImageDrawable(null);
            }
            // Dark tints are applied only when the holder is created.
            if (AppPreferences.getInstance().isDarkMode()) {
                binding.ivDrag.setColorFilter(ContextCompat.getColor(context, R.color.cc_editor_drag_dark));
                binding.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_dark));
            }
            // Style 0 tints the whole icon with the theme's icon color; other styles keep the
            // drawable's own colors.
            if (IconPackManager.get().themeConfig.cc.icon_style == 0)
                binding.ivIcon.setColorFilter(IconPackManager.get().themeConfig.cc.getIcon_color());
        }
    }
}
