/*
 * Fills a RecyclerView with daily forecast rows, each showing a date, a weather icon and min/max
 * temperatures from a DataDay list the caller passes in. onCreateViewHolder and onBindViewHolder
 * hand off to createDayViewHolder and bindViewHolder, which inflate item_day and fill it. Two
 * optional listeners receive taps: the toggle listener gets taps on the whole row and the item
 * listener gets taps on the date text. The date is underlined only when an item listener is
 * present.
 */
package com.weather.forecast.mhdapps.meteo.lockscreen;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.models.weather.DataDay;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.weather.ItemClickListener;
import com.weather.forecast.mhdapps.meteo.weather.ToggleClickListener;

import java.util.ArrayList;

public class DayForecastAdapter extends RecyclerView.Adapter {

    /**
     * Used to format each row's date.
     */
    protected Context context;
    private ArrayList<DataDay> days;
    private ItemClickListener itemClickListener;
    private ToggleClickListener dayClickListener;

    private String timezone;
    private boolean useFahrenheit;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a DayViewHolder.
        bindViewHolder((DayViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayViewHolder(parent, viewType);
    }

    public DayForecastAdapter(Context context, ArrayList<DataDay> days,
                              String timezone,
                              boolean useFahrenheit,
                              ToggleClickListener toggleClickListener,
                              ItemClickListener itemClickListener) {
        this.context = context;
        this.days = days;
        this.timezone = timezone;
        this.useFahrenheit = useFahrenheit;
        this.dayClickListener = toggleClickListener;
        this.itemClickListener = itemClickListener;

    }

    public DayViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the RecyclerView's layout params apply
        // and the RecyclerView adds the view itself.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(itemLayoutView);
    }

    public void bindViewHolder(DayViewHolder holder, final int position) {
        DataDay day = days.get(position);

        String dayStr = LockScreenPermissions.formatDate(day.getTime(), timezone, context);

        // The underline marks the date as tappable. Android N and later use the flag-taking
        // Html.fromHtml; older versions use the single-argument form.
        if (itemClickListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.dayText.setText(Html.fromHtml("<u>"+dayStr+"</u>", Html.FROM_HTML_MODE_LEGACY));
            }
            else
            {
                holder.dayText.setText(Html.fromHtml("<u>"+dayStr+"</u>"));
            }

        } else {
            holder.dayText.setText(dayStr);
        }

        holder.icon.setImageResource(LockScreenPermissions.getIconResource(day.getIcon()));

        // These rounded values only decide the zero padding below; the displayed text rounds the
        // same source value again and so shows the same number.
        long maxTemp = Math.round(day.getTemperatureMax());
        long minTemp = Math.round(day.getTemperatureMin());
        long maxConvert = Math.round(LockScreenPermissions.fahrenheitToCelsius(day.getTemperatureMax()));
        long minConvert = Math.round(LockScreenPermissions.fahrenheitToCelsius(day.getTemperatureMin()));
        // Values from 0 to 9 get a leading zero so single digits line up, e.g. 7 shows as 07;
        // negatives and values of 10 or more print as they are, e.g. -3 stays -3.
        if (useFahrenheit) {
            if (minTemp < 10 && minTemp>=0) {
                holder.minTemperature.setText("0" + Math.round(day.getTemperatureMin()));
            } else {
                holder.minTemperature.setText("" + Math.round(day.getTemperatureMin()));
            }
            if (maxTemp < 10 && maxTemp>=0) {
                holder.maxTemperature.setText("0" + Math.round(day.getTemperatureMax()));
            } else {
                holder.maxTemperature.setText("" + Math.round(day.getTemperatureMax()));
            }
        }else{
            if (maxConvert < 10 && maxConvert>=0) {
                holder.maxTemperature.setText("0" + Math.round(LockScreenPermissions.fahrenheitToCelsius(day.getTemperatureMax())));
            } else {
                holder.maxTemperature.setText("" + Math.round(LockScreenPermissions.fahrenheitToCelsius(day.getTemperatureMax())));
            }
            if (minConvert < 10 && minConvert>=0) {
                holder.minTemperature.setText("0" + Math.round(LockScreenPermissions.fahrenheitToCelsius(day.getTemperatureMin())));
            } else {
                holder.minTemperature.setText("" + Math.round(LockScreenPermissions.fahrenheitToCelsius(day.getTemperatureMin())));
            }
        }


        // Row taps go to the toggle listener with false. The listener is checked at click time, so
        // a null listener just ignores the tap.
        holder.dayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dayClickListener != null)
                    dayClickListener.onToggleClick(view, false);
            }
        });

        // Date taps report to the item listener the position captured when this holder was bound.
        holder.dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(view, position,false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Holds the child views of one item_day row; they are looked up once in the constructor.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {


        public TextView dayText;
        public TextView maxTemperature;
        public TextView minTemperature;
        public ImageView icon;

        public RelativeLayout dayLayout;

        public DayViewHolder(View layoutView) {
            super(layoutView);

            dayText = (TextView) layoutView.findViewById(R.id.tvDayItem);
            minTemperature = (TextView) layoutView.findViewById(R.id.tvMinTemperature);
            maxTemperature = (TextView) layoutView.findViewById(R.id.tvMaxTemperature);
            icon = (ImageView) layoutView.findViewById(R.id.ivIconDay);
            dayLayout = (RelativeLayout) layoutView.findViewById(R.id.rl_day);

        }


    }


}
