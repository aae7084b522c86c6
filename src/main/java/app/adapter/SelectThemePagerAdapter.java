/*
 * Pages ThemePreviewFragment previews for SelectThemeItem entries and marks one of them as
 * selected. Fragments are cached by position, so updateSelection and selectFragment can reach
 * every page created so far. updateSelection sets the fullscreen flag on each cached page, then
 * calls selectFragment, which shows the page at the given position as selected and the rest as
 * unselected. The caller fills the list returned by getItems.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragment.ThemePreviewFragment;

import com.ralrefen.openlauncher.model.SelectThemeItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectThemePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SelectThemeItem> items = new ArrayList<>();
    /**
     * Only positions for which getItem has run have an entry; pages not created yet are skipped by
     * both update methods.
     */
    private HashMap<Integer, ThemePreviewFragment> fragments = new HashMap<>();

    public SelectThemePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void updateSelection(int position, boolean isFullScreen) {
        for (int i = 0; i < getCount(); i++) {
            if (fragments.containsKey(i) && fragments.get(i) != null && fragments.get(i) instanceof ThemePreviewFragment) {
                fragments.get(i).setFullscreen(isFullScreen);
            }
        }

        selectFragment(position);
    }

    public void selectFragment(int position){
        for (int i = 0; i < getCount(); i++) {
            if (fragments.containsKey(i) && fragments.get(i) != null && fragments.get(i) instanceof ThemePreviewFragment) {
                ThemePreviewFragment fragment = fragments.get(i);
                if (i == position) {
                    fragment.showSelected();
                } else {
                    fragment.showUnselected();
                }
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        ThemePreviewFragment fragment;
        // The pager can call getItem again for a position whose page it destroyed. The cached
        // fragment is then reused, and if it holds no item, the item is set again from the list
        // and bound.
        if(fragments.containsKey(position)){
            fragment = fragments.get(position);
            if(fragment.getItem() == null){
                fragment.setItem(items.get(position));
                fragment.bindItem();
            }
        }else{
            fragment = new ThemePreviewFragment(items.get(position));
            fragments.put(position, fragment);
        }


        return fragment;
    }

    /**
     * Returns the live list; the caller fills it and must notify the adapter afterward.
     */
    public ArrayList<SelectThemeItem> getItems(){
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
