/*
 * Shows a list of default-app entries, each row with the entry's name and the label of the app
 * currently chosen for it. Taps are reported to an AppDefaultListener as a row position. The list
 * is the caller's own object, held by reference, so a change the caller makes shows up after a
 * notify call. Each holder reads the dark-mode preference once, when it is built.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.AppDefaultItem;

import java.util.ArrayList;

import app.core.AppPreferences;
import com.ralrefen.openlauncher.databinding.ItemAppDefaultBinding;

public class AppDefaultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AppDefaultItem> items = new ArrayList<>();
    private Context context;
    private AppDefaultListener listener;

    public AppDefaultAdapter(Context context, ArrayList<AppDefaultItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemAppDefaultBinding binding = ItemAppDefaultBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new AppDefaultViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppDefaultViewHolder holder = (AppDefaultViewHolder) viewHolder;
        final AppDefaultItem item = items.get(position);
        // The name is resolved through the adapter's context because getName needs one; the label
        // comes from the app assigned to the entry.
        holder.binding.tvName.setText(item.getName(context));
        holder.binding.tvAppLabel.setText(item.getApp().getLabel());
    }

    /**
     * The listener is read at click time, so it can be set before or after rows exist; while it is
     * null, taps do nothing.
     */
    public void setListener(AppDefaultListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AppDefaultViewHolder extends RecyclerView.ViewHolder {
        private ItemAppDefaultBinding binding;

        public AppDefaultViewHolder(ItemAppDefaultBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is -1 while a row is being removed and can point past the end
                    // after the list shrinks; both cases are ignored.
                    if (getBindingAdapterPosition() >= 0 && items.size() > getBindingAdapterPosition()) {
                        if (listener != null) {
                            listener.onAppSelected(getBindingAdapterPosition());
                        }
                    }
                }
            });
            // Dark tints are applied only when the holder is created, so rows built before a theme
            // change keep their old colors; in light mode the layout's own colors stay.
            if (AppPreferences.getInstance().isDarkMode()) {
                binding.ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.app_lock_text_dark));
                binding.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_dark));
            }
        }
    }

}
