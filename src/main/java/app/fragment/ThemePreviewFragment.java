/*
 * Shows one theme's preview image, label and check mark. The item comes from the constructor or
 * setItem, and fullscreen, read from preferences when the object is built, chooses between the
 * full-screen and normal preview images. onCreateView inflates the binding once and draws the
 * unselected state; showSelected and showUnselected then swap the image and check icon.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.core.AppPreferences;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.SelectThemeItem;

import com.ralrefen.openlauncher.databinding.FragmentThemePreviewBinding;

import app.util.Logger;

public class ThemePreviewFragment extends Fragment {
    private FrameLayout container;
    private FragmentThemePreviewBinding binding;
    private SelectThemeItem item;
    private boolean fullscreen = AppPreferences.getInstance().isFullscreenPreview();

    /**
     * The check is reset before the null test, so a missing item still shows an unselected mark
     * with no preview or label.
     */
    public void bindItem() {
        binding.ivCheck.setImageResource(R.drawable.ic_checked_unselect);
        if (item == null) return;
        if (fullscreen) {
            binding.ivPreview.setImageDrawable(item.getPreviewFullScreen());
        } else {
            binding.ivPreview.setImageDrawable(item.getPreview());
        }

        binding.tvLabel.setTypeface(item.getTypeface());
        binding.tvLabel.setText(item.getLabel());
    }

    /**
     * Called before onCreateView, binding is null and the exception is only logged; nothing is
     * remembered, and bindItem later draws the unselected state.
     */
    public void showSelected() {
        try {
            if (fullscreen) {
                binding.ivPreview.setImageDrawable(item.getPreviewSelectedFullScreen());
            } else {
                binding.ivPreview.setImageDrawable(item.getPreviewSelected());
            }
            binding.ivCheck.setImageResource(R.drawable.ic_checked_selected);
        } catch (Exception e) {
            Logger.error("select theme", e);
        }
    }

    /**
     * Only later bind and show calls use the new value; the current image is not redrawn.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;

        Logger.debug("setFullscreen " + this.fullscreen);
    }

    public void showUnselected() {
        try {
            if (fullscreen) {
                binding.ivPreview.setImageDrawable(item.getPreviewFullScreen());
            } else {
                binding.ivPreview.setImageDrawable(item.getPreview());
            }
            binding.ivCheck.setImageResource(R.drawable.ic_checked_unselect);
        } catch (Exception e) {
            Logger.error("unSelect theme", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }

        this.container = new FrameLayout(getActivity());
        if (binding == null) {
            binding = FragmentThemePreviewBinding.inflate(inflater, container, false);
            bindItem();
        }

        this.container.addView(binding.getRoot());
        return this.container;
    }

    public SelectThemeItem getItem() {
        return item;
    }

    public void setItem(SelectThemeItem item) {
        this.item = item;
    }

    /**
     * When the framework recreates a fragment it uses the no-argument constructor, leaving item
     * null until setItem is called.
     */
    public ThemePreviewFragment(SelectThemeItem item) {
        this.item = item;
    }

    public ThemePreviewFragment() {
    }
}
