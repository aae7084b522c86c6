/*
 * Binds daily forecast entries to rows showing the weekday, icon, temperature range, description
 * and chance of rain. Like the hourly list, it works in the location's zone, built from an offset
 * in seconds. All binding sits in one try block, so a failure is logged and the fields not yet set
 * keep what an earlier bind gave them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.model.WeatherData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;

import com.ralrefen.openlauncher.databinding.ItemWeatherDailyBinding;
import app.util.Logger;

public class WeatherDailyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<WeatherData.Daily> days = new ArrayList<>();
    private Context context;
    private int timezoneOffset;

    public WeatherDailyAdapter(Context context, ArrayList<WeatherData.Daily> days, int timezoneOffset) {
        this.context = context;
        this.days = days;
        this.timezoneOffset = timezoneOffset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DailyViewHolder(ItemWeatherDailyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DailyViewHolder holder = (DailyViewHolder) viewHolder;
        WeatherData.Daily day = days.get(position);
        try {
            // The offset in seconds times 1000 gives the zone offset in milliseconds; -18000
            // becomes -18000000 for five hours behind GMT.
            Calendar cal = Calendar.getInstance(new SimpleTimeZone(timezoneOffset * 1000, "GMT"));
            // The timestamp is in seconds. The long literal keeps the product from overflowing
            // int, which any value above 2147483 would do once multiplied by 1000.
            cal.setTimeInMillis(day.getDt() * 1000L);
            // Gives the short weekday name in the device language, such as "Mon" in English.
            String dayString = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            holder.binding.tvDay.setText(dayString);
            com.bumptech.glide.Glide.with(context).load(day.getWeather().get(0).getIcon()).into(holder.binding.ivIcon);
            // Shown as "min° - max°", so 12 and 20 give "12° - 20°".
            holder.binding.tvTemp.setText(day.getTemp().getMin() + "° - " + day.getTemp().getMax() + "°");
            // Only the first letter is capitalised, so "light rain" becomes "Light rain". An empty
            // description throws here, after the day, icon and temperature are set, and the chance
            // of rain then stays as an earlier bind left it.
            holder.binding.tvDescription.setText(day.getWeather().get(0).getDescription().substring(0, 1).toUpperCase() + day.getWeather().get(0).getDescription().substring(1));
            // Visibility is set in both branches because rows are recycled.
            if (day.getPop() == 0) {
                holder.binding.tvPop.setVisibility(View.GONE);
            } else {
                holder.binding.tvPop.setVisibility(View.VISIBLE);
                holder.binding.tvPop.setText(day.getPop() + "%");
            }
        } catch (Exception e) {
            Logger.error("weather forecastDaily", e);
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    class DailyViewHolder extends RecyclerView.ViewHolder {
        private ItemWeatherDailyBinding binding;

        private DailyViewHolder(ItemWeatherDailyBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
