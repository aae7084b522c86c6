/*
 * Binds hourly forecast entries to rows showing the time, temperature, chance of rain and a
 * weather icon loaded with Glide. Times are shown in the location's own zone, built from an offset
 * in seconds given at construction. Each bind runs inside a try block, so bad data is logged
 * instead of crashing the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.WeatherData;

import java.util.ArrayList;
import java.util.SimpleTimeZone;

import com.ralrefen.openlauncher.databinding.ItemWeatherHourlyBinding;
import app.util.DimenUtils;
import app.util.Logger;

public class HourlyWeatherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is public and is the caller's own list, so callers may change it directly but must
     * notify afterwards.
     */
    public ArrayList<WeatherData.Hourly> hours = new ArrayList<>();
    private Context context;
    /**
     * Seconds from GMT. It is multiplied by 1000 because SimpleTimeZone takes milliseconds, so
     * 3600 becomes 3600000 for one hour ahead.
     */
    private int timezoneOffset;

    public HourlyWeatherAdapter(Context context, ArrayList<WeatherData.Hourly> hours, int timezoneOffset) {
        this.context = context;
        this.hours = hours;
        this.timezoneOffset = timezoneOffset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HourlyViewHolder(ItemWeatherHourlyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HourlyViewHolder holder = (HourlyViewHolder) viewHolder;
        WeatherData.Hourly hour = hours.get(position);
        try {
            // a zero timestamp marks the current hour
            if (hour.getDt() == 0)
                holder.binding.tvTime.setText(R.string.weather_now);
            else
                holder.binding.tvTime.setText(DimenUtils.formatTime(new SimpleTimeZone(timezoneOffset * 1000, "GMT"), hour.getDt() * 1000, "kk"));
            // The temperature is shown as given, with a degree sign and no unit or rounding.
            holder.binding.tvTemp.setText(hour.getMain().getTemp() + "°");
            // A zero chance hides the field; otherwise it is shown with a percent sign, so 40
            // becomes "40%". Visibility is set in both branches because rows are recycled.
            if (hour.getPop() == 0) {
                holder.binding.tvPop.setVisibility(View.GONE);
            } else {
                holder.binding.tvPop.setVisibility(View.VISIBLE);
                holder.binding.tvPop.setText(hour.getPop() + "%");
            }
            // An empty weather list throws here, after the temperature and chance of rain are set,
            // so only the icon can stay from an earlier bind.
            com.bumptech.glide.Glide.with(context).load(hour.getWeather().get(0).getIcon()).into(holder.binding.ivIcon);
        } catch (Exception e) {
           // Errors are only logged, so a recycled row can keep its old icon.
           Logger.error("weather hourly", e);
        }
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    class HourlyViewHolder extends RecyclerView.ViewHolder {
        private ItemWeatherHourlyBinding binding;

        private HourlyViewHolder(ItemWeatherHourlyBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
