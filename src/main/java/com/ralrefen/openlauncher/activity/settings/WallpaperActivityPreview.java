/*
 * Previews one built-in wallpaper full screen and applies it through WallpaperManager. The
 * "position" extra is an index into Wallpapers.images. On Android N and later the apply button
 * slides up a panel over a dimming overlay, offering lock, home or both. Earlier versions apply
 * straight away with the single-argument setResource. Each choice runs ApplyWallpaperTask, whose
 * onPreExecute and onPostExecute set and clear the shared applying flag, so taps during a running
 * task are ignored. The panel starts hidden below the screen, and back presses close it before
 * they leave the activity.
 */
package com.ralrefen.openlauncher.activity.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.WallpaperManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.AppPreferences;
import app.core.Wallpapers;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.databinding.WallpaperPreviewBinding;
import app.util.Logger;

public class WallpaperActivityPreview extends AppCompatActivity {

    private WallpaperPreviewBinding binding;
    /**
     * True from the task's onPreExecute until its onPostExecute; each click handler returns early
     * while it is set.
     */
    private boolean applying = false;
    /**
     * Read once from the launching intent; the task reads it on its background thread to pick the
     * resource.
     */
    private int currentPosition = 0;

    /**
     * Moves the panel down by exactly its own height, so its top sits on the screen's bottom edge,
     * and drops the overlay from layout. The height is known only after layout, hence the post in
     * onPostCreate.
     */
    private void hidePanelOffscreen() {
        binding.panel.setTranslationY(binding.panel.getHeight());
        binding.overlay.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Alpha 1 means the chooser is fully open: the overlay fades out and goes GONE at the end,
        // while the panel slides back down. Only a GONE overlay lets back leave the activity;
        // while the overlay is mid-fade, neither branch runs.
        if (binding.overlay.getAlpha() == 1) {
            binding.overlay.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    binding.overlay.setVisibility(View.GONE);
                }
            }).start();
            // Same offset as hidePanelOffscreen, so the panel ends fully below the screen.
            binding.panel.animate().translationY(binding.panel.getHeight()).start();
        } else if (binding.overlay.getVisibility() == View.GONE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = WallpaperPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        currentPosition = getIntent().getExtras().getInt("position");

        binding.image.setImageResource(Wallpapers.images[currentPosition]);

        binding.apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (applying) {
                    return;
                }
                // From N the lock and home wallpapers can be set separately, so the chooser opens.
                // The listener is cleared so the GONE-on-end listener left by onBackPressed cannot
                // hide the overlay after this fade-in.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    binding.overlay.setVisibility(View.VISIBLE);
                    binding.overlay.animate().alpha(1).setListener(null).start();
                    binding.panel.animate().translationY(0).start();
                } else {
                    // Passes 2 ("both"); below N doInBackground ignores the code and sets the
                    // single system wallpaper.
                    new ApplyWallpaperTask().execute(2);
                }
            }
        });

        binding.setLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the chooser first, so the progress indicator shows over the preview; if a
                // task is already running, the click does nothing more.
                onBackPressed();
                if (applying) {
                    return;
                }
                // Codes as decoded in doInBackground: 0 is lock only, 1 is home only, and any
                // other value means both.
                new ApplyWallpaperTask().execute(0);
            }
        });

        binding.setHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                if (applying) {
                    return;
                }
                new ApplyWallpaperTask().execute(1);
            }
        });

        binding.setBoth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                if (applying) {
                    return;
                }
                new ApplyWallpaperTask().execute(2);
            }
        });

        binding.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        binding.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        binding.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Lays the content out behind the status and navigation bars and keeps the layout stable
        // when they show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Posted to run after the first layout pass, when getHeight() is non-zero; until then the
        // panel would sit visibly on screen.
        binding.panel.post(() -> hidePanelOffscreen());
    }


    /**
     * Sets the wallpaper off the main thread; the single Integer parameter selects the target.
     */
    class ApplyWallpaperTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                WallpaperManager wm = WallpaperManager.getInstance(WallpaperActivityPreview.this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (params[0] == 0) {
                        wm.setResource(Wallpapers.images[currentPosition], WallpaperManager.FLAG_LOCK);
                        // Only a lock-only choice records this index as the lock wallpaper;
                        // applying to both stores -1 instead.
                        AppPreferences.getInstance().setLockWallpaperPosition(currentPosition);
                    } else if (params[0] == 1) {
                        wm.setResource(Wallpapers.images[currentPosition], WallpaperManager.FLAG_SYSTEM);
                    } else {
                        // Both targets are set with two separate calls, lock first, so a failure
                        // in the second one still returns false after the lock screen has changed.
                        wm.setResource(Wallpapers.images[currentPosition], WallpaperManager.FLAG_LOCK);
                        wm.setResource(Wallpapers.images[currentPosition], WallpaperManager.FLAG_SYSTEM);
                        AppPreferences.getInstance().setLockWallpaperPosition(-1);
                    }
                } else {
                    wm.setResource(Wallpapers.images[currentPosition]);
                }
            } catch (Exception e) {
                // A failure is logged and reported; onPostExecute still runs, so the flag is
                // cleared either way.
                Logger.error("set wallpaper", e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean applied) {
            super.onPostExecute(applied);
            binding.progress.setVisibility(View.GONE);
            // applied selects the success or the failure string for the toast.
            Toast.makeText(WallpaperActivityPreview.this, applied ? getResources().getString(R.string.wallpaper_applied) : getString(R.string.wallpaper_failed), Toast.LENGTH_SHORT).show();
            applying = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            applying = true;
            binding.progress.setVisibility(View.VISIBLE);
        }
    }
}
