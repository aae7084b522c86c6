/*
 * Drives the weather screen under Robolectric against a weather server started per test and
 * published through the openlauncher.weather property. Places are stored in the app database
 * before the screen opens, and open starts WeatherActivity with the launcher intent the package
 * manager resolves for it. Each stored place gets a WeatherFragment page; page, text and rows read
 * that page's views, and the rows overload at the end of the file measures and lays out a
 * RecyclerView first so its rows exist. cache writes answers into the "weather" shared preferences
 * under current_, forecast_ and air_ keys per location id, so tests can check that a fresh cache
 * is shown without a request and a stale one is fetched again.
 */
package com.ralrefen.openlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.model.LocationWeather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.adapter.HourlyWeatherAdapter;
import app.adapter.SearchLocationAdapter;
import app.adapter.WeatherPagerAdapter;
import app.fragment.WeatherFragment;
import weather.WeatherServer;

/** The weather screen against the stand-in weather service on this machine. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        server = new WeatherServer(Path.of("stubs/weather/weather.json"));
        server.start(0);
        // Must be set before open builds the activity, which finds the service through this
        // property.
        System.setProperty("openlauncher.weather", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("openlauncher.weather");
    }

    private static LocationWeather store(String name, double lat, double lon) {
        // Returns the stored record; its id keys the cache entries that cache writes.
        return Application.getInstance().database.addLocationWeather(name, lat, lon);
    }

    /** Starts the screen the way its launcher entry does. */
    private static WeatherActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Intent start = null;
        // Scans every activity answering MAIN/LAUNCHER; if WeatherActivity is not among them start
        // stays null and the assert below fails.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(WeatherActivity.class.getName())) {
                // Copies the launcher intent's action and category and pins it to the matched
                // component.
                start = new Intent(launcher).setComponent(new ComponentName(context, info.activityInfo.name));
            }
        }
        assertTrue("a launcher entry", start != null);
        return Robolectric.buildActivity(WeatherActivity.class, start).setup().get();
    }

    private static View page(WeatherActivity activity, int position) {
        // getView is null until the fragment's view exists, which is why the first wait checks
        // each page for null before reading it.
        return ((WeatherFragment) ((WeatherPagerAdapter) activity.binding.viewPager.getAdapter()).getItem(position)).getView();
    }

    private static String text(View page, int id) {
        // An id that is missing or not a TextView fails here with an exception rather than an
        // assertion message.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The texts of the page's list's rows' view with that id. */
    private static List<String> rows(View page, int listId, int id) {
        // Finds the list on the page and reads it through the overload that lays it out first.
        return rows(page.findViewById(listId), id);
    }

    /** Writes a cached answer as the weather service gave it, observed that many seconds ago. */
    private static void cache(LocationWeather location, long ageSeconds, int temp) {
        // Epoch seconds minus the age; ageSeconds 7200 puts dt two hours back, 60 puts it one
        // minute back.
        long dt = System.currentTimeMillis() / 1000 - ageSeconds;
        String weather = "[{\"description\":\"fog\",\"icon\":\"\"}]";
        // One temperature for temp, max and min, so a cached page shows for example "5°" and a
        // daily range "5° - 5°".
        String main = "{\"temp\":" + temp + ",\"temp_max\":" + temp + ",\"temp_min\":" + temp + "}";
        // Keys carry the location id; commit writes synchronously so the values are in place
        // before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("weather", Context.MODE_PRIVATE).edit()
                .putString("current_" + location.getId(), "{\"name\":\"" + location.getName() + "\",\"weather\":" + weather
                        + ",\"main\":" + main + ",\"wind\":{},\"sys\":{},\"dt\":" + dt + "}")
                .putString("forecast_" + location.getId(), "{\"hourly\":[],\"daily\":[{\"dt\":" + dt
                        + ",\"temp\":{\"min\":" + temp + ",\"max\":" + temp + "},\"weather\":" + weather + "}],\"timezone\":0}")
                .putString("air_" + location.getId(), "{\"main\":{\"aqi\":5}}")
                .commit();
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Reuses the theme store's loop: up to 500 rounds of 20 ms real sleep and 100 ms of looper
        // time before asserting.
        ThemeStoreTest.waitFor(condition);
    }

    private static void idle() throws InterruptedException {
        // A fixed ten rounds of 20 ms sleep and 100 ms of looper time, for tests that expect
        // nothing to happen and so have no condition to wait on.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void eachStoredPlaceHasAPageWithTheServedWeather() throws Exception {
        store("Lisbon", 38.7223, -9.1393);
        store("Oslo", 59.9139, 10.7522);
        WeatherActivity activity = open();
        // Two stored places give two pages, in the order they were stored, so Lisbon is page 0.
        assertEquals(2, activity.binding.viewPager.getAdapter().getCount());
        // Both pages must exist and show served temperatures before the other fields are read.
        waitFor(() -> page(activity, 0) != null && text(page(activity, 0), R.id.tvTemp).equals("21°")
                && page(activity, 1) != null && text(page(activity, 1), R.id.tvTemp).equals("-3°"));

        View lisbon = page(activity, 0);
        assertEquals("Lisbon", text(lisbon, R.id.tvName));
        assertEquals("Clear sky", text(lisbon, R.id.tvDescription));
        assertEquals("H:24°  L:15°", text(lisbon, R.id.tvHighLow));
        assertEquals("07:02", text(lisbon, R.id.tvSunrise));
        assertEquals("Sunset: 20:41", text(lisbon, R.id.tvSunset));
        assertEquals(View.GONE, lisbon.findViewById(R.id.loading).getVisibility());
        // The air quality is waited for on its own, as it may arrive after the current weather.
        waitFor(() -> text(page(activity, 0), R.id.tvAqiStatus).equals(activity.getString(R.string.aqi_2)));
        // "now" first, then the served hours
        waitFor(() -> rows(page(activity, 0), R.id.rvHourly, R.id.tvTemp).size() == 4);
        // Four rows: the "Now" row followed by three served hours.
        assertEquals(List.of("21°", "22°", "23°", "22°"), rows(lisbon, R.id.rvHourly, R.id.tvTemp));
        assertEquals("Now", rows(lisbon, R.id.rvHourly, R.id.tvTime).get(0));
        // Each daily row reads "min° - max°".
        assertEquals(List.of("15° - 24°", "16° - 25°"), rows(lisbon, R.id.rvDaily, R.id.tvTemp));
        assertEquals(List.of("Clear sky", "Light rain"), rows(lisbon, R.id.rvDaily, R.id.tvDescription));

        View oslo = page(activity, 1);
        assertEquals("Light snow", text(oslo, R.id.tvDescription));
        assertEquals("800 m", text(oslo, R.id.tvVisibility));
        // Oslo's daily list is waited for separately, as it may fill after the first checks.
        waitFor(() -> rows(page(activity, 1), R.id.rvDaily, R.id.tvTemp).size() == 3);
    }

    @Test
    public void aStaleCacheIsFetchedAgain() throws Exception {
        LocationWeather lisbon = store("Lisbon", 38.7223, -9.1393);
        // 2 * 60 * 60 = 7200 s, two hours old with temperature 5; the served 21° must replace it,
        // so an answer that old counts as stale.
        cache(lisbon, 2 * 60 * 60, 5);
        WeatherActivity activity = open();
        waitFor(() -> text(page(activity, 0), R.id.tvTemp).equals("21°"));
        waitFor(() -> rows(page(activity, 0), R.id.rvDaily, R.id.tvTemp).equals(List.of("15° - 24°", "16° - 25°")));
    }

    @Test
    public void aFreshCacheIsShownWithoutAsking() throws Exception {
        LocationWeather lisbon = store("Lisbon", 38.7223, -9.1393);
        // Only 60 s old, which the assertions below expect to be fresh enough to show as is.
        cache(lisbon, 60, 5);
        // a request would now fail and show the failure message
        server.stop();
        WeatherActivity activity = open();
        // With no condition to wait for, a fixed idle gives any request time to run and fail.
        idle();
        assertEquals("5°", text(page(activity, 0), R.id.tvTemp));
        // The cached "fog" description is shown capitalised.
        assertEquals("Fog", text(page(activity, 0), R.id.tvDescription));
        assertEquals(activity.getString(R.string.aqi_5), text(page(activity, 0), R.id.tvAqiStatus));
        assertEquals(List.of("5° - 5°"), rows(page(activity, 0), R.id.rvDaily, R.id.tvTemp));
        // No toast means no request was made, since any request to the stopped server would fail
        // with one.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailingServiceShowsTheFailureMessage() throws Exception {
        store("Lisbon", 38.7223, -9.1393);
        server.stop();
        WeatherActivity activity = open();
        waitFor(() -> activity.getString(R.string.weather_load_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.loading).getVisibility());
        // With no answer, the temperature text stays empty.
        assertEquals("", text(page(activity, 0), R.id.tvTemp));
        // and so does a place search
        ShadowToast.reset();
        activity.binding.searchEdit.setText("portland");
        waitFor(() -> activity.getString(R.string.weather_load_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSearchListsTheServedPlacesAndChoosingOneAddsItsPage() throws Exception {
        WeatherActivity activity = open();
        // No stored places gives no pages.
        assertEquals(0, activity.binding.viewPager.getAdapter().getCount());
        activity.binding.searchEdit.setText("portland");
        SearchLocationAdapter matches = (SearchLocationAdapter) activity.binding.searchList.getAdapter();
        // The matches come back from the server after setText, so the test waits for both.
        waitFor(() -> matches.getItemCount() == 2);
        assertEquals(View.VISIBLE, activity.binding.searchList.getVisibility());
        View list = activity.binding.searchList;
        assertEquals(List.of("Portland", "Portland"), rows(list, R.id.name));
        assertEquals(List.of(" - Oregon, United States", " - Maine, United States"), rows(list, R.id.address));

        // Taps the second match; the list hides, one page is added, and the place is stored with
        // latitude 43.6591.
        activity.binding.searchList.getChildAt(1).performClick();
        assertEquals(View.GONE, activity.binding.searchList.getVisibility());
        assertEquals(1, activity.binding.viewPager.getAdapter().getCount());
        // The only stored place, since none existed before the search.
        LocationWeather stored = Application.getInstance().database.getLocationWeathers().get(0);
        assertEquals("Portland", stored.getName());
        assertEquals(43.6591, stored.getLat(), 1e-6);
        waitFor(() -> page(activity, 0) != null && text(page(activity, 0), R.id.tvDescription).equals("Broken clouds"));
        assertEquals("4°", text(page(activity, 0), R.id.tvTemp));
    }

    /** The texts of a laid-out list's rows' view with that id. */
    private static List<String> rows(View list, int id) {
        RecyclerView recycler = (RecyclerView) list;
        // Measures exactly 1080 px wide and at most 4000 px high, then lays out at the measured
        // size, so only rows that fit within 4000 px are bound and returned.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, recycler.getMeasuredWidth(), recycler.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        // Children come in on-screen order, which is the order of the returned texts.
        for (int i = 0; i < recycler.getChildCount(); i++) texts.add(text(recycler.getChildAt(i), id));
        return texts;
    }
}
