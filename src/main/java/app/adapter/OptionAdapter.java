/*
 * Lists the registered page transitions as checkbox rows and keeps the saved choice as the single
 * checked row. Both the row and its checkbox pass the chosen transformer to the callback. When the
 * choice changes, the new index is saved first and every row is rebound, so each checkbox is set
 * again from the saved index rather than left as toggled.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppPreferences;
import app.core.AppRegistry;
import com.ralrefen.openlauncher.databinding.OptionItemBinding;

/**
 * One row per entry in AppRegistry.pageTransformers. The row whose index equals getPageTransition
 * is the checked one.
 */
public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * May be null; each use checks it first.
     */
    private PageTransformerCallback listener;

    public OptionAdapter(Context context, PageTransformerCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
        optionViewHolder.binding.title.setText(AppRegistry.pageTransformers[position].getName());

        // Both branches set the box because holders are recycled and may still show the state of
        // another row.
        if (AppPreferences.getInstance().getPageTransition() == position) {
            optionViewHolder.binding.checkBox.setChecked(true);
        } else {
            optionViewHolder.binding.checkBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return AppRegistry.pageTransformers.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OptionItemBinding binding = OptionItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new OptionViewHolder(binding);
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        private OptionItemBinding binding;

        public OptionViewHolder(OptionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getBindingAdapterPosition is -1 for a holder without a bound position, so
                    // the index is checked against both ends of the transformer array.
                    if (getBindingAdapterPosition() < 0 || AppRegistry.pageTransformers.length <= getBindingAdapterPosition()) return;

                    // The transformer is passed on even when this row is already checked, because
                    // this happens before the early return below.
                    if (listener != null)
                        listener.setPageTransformer(AppRegistry.pageTransformers[getBindingAdapterPosition()].getTransformer());

                    if (binding.checkBox.isChecked()) return;

                    // After the early return the box is unchecked at this point, so this always
                    // sets it to checked.
                    binding.checkBox.setChecked(!binding.checkBox.isChecked());
                    // Saves this index, then rebinds all rows so every checkbox is set again from
                    // getPageTransition.
                    AppPreferences.getInstance().setPageTransition(getBindingAdapterPosition());
                    notifyDataSetChanged();
                }
            });
            binding.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled itself when this runs, so isChecked below
                    // gives the state after the tap.
                    if (getBindingAdapterPosition() < 0 || AppRegistry.pageTransformers.length <= getBindingAdapterPosition()) return;

                    // Unchecking the current option is not allowed, so it is checked again
                    if (!binding.checkBox.isChecked()) {
                        binding.checkBox.setChecked(true);
                        if (listener != null) {
                            listener.setPageTransformer(AppRegistry.pageTransformers[getBindingAdapterPosition()].getTransformer());
                        }
                    } else {
                        // A tap on an unchecked box lands here. The index is saved before
                        // notifyDataSetChanged so that the rebind unchecks the previously chosen
                        // row.
                        AppPreferences.getInstance().setPageTransition(getBindingAdapterPosition());
                        if (listener != null) {
                            listener.setPageTransformer(AppRegistry.pageTransformers[getBindingAdapterPosition()].getTransformer());
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
