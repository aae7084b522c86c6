package app.fragment;

import com.ralrefen.openlauncher.model.WeatherData;

/** Told by a WeatherFragment when its page's current conditions are bound. */
public interface WeatherListener {
    void onCurrentLoaded(WeatherData.CurrentData currentData);
}
