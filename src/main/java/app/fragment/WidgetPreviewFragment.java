/*
 * Shows an app widget provider's preview image and label. setProviderInfo may come before or after
 * the view exists: updatePreview draws only when provider info, binding and context are all
 * present, and onCreateView calls it after first inflating, so whichever happens last draws the
 * preview.
 */
package app.fragment;

import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrefen.openlauncher.databinding.FragmentWidgetPreviewBinding;

public class WidgetPreviewFragment extends Fragment {
    private FrameLayout container;
    private FragmentWidgetPreviewBinding binding;
    private AppWidgetProviderInfo providerInfo;

    private void refresh() {
        updatePreview();
    }

    private void updatePreview() {
        if (providerInfo != null && binding != null && getContext() != null) {
            // Asks for the extra-extra-high density preview; loadPreviewImage gives null when the
            // provider declares no preview image.
            binding.ivPreview.setImageDrawable(providerInfo.loadPreviewImage(getContext(), DisplayMetrics.DENSITY_XXHIGH));
            binding.tvLabel.setText(providerInfo.loadLabel(getContext().getPackageManager()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so the kept binding root is released from the old
        // wrapper before being added to the new one.
        if (this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }

        this.container = new FrameLayout(getActivity());
        if (binding == null) {
            binding = FragmentWidgetPreviewBinding.inflate(inflater, container, false);
            refresh();
        }

        this.container.addView(binding.getRoot());
        return this.container;
    }

    public void setProviderInfo(AppWidgetProviderInfo info) {
        this.providerInfo = info;
        updatePreview();
    }
}
