/*
 * Lists apps as an icon with a label below it and passes the tapped row's position to an
 * AppIconListener. The adapter binds the caller's list by reference and never changes it. Each
 * click handler checks the position against that list at the moment of the tap.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.model.App;

import java.util.ArrayList;

import com.ralrefen.openlauncher.databinding.ItemAppIconBinding;

public class AppIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<App> apps = new ArrayList<>();
    private Context context;
    private AppIconListener listener;
    public AppIconAdapter(Context context, ArrayList<App> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemAppIconBinding binding = ItemAppIconBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new AppIconViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppIconViewHolder holder = (AppIconViewHolder) viewHolder;
        final App item = apps.get(position);
        // Both the icon and the label are set on every bind, so a recycled row shows nothing from
        // the app it held before.
        holder.binding.ivIcon.setImageDrawable(item.getIcon());
        holder.binding.tvLabel.setText(item.getLabel());
    }

    /**
     * The listener is read on each click, so setting it to null stops reports without rebuilding
     * any rows.
     */
    public void setListener(AppIconListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class AppIconViewHolder extends RecyclerView.ViewHolder {
        private ItemAppIconBinding binding;

        public AppIconViewHolder(ItemAppIconBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips taps on rows that have no position (-1) or whose position lies past
                    // the end of the list after items were removed.
                    if (getBindingAdapterPosition() >= 0 && apps.size() > getBindingAdapterPosition()) {
                        if (listener != null) {
                            listener.onIconClick(getBindingAdapterPosition());
                        }
                    }
                }
            });
        }
    }
}
