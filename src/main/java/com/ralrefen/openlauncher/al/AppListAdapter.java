/*
 * Binds the launcher's app list into a RecyclerView, one row per App with its icon, label and a
 * letter header. The adapter owns a mutable list that callers fill through getApps and must then
 * notify the adapter about. Each row's header and divider are derived from its neighbours in that
 * list. A tap launches the app and a long press opens the app menu anchored on the row's icon, and
 * both report to the optional AppListListener.
 */
package com.ralrefen.openlauncher.al;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.Item;

import java.util.ArrayList;

import com.ralrefen.openlauncher.databinding.AppListItemBinding;

import app.core.AppLauncher;
import app.core.AppMenuPopup;
import app.core.AppPreferences;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Backing list exposed as-is by getApps; position i in the RecyclerView is apps.get(i).
     */
    private ArrayList<App> apps = new ArrayList<>();
    private AppListListener listener;

    public AppListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(AppListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder viewHolder = (AppViewHolder) holder;
        App app = apps.get(position);
        if (TextUtils.isEmpty(app.getLabel())) {
            viewHolder.binding.tvHeader.setText("");
        } else {
            viewHolder.binding.tvHeader.setText(app.getFirstChar());
        }
        viewHolder.binding.ivIcon.setImageDrawable(app.getIcon());
        viewHolder.binding.tvLabel.setText(app.getLabel());

        // Show the letter header only on the first app of each letter group
        if (position == 0) {
            viewHolder.binding.tvHeader.setVisibility(View.VISIBLE);
        } else if (apps.get(position - 1).getFirstChar().equals(app.getFirstChar())) {
            viewHolder.binding.tvHeader.setVisibility(View.GONE);
        } else {
            viewHolder.binding.tvHeader.setVisibility(View.VISIBLE);
        }

        // Show the divider only between apps of the same letter group
        if (position == apps.size() - 1) {
            viewHolder.binding.divider.setVisibility(View.GONE);
        } else if (apps.get(position + 1).getFirstChar().equals(app.getFirstChar())) {
            viewHolder.binding.divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.binding.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it show only once the
     * adapter is notified.
     */
    public ArrayList<App> getApps() {
        return apps;
    }

    public void setAppListener(AppListListener listener) {
        this.listener = listener;
    }

    public interface AppListListener {
        void onAppLaunched();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        private AppListItemBinding binding;

        public AppViewHolder(AppListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            binding.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION (-1) arrives when the holder is not bound to a current position,
                    // and a list shortened without notifying the adapter can leave a stale index;
                    // both cases are ignored.
                    if (getBindingAdapterPosition() < 0) {
                        return;
                    }
                    if (apps.size() <= getBindingAdapterPosition()) {
                        return;
                    }
                    App app = apps.get(getBindingAdapterPosition());
                    AppLauncher.launchApp(context, app, binding.ivIcon);
                    if (listener != null) {
                        listener.onAppLaunched();
                    }
                }
            });
            binding.container.setOnLongClickListener(view -> {
                if (getBindingAdapterPosition() < 0) {
                    return false;
                }
                if (apps.size() <= getBindingAdapterPosition()) {
                    return false;
                }
                // onAppLaunched fires on long press as well as on tap, before the menu is shown.
                // A shown menu consumes the long press, so lifting the finger opens nothing.
                if (listener != null) {
                    listener.onAppLaunched();
                }
                // The menu needs the Home activity. Without it, false is returned so the press is
                // not consumed, though the listener has already been called.
                if (Home.instance != null) {
                    AppMenuPopup.show(Home.instance, binding.ivIcon, Item.newAppItem(apps.get(getBindingAdapterPosition())),
                            new AppMenuPopup.MenuListener() {

                            }, true, false);
                    return true;
                }
                return false;
            });
            // The text colour is read once per holder, so a later preference change only reaches
            // holders created after it.
            binding.tvLabel.setTextColor(AppPreferences.getInstance().getPrimaryTextColor());
        }
    }
}
