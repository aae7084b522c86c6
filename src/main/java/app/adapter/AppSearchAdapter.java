/*
 * Lists apps found by a search and adds one final "add app" row. Rows before the last show an
 * app's icon and label. The last row, at the index equal to the list size, shows an add icon that
 * depends on the theme, and only a tap on that row reaches the AppSearchListener. Icon size
 * follows the cell-size preference, read once when each holder is created.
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
import com.ralrefen.openlauncher.model.App;

import java.util.ArrayList;

import app.core.AppPreferences;

import app.util.Logger;

import com.ralrefen.openlauncher.databinding.AppSearchItemBinding;

public class AppSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<App> apps;
    private AppSearchListener listener;

    public AppSearchAdapter(Context context, ArrayList<App> apps, AppSearchListener listener) {
        this.apps = apps;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppViewHolder viewHolder = (AppViewHolder) holder;
        // Example: with 4 apps the count is 5, so positions 0 to 3 bind apps and position 4 takes
        // the else branch.
        if (position < apps.size()) {
            App app = apps.get(position);
            app.loadIconApp(viewHolder.binding.icon);
            viewHolder.binding.label.setText(app.getLabel());
        } else {
            // the extra last row is the "add app" entry
            if (AppPreferences.getInstance().isDarkMode()) {
                viewHolder.binding.icon.setImageResource(R.drawable.ic_add_app_dark);
            } else {
                viewHolder.binding.icon.setImageResource(R.drawable.ic_add_app_light);
            }
            viewHolder.binding.label.setText(context.getString(R.string.add_app));
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AppViewHolder(AppSearchItemBinding.inflate(inflater, parent, false));
    }

    @Override
    public int getItemCount() {
        // One more than the app list, so the add row is present even when the search found nothing
        // (a count of 1).
        return apps.size() + 1;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private AppSearchItemBinding binding;

        public AppViewHolder(@NonNull AppSearchItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on app rows do nothing here; only the add row's position, equal to
                    // apps.size(), calls the listener.
                    if (getBindingAdapterPosition() == apps.size()) {
                        if (listener != null) {
                            listener.onAddAppClicked();
                        }
                    }
                }
            });
            // The cast assumes the icon sits in a RelativeLayout. If it does not, the error is
            // logged and the icon keeps its layout size.
            try {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.icon.getLayoutParams();
                lp.width = AppPreferences.getInstance().getCellSize();
                lp.height = AppPreferences.getInstance().getCellSize();
                binding.icon.setLayoutParams(lp);
            } catch (Exception e) {
                Logger.error("AppSearchViewHolder", e);
            }
        }
    }
}
