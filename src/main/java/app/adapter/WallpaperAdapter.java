/*
 * Shows every image in Wallpapers.images as a grid cell loaded with Glide, and opens
 * WallpaperActivityPreview for a tapped cell, passing the cell's index as the "position" extra.
 * The count, the images and the index all come from the same static array, so they stay in step.
 * Cell size is fixed from the screen width when each holder is created.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.activity.settings.WallpaperActivity;
import com.ralrefen.openlauncher.activity.settings.WallpaperActivityPreview;
import com.bumptech.glide.Glide;

import app.core.Wallpapers;

import com.ralrefen.openlauncher.databinding.WallpaperItemBinding;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The activity serves both as the Glide scope for loading and as the context for starting the
     * preview.
     */
    private WallpaperActivity activity;

    public WallpaperAdapter(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;
        // Loading into the same ImageView replaces that view's earlier request, so a recycled cell
        // shows only its current image.
        Glide
                .with(activity)
                .load(Wallpapers.images[position])
                .into(viewHolder.binding.image);
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WallpaperViewHolder(
                WallpaperItemBinding
                        .inflate(
                                LayoutInflater.from(parent.getContext()),
                                parent,
                                false
                        ));
    }


    class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private WallpaperItemBinding binding;

        public WallpaperViewHolder(WallpaperItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra carries an index into Wallpapers.images, read when the tap
                    // happens.
                    if (Wallpapers.images.length > getBindingAdapterPosition()) {
                        Intent intent = new Intent(activity, WallpaperActivityPreview.class);
                        intent.putExtra("position", getBindingAdapterPosition());
                        activity.startActivity(intent);
                    }
                }
            });

            // two columns of 9:16 previews
            binding.image.getLayoutParams().width = Application.getInstance().getScreenWidth() / 2;

            // Integer math runs left to right: on a 1080 px wide screen, 1080 * 16 = 17280, then /
            // 9 = 1920, then / 2 = 960, so each cell is 540 by 960.
            binding.image.getLayoutParams().height = Application.getInstance().getScreenWidth() * 16 / 9 / 2;

        }

    }

    @Override
    public int getItemCount() {
        return Wallpapers.images.length;
    }
}
