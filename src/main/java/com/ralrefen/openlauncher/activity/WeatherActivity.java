/*
 * Shows the weather screen. A fragment pager holds one page per stored place, and selecting a page
 * swaps the screen background to that page's image. Each edit of the search field queries
 * WeatherManager, and the answers return through runOnUiThread to the match list. Choosing a match
 * stores the place, clears the field and jumps to the newest page.
 */
package com.ralrefen.openlauncher.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.databinding.ActivityWeatherBinding;
import com.ralrefen.openlauncher.model.SearchLocation;

import java.util.ArrayList;

import app.adapter.SearchLocationAdapter;
import app.adapter.SearchLocationListener;
import app.adapter.WeatherPagerAdapter;
import weather.WeatherManager;

/**
 * The weather screen: a page per stored place, the page's weather as the background, and a search
 * field whose matches, once one is chosen, add a place and its page.
 */
public class WeatherActivity extends AppCompatActivity {

    public ActivityWeatherBinding binding;
    private WeatherPagerAdapter adapter;
    private SearchLocationAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWeatherBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The pager adapter gets this activity, so its pages can call back into onPageDataLoaded
        // and onLoadFailed.
        adapter = new WeatherPagerAdapter(getSupportFragmentManager(), this);
        binding.viewPager.setAdapter(adapter);
        binding.indicator.setViewPager(binding.viewPager);
        // The dot indicator is told to update on every page change, in addition to the background
        // swap.
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageDataLoaded(position);
                binding.indicator.update();
            }
        });

        searchAdapter = new SearchLocationAdapter(this);
        // A tap on a match adds the place; a touch on the list only hides the keyboard.
        searchAdapter.setListener(new SearchLocationListener() {
            @Override
            public void onLocationSelected(SearchLocation searchLocation) {
                addLocation(searchLocation);
            }

            @Override
            public void onTouched() {
                hideKeyboard();
            }
        });
        binding.searchList.setLayoutManager(new LinearLayoutManager(this));
        binding.searchList.setAdapter(searchAdapter);
        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field in code, runs a search on the trimmed
                // text.
                search(s.toString().trim());
            }
        });
    }

    /** Lists the service's matches for the query; an empty query hides the list. */
    private void search(String query) {
        // An empty query never reaches the service. It shows an empty list, which hides the
        // results.
        if (query.isEmpty()) {
            showMatches(query, new ArrayList<>());
            return;
        }
        // Both callbacks hop back to the UI thread before touching views. A failure only shows a
        // toast and leaves the current matches in place.
        WeatherManager.searchLocations(query, new WeatherManager.Callback() {
            @Override
            public void onLocations(ArrayList<SearchLocation> locations) {
                runOnUiThread(() -> showMatches(query, locations));
            }

            @Override
            public void onFailure(String error, Exception e) {
                runOnUiThread(WeatherActivity.this::onLoadFailed);
            }
        });
    }

    private void showMatches(String query, ArrayList<SearchLocation> locations) {
        // an answer for an older query is dropped
        if (!query.equals(binding.searchEdit.getText().toString().trim())) return;
        searchAdapter.locations = locations;
        searchAdapter.notifyDataSetChanged();
        // No matches means the list takes no space at all, not just an empty area.
        binding.searchList.setVisibility(locations.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Stores the chosen place and shows its new page. */
    private void addLocation(SearchLocation location) {
        // The place is stored before the pager is refreshed. The code then selects the last page
        // as the new one: with three pages, that is index 2.
        Application.getInstance().database.addLocationWeather(location.getName(), location.getLat(), location.getLon());
        // Clearing the field fires afterTextChanged with an empty query, which hides the match
        // list.
        binding.searchEdit.setText("");
        hideKeyboard();
        adapter.notifyDataSetChanged();
        binding.viewPager.setCurrentItem(adapter.getCount() - 1);
        binding.indicator.update();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the search field's window token, whichever view has
        // focus.
        imm.hideSoftInputFromWindow(binding.searchEdit.getWindowToken(), 0);
    }

    /** Shows the current page's weather as the screen's background. */
    public void onPageDataLoaded(int position) {
        // Each page's background comes from the adapter as a drawable resource id for that
        // position.
        binding.getRoot().setBackgroundResource(adapter.getBackgroundImage(position));
    }

    public void onLoadFailed() {
        Toast.makeText(this, R.string.weather_load_failed, Toast.LENGTH_SHORT).show();
    }
}
