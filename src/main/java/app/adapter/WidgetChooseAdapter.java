/*
 * Lists widget groups to pick from, optionally below a header row of buttons. View type 0 is the
 * header at position 0 and type 1 is a widget row. When the header is shown, each widget row sits
 * one position after its list index, and both binding and clicks subtract that offset. Each row
 * shows the icon of its group's first provider and the group's label. A tap passes the whole
 * WidgetChooseItem to the WidgetChooseListener, and the header's three buttons call its other
 * methods.
 */
package app.adapter;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.model.WidgetChooseItem;

import java.util.ArrayList;

import com.ralrefen.openlauncher.databinding.WidgetItemBinding;
import com.ralrefen.openlauncher.databinding.WidgetHeaderBinding;

import app.util.Logger;

public class WidgetChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Filled by callers through getWidgets; the adapter itself never changes it.
     */
    private ArrayList<WidgetChooseItem> widgets = new ArrayList<>();
    /**
     * Whether the header row exists. getItemCount, getItemViewType, binding and clicks all read
     * it, so it must not change without a full notify.
     */
    private boolean headerHidden = false;
    private WidgetChooseListener listener;

    public WidgetChooseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Example: 3 widget groups give 3 rows with the header hidden and 4 with it shown.
        if (headerHidden) {
            return widgets.size();
        } else {
            return widgets.size() + 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // Header rows have nothing to bind, so their views stay as inflated.
            if (getItemViewType(position) != 0) {
                WidgetViewHolder viewHolder = (WidgetViewHolder) holder;

                // the header takes position 0 when shown
                if (!headerHidden) {
                    position--;
                }
                // After the offset, 0 is the first widget row; it hides its divider while every
                // later row shows one.
                if (position == 0) {
                    viewHolder.binding.divider.setVisibility(View.GONE);
                } else {
                    viewHolder.binding.divider.setVisibility(View.VISIBLE);
                }
                // Only the group's first provider supplies the icon, loaded at extra-high density.
                // An empty group throws here, and the catch below logs it, leaving the recycled
                // row's old icon and label.
                AppWidgetProviderInfo info = widgets.get(position).getList().get(0);
                viewHolder.binding.icon.setImageDrawable(info.loadIcon(context, DisplayMetrics.DENSITY_XHIGH));
                viewHolder.binding.label.setText(widgets.get(position).getLabel());
            }

        } catch (Exception e) {
            Logger.error("onBindViewHolder WidgetChooseAdapter", e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 arises only at position 0 with the header shown; every other position gets a
        // widget row.
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new HeaderViewHolder(WidgetHeaderBinding.inflate(inflater, parent, false));
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new WidgetViewHolder(WidgetItemBinding.inflate(inflater, parent, false));
        }
    }

    public ArrayList<WidgetChooseItem> getWidgets() {
        return widgets;
    }

    public void setHeaderHidden(boolean hidden) {
        // Does not notify the adapter; the caller must refresh the list, because the count and
        // every row's index shift by one.
        headerHidden = hidden;
    }

    public void setListener(WidgetChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerHidden) {
            return 1;
        } else {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    class WidgetViewHolder extends RecyclerView.ViewHolder {
        private WidgetItemBinding binding;

        public WidgetViewHolder(@NonNull WidgetItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with the header shown, adapter position 2 maps to widgets[1].
                    // Position 0 is the header and is rejected by the <= 0 check, as is -1 for an
                    // unbound holder.
                    if (headerHidden) {
                        if (getBindingAdapterPosition() < 0) {
                            return;
                        }
                        if (widgets.size() > getBindingAdapterPosition()) {
                            if (listener != null) {
                                listener.onWidgetSelected(widgets.get(getBindingAdapterPosition()));
                            }
                        }
                    } else {
                        if (getBindingAdapterPosition() <= 0) {
                            return;
                        }
                        if (widgets.size() > getBindingAdapterPosition() - 1) {
                            if (listener != null) {
                                listener.onWidgetSelected(widgets.get(getBindingAdapterPosition() - 1));
                            }
                        }
                    }
                }
            });
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private WidgetHeaderBinding binding;

        public HeaderViewHolder(@NonNull WidgetHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // An empty click listener makes the header background take taps without acting on
            // them.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Each header button maps to one listener method; when no listener is set, the taps
            // are ignored.
            binding.apps.setOnClickListener(this::onAppsClicked);
            binding.shortcuts.setOnClickListener(this::onShortcutsClicked);
            binding.more.setOnClickListener(this::onMoreClicked);
        }

        private void onAppsClicked(View v) {
            if (listener != null) {
                listener.onAppsRequested();
            }
        }

        private void onShortcutsClicked(View v) {
            if (listener != null) {
                listener.onShortcutsRequested();
            }
        }

        private void onMoreClicked(View v) {
            if (listener != null) {
                listener.onMoreRequested();
            }
        }
    }
}
