/*
 * Loads each URL from the public urls list into a row image with Picasso. Callers fill urls
 * directly and must notify the adapter, because the count comes straight from the list size.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.ralrefen.openlauncher.databinding.ImageItemBinding;

import java.util.ArrayList;

public class PicassoImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is a public, mutable list that callers fill. A change shows only after the adapter is
     * notified.
     */
    public ArrayList<String> urls = new ArrayList<>();

    private Context context;

    public PicassoImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        // Any exception from Picasso, such as a URL it rejects, is swallowed, so one bad entry
        // doesn't break binding of the list; its row shows no picture rather than an earlier one.
        try{
            // Starting a new Picasso load into the same ImageView replaces the previous request
            // for it, so a recycled row does not later receive the old URL's image.
            Picasso.get().load(urls.get(position)).into(viewHolder.binding.image);
        } catch (Exception ignored) {
            viewHolder.binding.image.setImageDrawable(null);
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(
                ImageItemBinding
                        .inflate(
                                LayoutInflater.from(parent.getContext()),
                                parent,
                                false
                        ));
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageItemBinding binding;

        public ImageViewHolder(ImageItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return urls.size();
    }
}
