/*
 * Shows a list of App entries as rows, each with its label and icon, and passes the App of a
 * tapped row to an AppClickListener. The adapter keeps the caller's list by reference, so binding,
 * counting and clicks all read that same list. Each holder's click handler looks up its position
 * when the click happens. Dark mode is applied once, when a holder is created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.App;

import app.core.AppPreferences;

import java.util.ArrayList;

import com.ralrefen.openlauncher.databinding.AppItemBinding;

public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty list given here is always replaced, because the only constructor assigns the
     * caller's list.
     */
    private ArrayList<App> apps = new ArrayList<>();
    private Context context;
    private AppClickListener listener;

    public AppAdapter(Context context, AppClickListener listener, ArrayList<App> apps) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AppViewHolder instances.
        AppViewHolder viewHolder = (AppViewHolder) holder;
        App app = apps.get(position);

        viewHolder.binding.textLabel.setText(app.getLabel());
        viewHolder.binding.imageIcon.setImageDrawable(app.getIcon());
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToParent false gives the row layout params from the
        // RecyclerView but leaves attaching the row to the RecyclerView.
        return new AppViewHolder(AppItemBinding
                .inflate(
                        LayoutInflater.from(parent.getContext()),
                        parent,
                        false
                ));
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        private AppItemBinding binding;

        private AppViewHolder(AppItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time. It is negative while the holder is not
                    // bound, and it can be past the end if the list shrank before the adapter was
                    // notified, so both cases are dropped.
                    if (listener != null && apps.size() > getBindingAdapterPosition() && getBindingAdapterPosition() >= 0) {
                        listener.onAppSelected(apps.get(getBindingAdapterPosition()));
                    }
                }
            });

            // There is no else branch, so in light mode the row keeps its layout background.
            // Because a holder keeps this choice through recycling, a change of the setting only
            // reaches newly created holders.
            if (AppPreferences.getInstance().isDarkMode()) {
                binding.layoutContent.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlack));
            }
        }

    }

}
