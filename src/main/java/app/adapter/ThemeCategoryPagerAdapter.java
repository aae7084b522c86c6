/*
 * Supplies one theme list fragment per category page. Each fragment is created on first request
 * and cached by position, so keyword changes can be pushed to it.
 */
package app.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralrefen.openlauncher.theme.ThemeCategory;

import java.util.ArrayList;
import java.util.HashMap;

import app.fragment.ThemeListFragment;

public class ThemeCategoryPagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList<ThemeCategory> categories = new ArrayList<>();
    private HashMap<Integer, ThemeListFragment> fragments = new HashMap<>();
    private String keyword;
    private CategoryListener listener;

    public ThemeCategoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The keyword is stored for fragments not yet created and is pushed to each cached fragment
     * through search.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        for (int key : fragments.keySet()) {
            fragments.get(key).search(keyword);
        }
    }

    @Override
    public Fragment getItem(int position) {
        ThemeListFragment fragment = null;
        // Fragments are created once per page and reused
        if (fragments.containsKey(position)) {
            fragment = fragments.get(position);
        } else {
            // A new fragment gets the keyword and listener current at this moment; setListener
            // does not update fragments that are already cached.
            fragment = ThemeListFragment.newInstance(categories.get(position), keyword);
            fragment.setListener(listener);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }
}
