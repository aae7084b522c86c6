/*
 * Shows a grid of apps in which tapping one toggles whether it is hidden. Each HideAppItem wraps
 * an Item and tracks a current state. Binding shows a tick and a tinted icon background when that
 * state is Gone, and a tap flips the state and rebinds the row. Icon and tick sizes follow the
 * cell-size preference when each holder is created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.HideAppItem;
import com.ralrefen.openlauncher.model.Item;

import java.util.ArrayList;

import app.core.AppPreferences;
import state.ItemState;

import app.util.Logger;

import com.ralrefen.openlauncher.databinding.HiddenAppItemBinding;

public class HiddenAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<HideAppItem> items;
    private Context context;

    public HiddenAppAdapter(Context context, ArrayList<HideAppItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HiddenAppViewHolder itemViewHolder = (HiddenAppViewHolder) holder;
        HideAppItem hideAppItem = items.get(position);
        Item item = hideAppItem.getItem();
        // Rows whose wrapped item is null return before any view is set.
        if (item == null) {
            return;
        }

        itemViewHolder.binding.icon.setImageDrawable(item.getIcon());
        itemViewHolder.binding.label.setText(item.getLabel());
        try {
            // The Gone state shows the tick and the icon background, and every other state clears
            // both, so recycled rows lose an earlier tick. An error while reading the state is
            // logged and leaves the row partly bound.
            if (hideAppItem.getCurrentState() == ItemState.Gone) {
                itemViewHolder.binding.tick.setVisibility(View.VISIBLE);
                itemViewHolder.binding.icon.setBackgroundResource(R.drawable.bg_hidden_app_icon);
            } else {
                itemViewHolder.binding.tick.setVisibility(View.GONE);
                itemViewHolder.binding.icon.setBackground(null);
            }
        } catch (Exception e) {
            Logger.error("onBindViewHolder", e);
        }
    }

    @Override
    public HiddenAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new HiddenAppViewHolder(HiddenAppItemBinding.inflate(inflater, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class HiddenAppViewHolder extends RecyclerView.ViewHolder {
        private HiddenAppItemBinding binding;

        public HiddenAppViewHolder(@NonNull HiddenAppItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getBindingAdapterPosition() < 0) {
                        return;
                    }
                    if (getBindingAdapterPosition() < items.size()) {
                        HideAppItem item = items.get(getBindingAdapterPosition());
                        try {
                            // Toggles between Gone and visible: Gone goes through changeToVisible,
                            // and any other state is set to Gone directly. A failure is logged and
                            // the row is still rebound, so the tick shows whatever state was left.
                            if (item.getCurrentState() == ItemState.Gone) {
                                item.changeToVisible();
                            } else {
                                item.setCurrentState(ItemState.Gone);
                            }
                        } catch (Exception e) {
                            Logger.error("AppSearchViewHolder", e);
                        }
                        // Rebinding just this row redraws the tick from the new state.
                        getOuter().notifyItemChanged(getBindingAdapterPosition());
                    }
                }
            });

            try {
                // The icon is one cell square. The cast assumes a RelativeLayout parent; a failure
                // is logged and the layout's sizes stay.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.icon.getLayoutParams();
                lp.width = AppPreferences.getInstance().getCellSize();
                lp.height = AppPreferences.getInstance().getCellSize();
                binding.icon.setLayoutParams(lp);

                RelativeLayout.LayoutParams lpTick = (RelativeLayout.LayoutParams) binding.tick.getLayoutParams();
                // The tick is the cell size divided by 2.5 and truncated: a 100 px cell gives a 40
                // px tick, and a 96 px cell gives 38 px.
                lpTick.width = (int) (AppPreferences.getInstance().getCellSize() / 2.5f);
                lpTick.height = (int) (AppPreferences.getInstance().getCellSize() / 2.5f);
                binding.tick.setLayoutParams(lpTick);
            } catch (Exception e) {
                Logger.error("AppSearchViewHolder 1", e);
            }
        }

        /**
         * Reaches the enclosing adapter from inside the anonymous listener, where "this" is the
         * listener.
         */
        final HiddenAppAdapter getOuter() {
            return HiddenAppAdapter.this;
        }
    }
}
