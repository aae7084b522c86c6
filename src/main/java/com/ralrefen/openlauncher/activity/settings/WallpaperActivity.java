/*
 * Builds the screen from its view binding in onCreate, then hands the list to a WallpaperAdapter
 * that receives this activity.
 */
package com.ralrefen.openlauncher.activity.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ralrefen.openlauncher.databinding.ActivityWallpaperBinding;

import app.adapter.WallpaperAdapter;

/** The bundled wallpapers in two columns; a tap opens WallpaperActivityPreview. */
public class WallpaperActivity extends AppCompatActivity {

    /**
     * Public and null until onCreate assigns it.
     */
    public ActivityWallpaperBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is created before setContentView so its root can become the content view.
        binding = ActivityWallpaperBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        binding.recyclerView.setAdapter(new WallpaperAdapter(this));
    }
}
