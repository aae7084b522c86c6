/*
 * Pages one PageIndicatorFragment for each entry in Wallpapers.images. Each fragment is cached by
 * position, so updateFragmentStates can show the page at the given position as selected and every
 * other page created so far as unselected.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.core.Wallpapers;
import app.fragment.PageIndicatorFragment;

import java.util.HashMap;

public class WallpaperPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * This map is filled in getItem, so positions whose page was never requested are skipped by
     * updateFragmentStates.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    public WallpaperPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void updateFragmentStates(int position) {
        for (int i = 0; i < getCount(); i++) {
            if (fragments.containsKey(i) && fragments.get(i) != null && fragments.get(i) instanceof PageIndicatorFragment) {
                PageIndicatorFragment fragment = (PageIndicatorFragment) fragments.get(i);
                if (i == position) {
                    fragment.showSelectedIcon();
                } else {
                    fragment.showUnselectedIcon();
                }
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // A cached fragment is returned when the pager asks again for a position, so the indicator
        // it holds stays the one that updateFragmentStates reaches.
        if(fragments.containsKey(position)){
            fragment = fragments.get(position);
        }else{
            // The fragment is created with its own index, so it knows which page it stands for.
            fragment = PageIndicatorFragment.newInstance(position);
            fragments.put(position, fragment);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return Wallpapers.images.length;
    }
}
