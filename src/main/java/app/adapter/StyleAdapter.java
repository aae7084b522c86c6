/*
 * Shows font styles as rows that preview each typeface, mark favourites and highlight the current
 * font. Favourite and current-font state come from AppPrefs, keyed by the style's enum name, and
 * the dark-mode flag comes from AppPreferences. Tapping a row only hands the style to the
 * listener. Tapping the heart flips that style's favourite flag and rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.dao.BaseTypeface;
import com.ralrefen.openlauncher.R;

import java.util.ArrayList;

import app.core.AppPreferences;
import com.ralrefen.openlauncher.databinding.StyleItemBinding;
import app.util.AppPrefs;

public class StyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private StyleSelectListener listener;
    private ArrayList<BaseTypeface.STYLE> styles = new ArrayList<>();

    public StyleAdapter(Context context, ArrayList<BaseTypeface.STYLE> styles, StyleSelectListener listener) {
        this.context = context;
        this.listener = listener;
        // The caller's list replaces the empty initial one and is kept as is, so later changes to
        // it show after a notify call.
        this.styles = styles;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StyleViewHolder styleViewHolder = (StyleViewHolder) holder;
        BaseTypeface.STYLE style = styles.get(position);

        styleViewHolder.binding.name.setText(style.getRealName());
        styleViewHolder.binding.name.setTypeface(style.getRegular());
        styleViewHolder.binding.preview.setTypeface(style.getRegular());
        // Both icons are set explicitly so that recycled holders do not keep another style's
        // heart.
        if (AppPrefs.getInstance().isFavorite(style.name())) {
            styleViewHolder.binding.favorite.setImageResource(R.drawable.ic_style_favorite_on);
        } else
            styleViewHolder.binding.favorite.setImageResource(R.drawable.ic_style_favorite_off);

        // The currently chosen style is marked as selected
        if (AppPrefs.getInstance().getCurrentFont().equals(style.name())) {
            styleViewHolder.binding.selectedIcon.setVisibility(View.VISIBLE);
            styleViewHolder.binding.container.setBackgroundResource(R.drawable.bg_style_item_selected);
            styleViewHolder.binding.name.setTextColor(ContextCompat.getColor(context, R.color.style_selected_text));
        } else {
            // Icon, background and text colour are all reset here because a recycled holder may
            // have been the selected row. The unselected colours follow dark mode.
            styleViewHolder.binding.selectedIcon.setVisibility(View.GONE);
            if (AppPreferences.getInstance().isDarkMode()) {
                styleViewHolder.binding.container.setBackgroundResource(R.drawable.bg_style_item_dark);
                styleViewHolder.binding.name.setTextColor(ContextCompat.getColor(context, R.color.app_lock_text_dark));
            } else {
                styleViewHolder.binding.container.setBackgroundResource(R.drawable.bg_style_item_light);
                styleViewHolder.binding.name.setTextColor(ContextCompat.getColor(context, R.color.app_lock_text_light));
            }
        }
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StyleItemBinding binding = StyleItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new StyleViewHolder(binding);
    }

    class StyleViewHolder extends RecyclerView.ViewHolder {
        private StyleItemBinding binding;

        public StyleViewHolder(StyleItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getBindingAdapterPosition() < 0 || styles.size() <= getBindingAdapterPosition()) return;

                    // Nothing is saved or rebound here, so the selection mark moves only on a
                    // later rebind.
                    if (listener != null)
                        listener.onStyleSelected(styles.get(getBindingAdapterPosition()));
                }
            });
            binding.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getBindingAdapterPosition() < 0 || styles.size() <= getBindingAdapterPosition()) return;

                    // The flag is read and its negation is written, so a favourite becomes a
                    // non-favourite and the other way round.
                    boolean add = !AppPrefs.getInstance().isFavorite(styles.get(getBindingAdapterPosition()).name());
                    AppPrefs.getInstance().setFavorite(styles.get(getBindingAdapterPosition()).name(), add);
                    // Every row is rebound, although only this row's heart changed.
                    notifyDataSetChanged();
                }
            });

            // The tint is applied once, at holder creation, and only in dark mode; in light mode
            // the icon keeps its own colours.
            if (AppPreferences.getInstance().isDarkMode()) {
                binding.favorite.setColorFilter(ContextCompat.getColor(context, R.color.app_lock_text_dark));
            }
        }
    }
}
