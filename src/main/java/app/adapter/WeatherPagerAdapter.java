/*
 * Gives a weather pager one WeatherFragment per saved location, with the locations read from the
 * app database. Fragments are made on demand and cached by position. Each fragment reports its
 * loaded data back to the WeatherActivity, which updates the page and the indicator.
 * getBackgroundImage reads the cached fragment's current data to choose a background.
 */
package app.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.WeatherActivity;
import com.ralrefen.openlauncher.model.LocationWeather;
import com.ralrefen.openlauncher.model.WeatherData;

import java.util.ArrayList;
import java.util.HashMap;

import app.fragment.WeatherFragment;
import app.fragment.WeatherListener;

public class WeatherPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keyed by page position, not by location, and never cleared here, so a position keeps its
     * first fragment even after the locations are reloaded.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    private ArrayList<LocationWeather> locations = new ArrayList<>();
    private WeatherActivity activity;

    public WeatherPagerAdapter(FragmentManager fm, WeatherActivity activity) {
        super(fm);
        this.activity = activity;
        locations.addAll(Application.getInstance().database.getLocationWeathers());
    }

    /**
     * Falls back to the default background when the page has no fragment yet, its data has not
     * loaded, or its weather list is empty; each of these throws and is caught.
     */
    public int getBackgroundImage(int pos) {
        try {
            return ((WeatherFragment) fragments.get(pos)).currentData.getWeather().get(0).getBGImage();
        } catch (Exception e) {
            return R.drawable.weather_background;
        }
    }

    @Override
    public Fragment getItem(final int position) {
        // A cached fragment is returned as it is, so the listener below is attached only once per
        // position.
        if (fragments.containsKey(position)) {
            return fragments.get(position);
        } else {
            WeatherFragment fragment = WeatherFragment.newInstance(locations.get(position));
            fragment.setListener(new WeatherListener() {
                @Override
                public void onCurrentLoaded(WeatherData.CurrentData currentData) {
                    // Only the page on screen calls onPageDataLoaded, so a neighbouring page that
                    // loads early does not change the activity. The indicator is updated for any
                    // page, and its errors are ignored.
                    if (position == activity.binding.viewPager.getCurrentItem()) {
                        activity.onPageDataLoaded(position);
                    }
                    try {
                        activity.binding.indicator.update();
                    } catch (Exception ignored) {}
                }
            });
            fragments.put(position, fragment);
            return fragment;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Locations are reloaded before the superclass notifies, so getCount already returns the
        // new size when the pager asks.
        locations.clear();
        locations.addAll(Application.getInstance().database.getLocationWeathers());
        super.notifyDataSetChanged();
    }

    public ArrayList<LocationWeather> getLocations() {
        return locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return position + "";
    }
}
