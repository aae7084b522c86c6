/*
 * Shows weather for one location: current conditions, air quality, and hourly and daily forecasts.
 * onCreate takes the location from the arguments; onCreateView inflates the binding once and calls
 * bindWeather, which draws whatever WeatherManager has cached, sets up both lists, then calls
 * loadWeather. loadWeather rereads the caches, drops them all when current data is stale, binds
 * the parts it has and requests the rest through WeatherManager callbacks that switch to the UI
 * thread before touching views. The loading indicator shows while this runs and is hidden when
 * current data or a forecast is bound or when either of those requests fails.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.HourlyWeatherAdapter;
import app.adapter.WeatherDailyAdapter;
import app.core.AppPreferences;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.WeatherActivity;
import com.ralrefen.openlauncher.model.LocationWeather;
import com.ralrefen.openlauncher.model.WeatherData;

import app.util.Logger;

import com.ralrefen.openlauncher.databinding.FragmentWeatherBinding;

import weather.WeatherManager;

public class WeatherFragment extends Fragment {
    private FrameLayout container;
    private FragmentWeatherBinding binding;

    /**
     * Last current conditions bound; bindWeather and bindForecast use it to put an entry built
     * from current conditions at the top of the hourly list.
     */
    public WeatherData.CurrentData currentData;
    private WeatherListener listener;
    /**
     * Its id keys every WeatherManager cache lookup, and the whole location is passed to the load
     * requests.
     */
    private LocationWeather location;

    /**
     * Draws cached data immediately so the screen is not empty while loadWeather checks freshness;
     * stale cached values stay visible until fresh ones replace them.
     */
    private void bindWeather() {

        currentData = WeatherManager.getCurrent(getContext(), location.getId());
        if (currentData != null) {
            binding.tvName.setText(currentData.getName());
            // The first character is upper-cased, e.g. "light rain" becomes "Light rain".
            binding.tvDescription.setText(currentData.getWeather().get(0).getDescription().substring(0, 1).toUpperCase() + currentData.getWeather().get(0).getDescription().substring(1));
            binding.tvTemp.setText(currentData.getMain().getTemp() + "°");
            binding.tvHighLow.setText("H:" + currentData.getMain().getTemp_max() + "°  L:" + currentData.getMain().getTemp_min() + "°");
            binding.tvFeelsLike.setText(currentData.getMain().getFeels_like() + "°");
            binding.tvWind.setText(currentData.getWind().getSpeed() + " km/h");
            binding.tvHumidity.setText(currentData.getMain().getHumidity() + "%");
            binding.tvPressure.setText(currentData.getMain().getPressure() + " hPa");
            // Visibility under 1000 is shown in metres, e.g. 800 gives "800 m"; from 1000 on it is
            // divided by 1000 and shown in km.
            if (currentData.getVisibility() < 1000) {
                binding.tvVisibility.setText(currentData.getVisibility() + " m");
            } else {
                binding.tvVisibility.setText((currentData.getVisibility() / 1000) + " km");
            }

            binding.tvRainfall.setText(currentData.getRainFall() + " mm");

            if (listener != null) {
                listener.onCurrentLoaded(currentData);
            }

            binding.tvSunrise.setText(currentData.getSys().getSunrise());
            binding.tvSunset.setText(getString(R.string.sunset) + ": " + currentData.getSys().getSunset());
        }

        WeatherData.Air air = WeatherManager.getAir(getContext(), location.getId());

        if (air != null) {
            binding.tvAqi.setText(air.getMain().getAqi() + "");
            int aqi = air.getMain().getAqi();
            // AQI values 1 to 5 pick a status string; any other value leaves the status text as it
            // was.
            switch (aqi) {
                case 1:
                    binding.tvAqiStatus.setText(R.string.aqi_1);
                    break;
                case 2:
                    binding.tvAqiStatus.setText(R.string.aqi_2);
                    break;
                case 3:
                    binding.tvAqiStatus.setText(R.string.aqi_3);
                    break;
                case 4:
                    binding.tvAqiStatus.setText(R.string.aqi_4);
                    break;
                case 5:
                    binding.tvAqiStatus.setText(R.string.aqi_5);
                    break;
            }
        } else {
            // No cached air data clears both AQI fields.
            binding.tvAqi.setText("");
            binding.tvAqiStatus.setText("");
        }

        // The layout managers are set only here; bindForecast in the load path only swaps adapters
        // and relies on this having run.
        binding.rvHourly.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.rvHourly.setHasFixedSize(true);

        binding.rvDaily.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.rvDaily.setHasFixedSize(true);

        WeatherData.Forecast forecast = WeatherManager.getForecast(getContext(), location.getId());
        if (forecast != null) {
            forecast.init();
            HourlyWeatherAdapter hourlyAdapter = new HourlyWeatherAdapter(getContext(), forecast.getHourly(), forecast.getTimeZone());
            if (currentData != null) {
                // Adds an entry with time 0 built from the current conditions ahead of the
                // forecast hours.
                hourlyAdapter.hours.add(0, new WeatherData.Hourly(0L, currentData.getMain(), currentData.getWeather()));
            }
            binding.rvHourly.setAdapter(hourlyAdapter);

            WeatherDailyAdapter dailyAdapter = new WeatherDailyAdapter(getContext(), forecast.getDaily(), forecast.getTimeZone());
            binding.rvDaily.setAdapter(dailyAdapter);
        }

        loadWeather();

    }

    private void loadWeather() {
        // Shown until bindCurrent, bindForecast or the current or forecast failure callback hides
        // it.
        binding.loading.setVisibility(View.VISIBLE);
        WeatherData.CurrentData current = WeatherManager.getCurrent(getContext(), location.getId());
        WeatherData.Forecast forecast = WeatherManager.getForecast(getContext(), location.getId());
        WeatherData.Air air = WeatherManager.getAir(getContext(), location.getId());

        // Cached data older than the configured number of minutes is fetched again
        if (current != null && (System.currentTimeMillis() / 1000 - current.getDt() >= AppPreferences.getInstance().getWeatherCacheMinutes() * 60L)) {
            // Only the current data's timestamp is checked, and forecast and air are dropped with
            // it so all three are fetched together; e.g. with 30 minutes the limit is 1800
            // seconds, since dt is compared against epoch seconds. When no current data is cached,
            // cached forecast and air are still used.
            current = null;
            forecast = null;
            air = null;
        }

        if (current != null) {
            // Assigned before bindCurrent, which reads the field rather than a parameter.
            currentData = current;
            bindCurrent();
        } else {
            WeatherManager.loadCurrent(getContext(), location, new WeatherManager.Callback() {
                @Override
                public void onCurrent(WeatherData.CurrentData data) {
                    // Stored on the callback's thread, but views are touched only on the UI
                    // thread; when the fragment has no activity the update is skipped.
                    currentData = data;
                    if (getActivity() != null)
                        getActivity().runOnUiThread(this::applyCurrent);
                }

                private void applyCurrent() {
                    bindCurrent();
                }

                @Override
                public void onFailure(String error, Exception e) {
                    if (e != null)
                        Logger.log("onFailure current " + error + " " + e.getMessage());
                    if (getActivity() != null)
                        getActivity().runOnUiThread(this::hideProgress);
                }

                // Runs on the UI thread; hides the indicator and reports the failure to the host,
                // which the cast requires to be a WeatherActivity.
                private void hideProgress() {
                    binding.loading.setVisibility(View.GONE);
                    if (getActivity() != null)
                        ((WeatherActivity) getActivity()).onLoadFailed();
                }
            });
        }

        if (forecast != null) {
            bindForecast(forecast);
        } else {
            WeatherManager.loadForecast(getContext(), location, new WeatherManager.Callback() {
                @Override
                public void onForecast(WeatherData.Forecast forecast) {
                    // The forecast is bound only if the fragment is still attached to an activity.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> applyForecast(forecast));
                }

                private void applyForecast(WeatherData.Forecast forecast) {
                    bindForecast(forecast);
                }

                @Override
                public void onFailure(String error, Exception e) {
                    if (e != null)
                        Logger.log("onFailure forecast " + error + " " + e.getMessage());
                    if (getActivity() != null)
                        getActivity().runOnUiThread(this::hideProgress);
                }

                private void hideProgress() {
                    binding.loading.setVisibility(View.GONE);
                    if (getActivity() != null)
                        ((WeatherActivity) getActivity()).onLoadFailed();
                }
            });
        }

        // Air data never hides the loading indicator; a failed air request only runs the base
        // callback.
        if (air != null)
            bindAir(air);
        else {
            WeatherManager.loadAir(getContext(), location, new WeatherManager.Callback() {
                @Override
                public void onAir(WeatherData.Air air) {
                    super.onAir(air);
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> applyAir(air));
                }

                private void applyAir(WeatherData.Air air) {
                    bindAir(air);
                }

                @Override
                public void onFailure(String error, Exception e) {
                    super.onFailure(error, e);
                }
            });
        }
    }

    public static WeatherFragment newInstance(LocationWeather location) {
        Bundle args = new Bundle();
        // Key "object" must match the one onCreate reads.
        args.putSerializable("object", location);
        WeatherFragment fragment = new WeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Same 1 to 5 mapping as bindWeather, but it never clears the fields.
     */
    private void bindAir(WeatherData.Air air) {
        binding.tvAqi.setText(air.getMain().getAqi() + "");
        int aqi = air.getMain().getAqi();
        switch (aqi) {
            case 1:
                binding.tvAqiStatus.setText(R.string.aqi_1);
                break;
            case 2:
                binding.tvAqiStatus.setText(R.string.aqi_2);
                break;
            case 3:
                binding.tvAqiStatus.setText(R.string.aqi_3);
                break;
            case 4:
                binding.tvAqiStatus.setText(R.string.aqi_4);
                break;
            case 5:
                binding.tvAqiStatus.setText(R.string.aqi_5);
                break;
        }
    }

    private void bindCurrent() {
        // The listener hears about the data before any view is touched, so it is told even when
        // drawing fails.
        if (listener != null) {
            listener.onCurrentLoaded(currentData);
        }
        // Any exception while drawing is logged; fields set before the failing one keep their new
        // text and later ones keep their old text.
        try {
            binding.loading.setVisibility(View.GONE);
            binding.tvName.setText(currentData.getName());
            binding.tvDescription.setText(currentData.getWeather().get(0).getDescription().substring(0, 1).toUpperCase() + currentData.getWeather().get(0).getDescription().substring(1));
            binding.tvTemp.setText(currentData.getMain().getTemp() + "°");
            binding.tvHighLow.setText("H:" + currentData.getMain().getTemp_max() + "°  L:" + currentData.getMain().getTemp_min() + "°");
            binding.tvFeelsLike.setText(currentData.getMain().getFeels_like() + "°");
            binding.tvWind.setText(currentData.getWind().getSpeed() + " km/h");
            binding.tvHumidity.setText(currentData.getMain().getHumidity() + "%");
            binding.tvPressure.setText(currentData.getMain().getPressure() + " hPa");
            if (currentData.getVisibility() < 1000) {
                binding.tvVisibility.setText(currentData.getVisibility() + " m");
            } else {
                binding.tvVisibility.setText((currentData.getVisibility() / 1000) + " km");
            }
            binding.tvRainfall.setText(currentData.getRainFall() + " mm");
            binding.tvSunrise.setText(currentData.getSys().getSunrise());
            binding.tvSunset.setText(getString(R.string.sunset) + ": " + currentData.getSys().getSunset());
        } catch (Exception e) {
            Logger.error("weather", e);
        }

    }

    private void bindForecast(WeatherData.Forecast forecast) {
        binding.loading.setVisibility(View.GONE);
        forecast.init();
        if (binding != null) {
            HourlyWeatherAdapter hourlyAdapter = new HourlyWeatherAdapter(getContext(), forecast.getHourly(), forecast.getTimeZone());
            // If the forecast arrives before current data, the list has no entry for current
            // conditions, and it is not rebuilt when current data comes later.
            if (currentData != null) {
                hourlyAdapter.hours.add(0, new WeatherData.Hourly(0L, currentData.getMain(), currentData.getWeather()));
            }
            binding.rvHourly.setAdapter(hourlyAdapter);
        }
        if (binding != null) {
            WeatherDailyAdapter dailyAdapter = new WeatherDailyAdapter(getContext(), forecast.getDaily(), forecast.getTimeZone());
            binding.rvDaily.setAdapter(dailyAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView, which needs it for every cache lookup.
        location = (LocationWeather) getArguments().get("object");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Releases the kept binding root from the previous wrapper, since a view can have only one
        // parent.
        if (this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }

        this.container = new FrameLayout(getActivity());
        if (binding == null) {
            // bindWeather runs only with the first binding, so data is loaded once per binding
            // rather than on every view rebuild.
            binding = FragmentWeatherBinding.inflate(inflater, container, false);
            bindWeather();
        }

        this.container.addView(binding.getRoot());
        return this.container;
    }

    public void setListener(WeatherListener listener) {
        this.listener = listener;
    }
}
