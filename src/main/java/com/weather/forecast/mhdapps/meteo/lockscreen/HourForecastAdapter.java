/*
 * Fills a horizontal RecyclerView with hourly forecast cells, each showing the hour, a weather
 * icon and the temperature from a DataHour list the caller passes in. onCreateViewHolder and
 * onBindViewHolder hand off to createHourViewHolder and bindViewHolder. Temperatures are read as
 * Fahrenheit and converted when Celsius is chosen; the eight-argument constructor can also hide
 * the temperature and degree sign. Clicks on a cell go to a toggle listener, and every touch is
 * also passed to a touch listener along with the cell's position.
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
import android.widget.TextView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.models.weather.DataHour;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.weather.ItemTouchListener;
import com.weather.forecast.mhdapps.meteo.weather.ToggleClickListener;

import java.util.ArrayList;

public class HourForecastAdapter extends RecyclerView.Adapter {

    protected Context context;
    private ArrayList<DataHour> hours;

    private ToggleClickListener clickListener;
    private ItemTouchListener touchListener;

    /**
     * Offset handed to DateUtils.formatTime together with the hour's time in milliseconds.
     */
    private int timeZoneOffset = 0;
    private boolean useFahrenheit;
    private boolean use12HourClock;
    /**
     * Only the eight-argument constructor sets this; otherwise it stays false and temperatures are
     * shown.
     */
    private boolean hideTemperature = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HourViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHourViewHolder(parent, viewType);
    }

    /**
     * Same as the constructor below with hideTemp left at false.
     */
    public HourForecastAdapter(Context context, ArrayList<DataHour> hours,
                               int timeZoneOffset,
                               boolean useFahrenheit,
                               boolean use12HourClock,
                               ToggleClickListener clickListener,
                               ItemTouchListener touchListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12HourClock = use12HourClock;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    public HourForecastAdapter(Context context, ArrayList<DataHour> hours,
                               int timeZoneOffset,
                               boolean useFahrenheit,
                               boolean use12HourClock,
                               ToggleClickListener clickListener,
                               ItemTouchListener touchListener, boolean hideTemp) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12HourClock = use12HourClock;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
        this.hideTemperature = hideTemp;
    }

    public HourViewHolder createHourViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourViewHolder(itemLayoutView);
    }

    public void bindViewHolder(HourViewHolder holder, final int position) {

        DataHour hour = hours.get(position);
        // The icon key is mapped to a drawable resource for the cell.
        holder.icon.setImageResource(LockScreenPermissions.getIconResource(hour.getIcon()));

        if (useFahrenheit) {
            holder.temperature.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperature.setText(String.valueOf(Math.round(LockScreenPermissions.fahrenheitToCelsius(hour.getTemperature()))));
        }

        // Both branches set visibility explicitly because a recycled holder keeps whatever state
        // the previous bind left.
        if (hideTemperature) {
            holder.temperature.setVisibility(View.GONE);
            holder.degreeSymbol.setVisibility(View.GONE);
        } else {
            holder.temperature.setVisibility(View.VISIBLE);
            holder.degreeSymbol.setVisibility(View.VISIBLE);
        }

        // 24-hour mode uses HH:mm. 12-hour mode uses hh:mm a and removes every literal dot, so a
        // marker written with dots, such as a.m., becomes am.
        if (!use12HourClock) {
            holder.hourText.setText(com.weather.forecast.mhdapps.meteo.util.DateUtils.formatTime(hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        } else {
            holder.hourText.setText(com.weather.forecast.mhdapps.meteo.util.DateUtils.formatTime(hour.getTime() * 1000L, timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
        }
        // Cell taps go to the toggle listener with false, and are skipped when that listener is
        // null.
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onToggleClick(view, false);
            }
        });

        // Forward touch events on the hour item without consuming them
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener(){
            // Returning false leaves the gesture to the layout's own handling, which is what lets
            // the click listener above still fire.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The null check runs on each event, so a null touch listener turns off only touch
                // forwarding.
                if(touchListener != null) touchListener.onItemTouch(view, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Holds the child views of one item_hour_view cell. The private fields are still reachable
     * from the adapter because this is an inner class.
     */
    public class HourViewHolder extends RecyclerView.ViewHolder {

        public TextView hourText;
        public TextView temperature;
        public ImageView icon;
        private LinearLayout hourLayout;
        private TextView degreeSymbol;

        public HourViewHolder(View layoutView) {
            super(layoutView);

            hourText = (TextView) layoutView.findViewById(R.id.tvHourItem);
            temperature = (TextView) layoutView.findViewById(R.id.tvTemperature);
            icon = (ImageView) layoutView.findViewById(R.id.ivIconHourly);
            hourLayout = (LinearLayout) layoutView.findViewById(R.id.ll_hour);
            degreeSymbol = (TextView) layoutView.findViewById(R.id.degree_symbol);

        }


    }


}
