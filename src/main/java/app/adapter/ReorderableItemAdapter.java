/*
 * Lists AppCategory rows, each with a name, an icon on a random-colored backing, a drag handle and
 * an action button, and lets the rows be reordered. A ReorderListener set through setListener is
 * told when the handle is pressed, so it can start a drag, and when a row or its action button is
 * tapped. onItemMove, called as rows pass each other, moves the row on screen and swaps the two
 * entries in the shared list, so the list order follows the screen order. Dark mode tints the
 * handle, the action button and the background once for each holder.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;

import app.core.AppPreferences;
import com.ralrefen.openlauncher.databinding.DockItemBinding;
import app.model.AppCategory;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ReorderableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference, so the swaps in onItemMove reorder the caller's own
     * list.
     */
    private ArrayList<AppCategory> items = new ArrayList<>();
    private Context context;

    public ReorderableItemAdapter(Context context, ArrayList<AppCategory> items) {
        this.context = context;
        this.items = items;
    }

    private ReorderListener listener;

    /**
     * A swap of two positions matches notifyItemMoved only when they are adjacent, as when a drag
     * crosses one row at a time: moving row 2 onto row 3 exchanges entries 2 and 3. Swapping is
     * symmetric, so the order of the two arguments does not matter.
     */
    public void onItemMove(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        notifyItemMoved(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
        Collections.swap(items, from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReorderViewHolder viewHolder = (ReorderViewHolder) holder;
        AppCategory category = items.get(position);

        viewHolder.binding.textName.setText(category.getName());
        viewHolder.binding.imageIcon.setImageResource(category.getIconRes());
        // Each bind makes three new Random objects, and nextInt(255) gives 0 to 254 per channel,
        // so a row gets a new color every time it is rebound, for example after scrolling back. If
        // the background is not a GradientDrawable, the cast fails and is logged, and the icon
        // keeps its existing backing.
        try{
            ((GradientDrawable)viewHolder.binding.imageIcon.getBackground())
                    .setColor(Color.rgb(new Random().nextInt(255) + 0, new Random().nextInt(255) + 0, new Random().nextInt(255) + 0));
        } catch (Exception e){
            Logger.error("onBindViewHolder", e);
        }
    }

    public void setListener(ReorderListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReorderViewHolder(
                DockItemBinding
                        .inflate(
                                LayoutInflater.from(parent.getContext()),
                                parent,
                                false
                        ));
    }

    class ReorderViewHolder extends RecyclerView.ViewHolder {

        private DockItemBinding binding;

        public ReorderViewHolder(DockItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            // A tap on the row goes to onItemClick, which checks the position before calling the
            // listener.
            binding.getRoot().setOnClickListener(this::onItemClick);
            // pressing the handle starts a drag of this row
            binding.imageDrag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener is called only on the first touch, ACTION_DOWN. Returning false
                    // leaves the touch unconsumed, so the handle's other touch handling still
                    // runs.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                        listener.onStartDrag(ReorderViewHolder.this);
                    }
                    return false;
                }
            });
            binding.imageAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time and checked against the list, so taps on
                    // unbound or removed rows are dropped.
                    if (getBindingAdapterPosition() >= 0 && items.size() > getBindingAdapterPosition() && listener != null) {
                        listener.onActionClicked(items.get(getBindingAdapterPosition()));
                    }
                }
            });
            // There is no else branch, so in light mode the layout's own colors stay. Recycled
            // holders keep whichever choice was made when they were created.
            if (AppPreferences.getInstance().isDarkMode()) {
                binding.imageAction.setColorFilter(ContextCompat.getColor(context, R.color.colorDarkGray));
                binding.imageDrag.setColorFilter(ContextCompat.getColor(context, R.color.colorGray));
                binding.layoutBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlack));
            }
        }

        private void onItemClick(View v) {
            // The same position checks as the action button, so both handlers always send a live
            // list entry.
            if (getBindingAdapterPosition() >= 0 && items.size() > getBindingAdapterPosition() && listener != null) {
                listener.onItemClicked(items.get(getBindingAdapterPosition()));
            }
        }
    }
}
