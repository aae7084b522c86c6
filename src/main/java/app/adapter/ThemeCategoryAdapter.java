/*
 * Shows ThemeCategory.ThemeItem entries as a name with a thumbnail loaded by Glide, and passes the
 * id of a tapped theme to a CategoryListener. The caller puts the themes into the public list, and
 * the adapter counts and binds straight from that list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.theme.ThemeCategory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.ads.AdsManager;
import com.ralrefen.openlauncher.databinding.ThemeItemBinding;

import java.util.ArrayList;

public class ThemeCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is a public, mutable list that the caller fills. A change shows only after the adapter
     * is notified.
     */
    public ArrayList<ThemeCategory.ThemeItem> themes = new ArrayList<>();

    private Context context;

    public ThemeCategoryAdapter(Context context){
        this.context = context;
    }

    private CategoryListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
        ThemeCategory.ThemeItem theme = themes.get(position);

        viewHolder.binding.textName.setText(theme.getName());
        // The load is tied to the context from AdsManager, not to the screen showing the list. The
        // placeholder shows until the thumbnail arrives. Loading into the same ImageView replaces
        // that view's earlier request, so a recycled row does not show the previous theme's
        // thumbnail.
        Glide.with(AdsManager.getAppContext())
                .load(theme.getThumb())
                .apply(new RequestOptions().placeholder(R.drawable.bg_image_default_place))
                .into(viewHolder.binding.imageThumb);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(
                ThemeItemBinding
                        .inflate(
                                LayoutInflater.from(parent.getContext()),
                                parent,
                                false
                        ));
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder {
        private ThemeItemBinding binding;

        public ThemeViewHolder(ThemeItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time. Taps on rows that are unbound or past the
                    // end of the list are dropped.
                    if(themes.size() > getBindingAdapterPosition()
                    && getBindingAdapterPosition() >= 0) {
                        // The listener is optional and receives only the theme's id, not the item.
                        if(listener != null)
                            listener.onCategoryPageSelected(themes.get(getBindingAdapterPosition()).getId());
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return themes.size();
    }
}
