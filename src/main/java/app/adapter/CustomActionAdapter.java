/*
 * Lists the custom actions a gesture can trigger and marks the one currently stored for that
 * gesture. Rows only report the tapped position to the CustomActionListener. The adapter never
 * writes the preference, so the check mark moves only after the stored value changes and the rows
 * are rebound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.CustomActionItem;

import java.util.ArrayList;

import app.core.AppPreferences;

import com.ralrefen.openlauncher.databinding.CustomActionItemBinding;

/**
 * Single-choice list. The checked row is the one whose position equals
 * AppPreferences.getGestureAction(gesture), read again on every bind.
 */
public class CustomActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<CustomActionItem> items = new ArrayList<>();
    private CustomActionListener listener;
    /**
     * Key passed to getGestureAction. The value stored for it is compared with row positions, so
     * the order of the item list must match the stored indexes.
     */
    private int gesture;

    public CustomActionAdapter(Context context, ArrayList<CustomActionItem> items, int gesture) {
        this.context = context;
        this.items = items;
        this.gesture = gesture;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CustomActionViewHolder(CustomActionItemBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CustomActionViewHolder viewHolder = (CustomActionViewHolder) holder;
        CustomActionItem item = items.get(position);
        viewHolder.binding.name.setText(item.getName());
        // Example: if the stored action for this gesture is 2, only the third row gets the check.
        // Every other row clears its image, so a recycled holder loses an old check.
        if (AppPreferences.getInstance().getGestureAction(gesture) == position) {
            viewHolder.binding.check.setImageResource(R.drawable.ic_settings_list_check);
        } else {
            viewHolder.binding.check.setImageDrawable(null);
        }
        // Hides the divider under the last row only.
        if (position == getItemCount() - 1) {
            viewHolder.binding.divider.setVisibility(View.GONE);
        } else {
            viewHolder.binding.divider.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(CustomActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CustomActionViewHolder extends RecyclerView.ViewHolder {
        private CustomActionItemBinding binding;

        public CustomActionViewHolder(@NonNull CustomActionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against an unbound holder (-1) and a list that shrank since binding
                    // before reporting the position.
                    if (getBindingAdapterPosition() >= 0) {
                        if (items.size() > getBindingAdapterPosition()) {
                            if (listener != null) {
                                listener.onCustomActionSelected(getBindingAdapterPosition());
                            }
                        }
                    }
                }
            });
            // Set once per holder. In dark mode the divider gets the dark colour; otherwise it
            // keeps the layout's colour. A theme change while holders exist does not repaint them.
            if (AppPreferences.getInstance().isDarkMode()) {
                binding.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_dark));
            }
        }
    }
}
