/*
 * Pages through widget providers, with one preview fragment per page. getItem reuses the cached
 * fragment for a position or creates one, then always hands it that position's provider info. Page
 * titles are just the position number.
 */
package app.adapter;

import android.appwidget.AppWidgetProviderInfo;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import app.fragment.WidgetPreviewFragment;

public class WidgetPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keeps each created fragment by position. Entries stay after the pager discards a page, so
     * returning to that position reuses the same instance.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    private ArrayList<AppWidgetProviderInfo> widgets = new ArrayList<>();

    public WidgetPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (fragments.containsKey(position)) {
            fragment = fragments.get(position);
        } else {
            fragment = new WidgetPreviewFragment();
            fragments.put(position, fragment);
        }
        ((WidgetPreviewFragment) fragment).setProviderInfo(widgets.get(position));
        return fragment;
    }

    public ArrayList<AppWidgetProviderInfo> getWidgets() {
        return widgets;
    }

    @Override
    public int getCount() {
        return widgets.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return position + "";
    }
}
