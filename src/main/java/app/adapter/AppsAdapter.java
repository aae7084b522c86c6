/*
 * Shows the top matches of an app search as a short list, capped at four rows, or eight when "show
 * more" is on. A tap launches the app, records the click in the database and tells the
 * AppsActionListener. A long press first tells the listener, then opens the app menu popup, and
 * every popup callback is passed on as onAppsChanged. The apps list can only be changed through
 * the reference getApps returns, followed by a notify call.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.Item;
import com.ralrefen.openlauncher.widget.AppItemViewTiny;
import com.alnolor.base.view.TextViewExt;

import java.util.ArrayList;

import app.core.AppLauncher;
import app.core.AppMenuPopup;
import app.core.AppPreferences;
import app.util.Logger;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts from the saved search preference. It is public so callers can read it, but only
     * toggleShowMore also rebinds the rows.
     */
    public boolean showMore = false;
    /**
     * It is true by default, so no row gets the rounded first-row background until a caller turns
     * it off.
     */
    private boolean hideFirstBackground = true;
    private ArrayList<App> apps = new ArrayList<>();
    private Home home;
    private AppsActionListener listener;

    public AppsAdapter(Home home, AppsActionListener listener) {
        this.home = home;
        this.listener = listener;
        showMore = AppPreferences.getInstance().isSearchShowMore();
    }

    /**
     * Flips the row cap between four and eight and rebinds every row. The new value is returned so
     * the caller can update its own control; the flip lives only in this adapter and is not
     * written back to preferences here.
     */
    public boolean toggleShowMore(){
        showMore = !showMore;
        notifyDataSetChanged();
        Logger.debug("changeShowMore ---- "+ showMore);
        return showMore;
    }
    /**
     * Everything is rebound even though only row 0's background depends on this flag.
     */
    public void setHideFirstBackground(boolean hideFirstBackground) {
        this.hideFirstBackground = hideFirstBackground;
        notifyDataSetChanged();
    }

    /**
     * With 10 matches this gives 8 rows when showMore is on and 4 when it is off; with 3 matches
     * it gives 3 either way.
     */
    @Override
    public int getItemCount() {
        if(showMore){
            return Math.min(apps.size(), 8);
        }
        return Math.min(apps.size(), 4);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final AppViewHolder holder = (AppViewHolder) viewHolder;
        final App app = apps.get(position);
        // A null entry returns early, so a recycled row keeps the app and label it showed before.
        if (app == null) return;
        holder.appView.setApp(app);
        holder.labelView.setText(app.getLabel());
        // the first row gets a rounded top background only when hideFirstBackground is off
        if (!hideFirstBackground && position == 0) {
            if (Application.getInstance().isDarkTheme()) {
                holder.background.setBackgroundResource(R.drawable.bg_search_first_dark);
            } else {
                holder.background.setBackgroundResource(R.drawable.bg_search_first_light);
            }
        } else {
            // Cleared on every other row so that a recycled former first row does not keep the
            // rounded background.
            holder.background.setBackground(null);
        }
    }

    /**
     * Closes whatever app menu popup AppMenuPopup has open; the adapter holds no popup of its own.
     */
    public void dismissMenu() {
        AppMenuPopup.dismiss();
    }

    /**
     * Returns the adapter's own list, not a copy; after changing it, the caller must notify so the
     * row count and the binds catch up.
     */
    public ArrayList<App> getApps() {
        return apps;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        public AppItemViewTiny appView;
        public TextViewExt labelView;
        public RelativeLayout background;

        public AppViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a position of -1 or one past the end of the list, the same check the
                    // long press uses.
                    if (apps.size() > getBindingAdapterPosition() && getBindingAdapterPosition() >= 0) {
                        App app = apps.get(getBindingAdapterPosition());
                        AppLauncher.launchApp(home, app);
                        // The click is recorded under the package name with the fixed value "2",
                        // after the launch; the listener hears of it last.
                        Application.getInstance().database.insertAppClick(app.getPackageName(), "2");
                        if (listener != null) {
                            listener.onAppClicked();
                        }
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (apps.size() > getBindingAdapterPosition() && getBindingAdapterPosition() >= 0) {
                        if (listener != null) {
                            // The listener hears of the long press before the popup opens.
                            listener.onAppLongPressed();
                        }
                        App app = apps.get(getBindingAdapterPosition());

                        // Every menu outcome, including a plain dismiss, is sent on as
                        // onAppsChanged so the owner can reload its results.
                        AppMenuPopup.show(home, v, Item.newAppItem(app), new AppMenuPopup.MenuListener() {
                            @Override
                            public void onItemAction(Item item) {
                                if (listener != null) {
                                    listener.onAppsChanged();
                                }
                            }

                            @Override
                            public void onRefresh() {
                                if (listener != null) {
                                    listener.onAppsChanged();
                                }
                            }

                            @Override
                            public void onDismissed() {
                                if (listener != null) {
                                    listener.onAppsChanged();
                                }
                            }

                            @Override
                            public void onRemoved() {
                                if (listener != null) {
                                    listener.onAppsChanged();
                                }
                            }
                        }, true, false);
                        // consumed, so lifting the finger does not also open the app
                        return true;
                    }
                    // The event is not consumed for an out-of-range row, so normal touch handling
                    // goes on.
                    return false;
                }
            });

            appView = itemView.findViewById(R.id.appView);
            labelView = itemView.findViewById(R.id.labelView);
            background = itemView.findViewById(R.id.popup_corner_sl);
            // The search text color is read once, when the holder is built, so a later preference
            // change shows only on new rows.
            labelView.setTextColor(AppPreferences.getInstance().getSearchTextColor());
        }
    }

}
