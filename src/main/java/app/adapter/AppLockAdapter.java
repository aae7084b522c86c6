/*
 * Shows one row per app with its lock state and lets a toggle on each row flip that state. Binding
 * reads each AppLockItem's status to choose the lock icon, background and label colour. Tapping a
 * row's toggle flips that item's status in the shared list, redraws only that row and then tells
 * the optional AppLockChangeListener. The list passed to the constructor is kept, so toggles
 * change the caller's items directly.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.AppLockItem;

import java.util.ArrayList;

import app.core.AppPreferences;

import com.ralrefen.openlauncher.databinding.AppLockItemBinding;

public class AppLockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<AppLockItem> items = new ArrayList<>();
    private AppLockChangeListener listener;

    public AppLockAdapter(Context context, ArrayList<AppLockItem> items) {
        this.context = context;
        // The caller's list replaces the empty default, so later edits to it show here once the
        // adapter is notified.
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AppLockViewHolder(AppLockItemBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppLockViewHolder appLockViewHolder = (AppLockViewHolder) holder;
        AppLockItem item = items.get(position);
        appLockViewHolder.binding.label.setText(item.getApp().getLabel());
        // Locked rows get the locked icon, a fixed tinted background and black text. Unlocked rows
        // get a transparent background and a text colour chosen by the dark-mode preference. Each
        // branch sets all three views, so a recycled row never keeps the other state's look.
        if (item.isStatus()) {
            appLockViewHolder.binding.lockIcon.setImageResource(R.drawable.ic_app_lock_locked);
            appLockViewHolder.binding.container.setBackgroundColor(Color.parseColor("#D7FAFF"));
            appLockViewHolder.binding.label.setTextColor(Color.BLACK);
        } else {
            appLockViewHolder.binding.lockIcon.setImageResource(R.drawable.ic_app_lock_unlocked);
            appLockViewHolder.binding.container.setBackgroundColor(Color.TRANSPARENT);
            if (AppPreferences.getInstance().isDarkMode()) {
                appLockViewHolder.binding.label.setTextColor(ContextCompat.getColor(context, R.color.app_lock_text_dark));
            } else {
                appLockViewHolder.binding.label.setTextColor(ContextCompat.getColor(context, R.color.app_lock_text_light));
            }
        }
        appLockViewHolder.binding.message.setText(item.getMsg());
        appLockViewHolder.binding.icon.setImageDrawable(item.getApp().getIcon());
    }

    public void setListener(AppLockChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AppLockViewHolder extends RecyclerView.ViewHolder {
        private AppLockItemBinding binding;

        public AppLockViewHolder(@NonNull AppLockItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is -1 (NO_POSITION) while the holder has no bound position, and
                    // the size check guards a list that shrank since binding; the item is flipped
                    // only when both checks pass.
                    if (getBindingAdapterPosition() >= 0) {
                        if (items.size() > getBindingAdapterPosition()) {
                            AppLockItem item = items.get(getBindingAdapterPosition());
                            item.setStatus(!item.isStatus());
                            // Rebinding just this row redraws the icon and colours from the new
                            // status before the listener hears of the change.
                            getOuter().notifyItemChanged(getBindingAdapterPosition());
                            if (listener != null) {
                                listener.onChanged();
                            }
                        }
                    }
                }
            });
        }

        /**
         * Gives the click code a way to reach the enclosing adapter, because "this" inside the
         * anonymous listener refers to that listener.
         */
        final AppLockAdapter getOuter() {
            return AppLockAdapter.this;
        }
    }
}
