/*
 * Binds a list of apps into a RecyclerView as icon-and-label rows, showing at most four entries,
 * or eight when expanded. The caller fills the list from getApps and notifies the adapter, while
 * toggleExpanded and setHideFirstBackground rebind every row. A tap launches the app, stores the
 * click in the application database and tells the listener. A long press opens the app menu popup.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.Item;

import java.util.ArrayList;

import app.core.AppLauncher;
import app.core.AppMenuPopup;
import app.core.AppPreferences;
import com.ralrefen.openlauncher.databinding.AppItem3Binding;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setListener overwrites this with the saved show-more preference and does not rebind rows.
     */
    public boolean expanded = false;
    private ArrayList<App> apps = new ArrayList<>();
    private AppListener listener;
    private Context context;
    private boolean hideFirstBackground;

    public AppListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Switches between the four-row and eight-row caps, then rebinds every row so getItemCount is
     * read again, and returns the new state.
     */
    public boolean toggleExpanded() {
        expanded = !expanded;
        notifyDataSetChanged();

        return expanded;
    }

    public void setHideFirstBackground(boolean hideFirstBackground) {
        this.hideFirstBackground = hideFirstBackground;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Shows up to 8 apps when expanded, else up to 4
        if (expanded) {
            // With 6 apps this gives 6 when expanded and 4 when collapsed; with 10 apps it gives 8
            // and 4.
            return Math.min(apps.size(), 8);
        } else {
            return Math.min(apps.size(), 4);
        }
    }

    public void setListener(AppListener listener) {
        this.listener = listener;
        expanded = AppPreferences.getInstance().isSearchShowMore();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        App app = apps.get(position);

        appViewHolder.binding.appIcon.setApp(app);
        appViewHolder.binding.label.setText(app.getLabel());

        // The first entry gets a highlight background unless that is turned off
        if (!hideFirstBackground && position == 0) {
            // The highlight follows the app's dark-theme flag. The else branch clears it because a
            // recycled holder may still carry the highlight from an earlier bind at position 0.
            if (Application.getInstance().isDarkTheme())
                appViewHolder.binding.container.setBackgroundResource(R.drawable.bg_search_first_dark);
            else
                appViewHolder.binding.container.setBackgroundResource(R.drawable.bg_search_first_light);
        } else
            appViewHolder.binding.container.setBackground(null);
    }

    /**
     * Returns the adapter's own list rather than a copy, so edits to it change what is bound; rows
     * update only after a notify call.
     */
    public ArrayList<App> getApps() {
        return apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppItem3Binding binding = AppItem3Binding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new AppViewHolder(binding);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private AppItem3Binding binding;

        public AppViewHolder(AppItem3Binding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getBindingAdapterPosition is -1 while the holder has no bound position, and
                    // the list may have shrunk since binding, so both bounds are checked before
                    // indexing.
                    if (apps.size() <= getBindingAdapterPosition() || getBindingAdapterPosition() < 0) {
                        return;
                    }

                    App app = apps.get(getBindingAdapterPosition());
                    // The app is launched first, then the click is stored under its package name,
                    // and the listener is told last.
                    AppLauncher.launchApp(context, app);
                    Application.getInstance().database.insertAppClick(app.getPackageName(), "2");
                    if (listener != null) listener.onAppLaunched();
                }
            });
            binding.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Same bounds check as the tap handler. For an invalid position it returns
                    // false, which leaves the long press unconsumed.
                    if (apps.size() > getBindingAdapterPosition() && getBindingAdapterPosition() >= 0) {
                        Home home = Home.instance;
                        if (home != null)
                            home.onAppLongClicked();
                        App app = apps.get(getBindingAdapterPosition());
                        AppMenuPopup.show((Activity) context, v, Item.newAppItem(app), new AppMenuPopup.MenuListener() {
                            @Override
                            public void onItemAction(Item item) {
                                Home home = Home.instance;
                                if (home != null)
                                    home.onPopupItemSelected(true);
                            }
                        }, true, false);
                        // consumed, so lifting the finger does not also open the app
                        return true;
                    }
                    return false;
                }
            });

            // The search text colour is applied once, when the holder is created, so a later
            // preference change reaches only newly created holders.
            binding.label.setTextColor(AppPreferences.getInstance().getSearchTextColor());
        }
    }
}
