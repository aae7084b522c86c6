package com.ralrefen.openlauncher.model;

import com.ralrefen.openlauncher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather service's answers as Gson reads them: the current conditions, the forecast and the
 * air quality of one place. Times are epoch seconds; temperatures are whole degrees.
 */
public class WeatherData {

    /** The current conditions. */
    public static class CurrentData {
        private String name;
        private List<Weather> weather;
        private Main main;
        private Wind wind;
        private int visibility;
        private double rainFall;
        private Sys sys;
        private long dt;

        public String getName() {
            return name;
        }

        public List<Weather> getWeather() {
            return weather;
        }

        public Main getMain() {
            return main;
        }

        public Wind getWind() {
            return wind;
        }

        public int getVisibility() {
            return visibility;
        }

        public double getRainFall() {
            return rainFall;
        }

        public Sys getSys() {
            return sys;
        }

        public long getDt() {
            return dt;
        }
    }

    public static class Main {
        private int temp;
        private int temp_max;
        private int temp_min;
        private int feels_like;
        private int humidity;
        private int pressure;

        public int getTemp() {
            return temp;
        }

        public int getTemp_max() {
            return temp_max;
        }

        public int getTemp_min() {
            return temp_min;
        }

        public int getFeels_like() {
            return feels_like;
        }

        public int getHumidity() {
            return humidity;
        }

        public int getPressure() {
            return pressure;
        }
    }

    /** One condition: its description and the address of its icon. */
    public static class Weather {
        private String description;
        private String icon;

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        /** The page's background behind these conditions. */
        public int getBGImage() {
            return R.drawable.weather_background;
        }
    }

    public static class Wind {
        private double speed;

        public double getSpeed() {
            return speed;
        }
    }

    /** Sunrise and sunset as the service words them for the place, e.g. "06:12". */
    public static class Sys {
        private String sunrise;
        private String sunset;

        public String getSunrise() {
            return sunrise;
        }

        public String getSunset() {
            return sunset;
        }
    }

    /** One hour of the forecast; pop is the chance of rain in percent. */
    public static class Hourly {
        private long dt;
        private Main main;
        private List<Weather> weather;
        private int pop;

        public Hourly(long dt, Main main, List<Weather> weather) {
            this.dt = dt;
            this.main = main;
            this.weather = weather;
        }

        public long getDt() {
            return dt;
        }

        public Main getMain() {
            return main;
        }

        public List<Weather> getWeather() {
            return weather;
        }

        public int getPop() {
            return pop;
        }
    }

    /** One day of the forecast. */
    public static class Daily {
        private long dt;
        private List<Weather> weather;
        private Temp temp;
        private int pop;

        public long getDt() {
            return dt;
        }

        public List<Weather> getWeather() {
            return weather;
        }

        public Temp getTemp() {
            return temp;
        }

        public int getPop() {
            return pop;
        }
    }

    public static class Temp {
        private int min;
        private int max;

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    /** The air quality; its index runs from 1 (good) to 5 (very poor). */
    public static class Air {
        private AirMain main;

        public AirMain getMain() {
            return main;
        }
    }

    public static class AirMain {
        private int aqi;

        public int getAqi() {
            return aqi;
        }
    }

    /** The hourly and daily forecast; timezone is the place's offset from UTC in seconds. */
    public static class Forecast {
        private ArrayList<Hourly> hourly;
        private ArrayList<Daily> daily;
        private int timezone;

        /** Gives the lists that the answer left out as empty ones. */
        public void init() {
            if (hourly == null) hourly = new ArrayList<>();
            if (daily == null) daily = new ArrayList<>();
        }

        public ArrayList<Hourly> getHourly() {
            return hourly;
        }

        public ArrayList<Daily> getDaily() {
            return daily;
        }

        public int getTimeZone() {
            return timezone;
        }
    }
}
