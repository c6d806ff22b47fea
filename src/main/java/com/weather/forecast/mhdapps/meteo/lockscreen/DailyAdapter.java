/*
 * Binds one row per DataDay and wires every row to a single listener object. The date is formatted
 * in the address's timezone. Temperatures are converted to Celsius unless the stored Fahrenheit
 * flag reads true, then rounded. A click on the whole day layout goes to onToggleClick, and a
 * click on the day-of-week part goes to onItemClick with the row position. A touch on the day
 * layout reports onItemTouch first without consuming the event, so the click still follows.
 */
package com.weather.forecast.mhdapps.meteo.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.weather.DataDay;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.weather.ItemClickListener;
import com.weather.forecast.mhdapps.meteo.weather.ItemTouchListener;
import com.weather.forecast.mhdapps.meteo.weather.ToggleClickListener;

import java.util.ArrayList;

/**
 * The home page's day strip: per day the date in the address's timezone, an icon and the rounded
 * max/min in the stored unit. A tap on the day label opens that day's hours, a tap elsewhere on the
 * item opens the daily list.
 */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DayViewHolder> {

    private Context context;
    private ArrayList<DataDay> days;
    private String timezone;
    private ToggleClickListener toggleClickListener;
    private ItemClickListener itemClickListener;
    private ItemTouchListener itemTouchListener;

    /**
     * The type bound requires one object that implements all three listener interfaces; it is
     * stored in three typed fields so each callback is called through its own interface.
     */
    public <L extends ToggleClickListener & ItemClickListener & ItemTouchListener> DailyAdapter(Context context,
            ArrayList<DataDay> days, String timezone, L listener) {
        this.context = context;
        this.days = days;
        this.timezone = timezone;
        this.toggleClickListener = listener;
        this.itemClickListener = listener;
        this.itemTouchListener = listener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily, parent, false));
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, final int position) {
        DataDay day = days.get(position);
        // Formatting with the address's timezone shows the date at the place, not on the device,
        // near midnight.
        holder.dayText.setText(LockScreenPermissions.formatDate(day.getTime(), timezone, context));
        holder.icon.setImageResource(LockScreenPermissions.getIconResource(day.getIcon()));
        // Temperatures come in Fahrenheit.
        double max = day.getTemperatureMax();
        double min = day.getTemperatureMin();
        // The flag is read as text, so a saved boolean true and the string "true" both count as
        // Fahrenheit; an absent key gives null, which parseBoolean treats as false, so Celsius is
        // the default.
        if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            max = LockScreenPermissions.fahrenheitToCelsius(max);
            min = LockScreenPermissions.fahrenheitToCelsius(min);
        }
        // Math.round rounds half up, so 20.5 shows as 21 and -0.5 shows as 0.
        holder.maxTemperature.setText(Math.round(max) + "\u00B0");
        holder.minTemperature.setText(Math.round(min) + "\u00B0");

        holder.dayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click anywhere on the day layout goes to the toggle callback, always with
                // false as its second argument.
                toggleClickListener.onToggleClick(view, false);
            }
        });
        holder.dayOfWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured when this row was bound.
                itemClickListener.onItemClick(view, position, false);
            }
        });
        holder.dayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                itemTouchListener.onItemTouch(view, position);
                // Returning false leaves the touch unconsumed, so the layout's click listener
                // still fires; returning true would stop onToggleClick from being called.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Caches the row's views once, so later binds skip the findViewById lookups.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout dayLayout;
        public RelativeLayout dayOfWeekLayout;
        public TextView dayText;
        public ImageView icon;
        public TextView maxTemperature;
        public TextView minTemperature;

        public DayViewHolder(View layoutView) {
            super(layoutView);
            dayLayout = (LinearLayout) layoutView.findViewById(R.id.ll_day);
            dayOfWeekLayout = (RelativeLayout) layoutView.findViewById(R.id.rl_day_of_week);
            dayText = (TextView) layoutView.findViewById(R.id.tv_daily_day);
            icon = (ImageView) layoutView.findViewById(R.id.iv_daily_icon);
            maxTemperature = (TextView) layoutView.findViewById(R.id.tv_daily_max);
            minTemperature = (TextView) layoutView.findViewById(R.id.tv_daily_min);
        }
    }
}
