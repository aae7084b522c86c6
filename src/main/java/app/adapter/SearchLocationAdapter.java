/*
 * Lists search results for places, each showing a name and an address. Callers fill the public
 * locations list directly and notify the adapter. A tap passes the chosen SearchLocation to the
 * SearchLocationListener, and every touch on a row also calls onTouched first.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.model.SearchLocation;

import java.util.ArrayList;

import com.ralrefen.openlauncher.databinding.SearchLocationItemBinding;

public class SearchLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public, and read on every bind and click, so edits must be followed by a notify call before
     * the rows and taps match the list.
     */
    public ArrayList<SearchLocation> locations = new ArrayList<>();
    private SearchLocationListener listener;
    private Context context;

    public SearchLocationAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new LocationViewHolder(SearchLocationItemBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LocationViewHolder viewHolder = (LocationViewHolder) holder;
        SearchLocation location = locations.get(position);
        viewHolder.binding.name.setText(location.getName());
        // The address follows the name after a " - " separator, which is added even when the
        // address is empty.
        viewHolder.binding.address.setText(" - " + location.getAddress());
    }

    public void setListener(SearchLocationListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    class LocationViewHolder extends RecyclerView.ViewHolder {
        private SearchLocationItemBinding binding;

        private LocationViewHolder(@NonNull SearchLocationItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against an unbound holder (-1) and a list that shrank since binding.
                    if (getBindingAdapterPosition() >= 0) {
                        if (getBindingAdapterPosition() < locations.size()) {
                            if (listener != null) {
                                listener.onLocationSelected(getOuter().locations.get(getBindingAdapterPosition()));
                            }
                        }
                    }
                }
            });
            // Runs for each motion event of a gesture (down, moves, up), so onTouched can fire
            // many times per tap. Returning false leaves the event unconsumed, so the click
            // listener still fires.
            binding.getRoot().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (listener != null) {
                        listener.onTouched();
                    }
                    return false;
                }
            });

        }

        /**
         * Reaches the enclosing adapter from inside the anonymous listener.
         */
        final SearchLocationAdapter getOuter() {
            return SearchLocationAdapter.this;
        }
    }
}
