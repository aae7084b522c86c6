/*
 * Feeds a list of AppCategory entries into a RecyclerView, binding each one into a CategoryFolder
 * tile with its name below it. Binding passes the category to the tile and syncs the tile's dark
 * mode with the preferences. Clicks on tiles reach the CategoryFolderListener set on the adapter.
 */
package com.ralrefen.openlauncher.al;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.ralrefen.openlauncher.databinding.CategoryFolderBinding;

import app.model.AppCategory;

import app.core.AppPreferences;

public class CategoryFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AppCategory> folders = new ArrayList<>();
    private CategoryFolder.CategoryFolderListener listener;
    private Context context;

    public CategoryFolderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryFolderViewHolder(CategoryFolderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryFolderViewHolder viewHolder = (CategoryFolderViewHolder) holder;
        AppCategory category = folders.get(position);
        viewHolder.binding.tvLabel.setText(category.getName());
        viewHolder.binding.categoryFolder.setCategoryItem(category);

        // The tile is redrawn only when its darkMode flag differs from the preference, so
        // rebinding with an unchanged theme triggers no invalidate.
        if (viewHolder.binding.categoryFolder.darkMode != AppPreferences.getInstance().isDarkMode()) {
            viewHolder.binding.categoryFolder.darkMode = AppPreferences.getInstance().isDarkMode();
            viewHolder.binding.categoryFolder.invalidate();
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Returns the live list; callers must notify the adapter after changing it.
     */
    public ArrayList<AppCategory> getFolders() {
        return folders;
    }

    public void setCategoryFolderListener(CategoryFolder.CategoryFolderListener listener) {
        this.listener = listener;
    }

    class CategoryFolderViewHolder extends RecyclerView.ViewHolder {

        private CategoryFolderBinding binding;

        public CategoryFolderViewHolder(CategoryFolderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            // The listener is copied into the tile when the holder is created.
            // setCategoryFolderListener therefore has to be called before holders are created for
            // it to reach them.
            binding.categoryFolder.setCategoryFolderListener(listener);

            binding.tvLabel.setTextColor(AppPreferences.getInstance().getPrimaryTextColor());
        }
    }
}
