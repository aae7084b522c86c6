/*
 * Renders one numbered page-indicator dot. newInstance stores the dot's position in the arguments,
 * onCreate reads it back, and onCreateView inflates the binding once and paints the initial dot;
 * callers then switch it with showSelectedIcon and showUnselectedIcon. Both of those read binding,
 * so they may only be called after onCreateView has run, and each maps positions 0 to 9 onto the
 * ten dot drawables.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.ralrefen.openlauncher.R;

import com.ralrefen.openlauncher.databinding.FragmentPageIndicatorBinding;

public class PageIndicatorFragment extends Fragment {
    /**
     * Fresh wrapper made on every onCreateView; the kept binding root is moved into it.
     */
    private FrameLayout container;
    /**
     * Inflated only on the first onCreateView and reused afterwards, so an icon set earlier stays
     * set when the view is rebuilt.
     */
    private FragmentPageIndicatorBinding binding;
    /**
     * Stays 0 until onCreate copies the value from the arguments.
     */
    private int position = 0;

    /**
     * The position travels in the argument Bundle under the key "position", which onCreate reads;
     * the framework keeps the arguments when it recreates the fragment.
     */
    public static PageIndicatorFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        PageIndicatorFragment fragment = new PageIndicatorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Positions map one higher in the drawable name, e.g. position 3 shows ic_dot_4_unselected; a
     * position outside 0 to 9 matches no case and leaves the current image untouched.
     */
    public void showUnselectedIcon() {
        switch (position) {
            case 0:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_1_unselected);
                break;
            case 1:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_2_unselected);
                break;
            case 2:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_3_unselected);
                break;
            case 3:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_4_unselected);
                break;
            case 4:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_5_unselected);
                break;
            case 5:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_6_unselected);
                break;
            case 6:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_7_unselected);
                break;
            case 7:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_8_unselected);
                break;
            case 8:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_9_unselected);
                break;
            case 9:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_10_unselected);
                break;
        }
    }


    /**
     * Same mapping as showUnselectedIcon but with the selected drawables, e.g. position 0 shows
     * ic_dot_1_selected.
     */
    public void showSelectedIcon() {
        switch (position) {
            case 0:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_1_selected);
                break;
            case 1:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_2_selected);
                break;
            case 2:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_3_selected);
                break;
            case 3:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_4_selected);
                break;
            case 4:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_5_selected);
                break;
            case 5:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_6_selected);
                break;
            case 6:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_7_selected);
                break;
            case 7:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_8_selected);
                break;
            case 8:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_9_selected);
                break;
            case 9:
                binding.ivIcon.setImageResource(R.drawable.ic_dot_10_selected);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be made through newInstance.
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The previous wrapper must release the kept binding root, because a view can have only
        // one parent and the addView below would otherwise throw.
        if (this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }

        this.container = new FrameLayout(getActivity());
        if (binding == null) {
            // Not attached to the parent here; the root is added to the wrapper instead.
            binding = FragmentPageIndicatorBinding.inflate(inflater, container, false);

            // At creation, position 0 (the page the pager opens on) shows the selected dot and
            // every other position its unselected dot.
            if (position == 0) {
                showSelectedIcon();
            } else {
                showUnselectedIcon();
            }
        }

        this.container.addView(binding.getRoot());
        return this.container;
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
