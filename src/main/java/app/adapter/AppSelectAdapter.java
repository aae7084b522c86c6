/*
 * Shows AlSelectItem entries as icon-and-label rows and marks each App whose category id equals
 * the adapter's categoryId with a check mark and a rounded gray backing. A tap reports the row
 * position, not the item, to an AppSelectListener set through setListener; while none is set, taps
 * are ignored. The icon and check sizes come from the AppPreferences cell size, read when each
 * holder is created.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.AlSelectItem;
import com.ralrefen.openlauncher.model.App;

import app.core.AppPreferences;
import com.ralrefen.openlauncher.databinding.AppSelectItemBinding;
import app.util.Logger;

import java.util.ArrayList;

public class AppSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty list given here is always replaced by the constructor's argument, which is kept by
     * reference.
     */
    private ArrayList<AlSelectItem> items = new ArrayList<>();
    /**
     * Each row's App category id is compared with this value to decide whether the row is drawn as
     * checked.
     */
    private int categoryId;

    public AppSelectAdapter(ArrayList<AlSelectItem> items,int categoryId) {
        this.items = items;
        this.categoryId = categoryId;
    }

    private AppSelectListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppSelectViewHolder viewHolder = (AppSelectViewHolder) holder;
        App app = items.get(position).getApp();
        viewHolder.binding.imageIcon.setImageDrawable(app.getIcon());
        viewHolder.binding.textLabel.setText(app.getLabel());
        // Both branches set the check visibility and the icon background, so a recycled holder
        // never keeps the checked look of the row it showed before. Any exception is logged, and
        // the row keeps the label and icon already set above.
        try {
            if (app.getCategoryId() == categoryId) {
                viewHolder.binding.imageCheck.setVisibility(View.VISIBLE);
                viewHolder.binding.imageIcon.setBackgroundResource(R.drawable.bg_square_rounded_light_gray);
            } else {
                viewHolder.binding.imageCheck.setVisibility(View.GONE);
                viewHolder.binding.imageIcon.setBackground(null);
            }
        } catch (Exception e){
            Logger.error("onBindViewHolder", e);
        }
    }

    @Override
    public AppSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppSelectViewHolder(
                AppSelectItemBinding
                        .inflate(
                                LayoutInflater.from(parent.getContext()),
                                parent,
                                false
                        ));
    }

    public void setListener(AppSelectListener listener) {
        this.listener = listener;
    }

    class AppSelectViewHolder extends RecyclerView.ViewHolder {

        private AppSelectItemBinding binding;

        public AppSelectViewHolder(AppSelectItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative position means the holder is not bound to an item, so the click
                    // is dropped.
                    if (getBindingAdapterPosition() < 0) {
                        return;
                    }
                    if (getBindingAdapterPosition() < items.size() && listener != null) {
                        // Only the index is passed on, so the listener must look the item up in
                        // the list it gave this adapter.
                        listener.onItemSelected(getBindingAdapterPosition());
                    }
                }
            });

            // The casts require the icon and check to sit in a RelativeLayout. If they don't, the
            // exception is logged and both views keep their layout sizes.
            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.imageIcon.getLayoutParams();
                layoutParams.width = AppPreferences.getInstance().getCellSize();
                layoutParams.height = AppPreferences.getInstance().getCellSize();
                binding.imageIcon.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) binding.imageCheck.getLayoutParams();
                // The check mark is 2.5 times smaller than the cell: a 100 px cell gives 100 / 2.5
                // = 40 px, and the int cast drops any fraction.
                layoutParams.width = (int) (AppPreferences.getInstance().getCellSize() / 2.5f);
                layoutParams.height = (int) (AppPreferences.getInstance().getCellSize() / 2.5f);
                binding.imageCheck.setLayoutParams(layoutParams);
            } catch (Exception ex) {
                Logger.error("AppSearchViewHolder 1", ex);
            }

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
