package weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrefen.openlauncher.model.LocationWeather;
import com.ralrefen.openlauncher.model.SearchLocation;
import com.ralrefen.openlauncher.model.WeatherData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a place's current conditions, forecast and air quality from the weather service and
 * keeps the last answer of each, by the place's id, in the "weather" preferences. The service's
 * address is the {@code openlauncher.weather} system property when set (e.g.
 * {@code http://127.0.0.1:8124}), else the code's own.
 */
public class WeatherManager {

    private static final String BASE_URL = "https://weather.example/data";

    private static final Gson gson = new Gson();
    // one request at a time, in the order asked: a page's current conditions are reported before its
    // forecast, which puts them first in the hourly row
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static OkHttpClient client;

    /** What a load reports; each method does nothing unless overridden. */
    public static class Callback {
        public void onCurrent(WeatherData.CurrentData currentData) {
        }

        public void onForecast(WeatherData.Forecast forecast) {
        }

        public void onAir(WeatherData.Air air) {
        }

        public void onLocations(ArrayList<SearchLocation> locations) {
        }

        public void onFailure(String error, Exception e) {
        }
    }

    public static WeatherData.CurrentData getCurrent(Context context, long id) {
        return cached(context, "current_" + id, WeatherData.CurrentData.class);
    }

    public static WeatherData.Forecast getForecast(Context context, long id) {
        return cached(context, "forecast_" + id, WeatherData.Forecast.class);
    }

    public static WeatherData.Air getAir(Context context, long id) {
        return cached(context, "air_" + id, WeatherData.Air.class);
    }

    public static void loadCurrent(Context context, LocationWeather location, Callback callback) {
        load(context, "current", location, callback);
    }

    public static void loadForecast(Context context, LocationWeather location, Callback callback) {
        load(context, "forecast", location, callback);
    }

    public static void loadAir(Context context, LocationWeather location, Callback callback) {
        load(context, "air", location, callback);
    }

    /** Looks up the places whose name matches the query; the answer is not cached. */
    public static void searchLocations(String query, Callback callback) {
        executor.execute(() -> {
            try {
                String body = get(url("search").addQueryParameter("q", query).build());
                Type type = new TypeToken<ArrayList<SearchLocation>>() {}.getType();
                callback.onLocations(gson.fromJson(body, type));
            } catch (Exception e) {
                callback.onFailure("search", e);
            }
        });
    }

    /** Fetches one part off the UI thread, caches it, then reports it on that thread. */
    private static void load(Context context, String part, LocationWeather location, Callback callback) {
        Context app = context.getApplicationContext();
        executor.execute(() -> {
            String body;
            try {
                body = get(url(part).addQueryParameter("lat", String.valueOf(location.getLat()))
                        .addQueryParameter("lon", String.valueOf(location.getLon())).build());
            } catch (Exception e) {
                callback.onFailure(part, e);
                return;
            }
            prefs(app).edit().putString(part + "_" + location.getId(), body).apply();
            switch (part) {
                case "current":
                    callback.onCurrent(gson.fromJson(body, WeatherData.CurrentData.class));
                    break;
                case "forecast":
                    callback.onForecast(gson.fromJson(body, WeatherData.Forecast.class));
                    break;
                default:
                    callback.onAir(gson.fromJson(body, WeatherData.Air.class));
            }
        });
    }

    private static HttpUrl.Builder url(String part) {
        HttpUrl base = HttpUrl.parse(System.getProperty("openlauncher.weather", BASE_URL));
        return base.newBuilder().addPathSegment(part);
    }

    private static String get(HttpUrl url) throws IOException {
        if (client == null) client = new OkHttpClient();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            return response.body().string();
        }
    }

    private static <T> T cached(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weather", Context.MODE_PRIVATE);
    }
}
