/*
 * Fills a vertical chart of colored bars, one per RadarModel, each labelled with the model's
 * minimum and maximum temperature in the unit chosen in AppSettings. Labels use the model values
 * directly for Celsius, or converted and rounded values otherwise. Each bar's color is picked from
 * a fixed palette by its row position, so the color scale follows row order rather than the
 * temperatures themselves.
 */
package com.weather.forecast.mhdapps.meteo.activities.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.models.AppSettings;
import com.weather.forecast.mhdapps.meteo.models.radar.RadarModel;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;

import java.util.List;

public class TemperatureChartAdapter extends RecyclerView.Adapter<TemperatureChartAdapter.TemperatureViewHolder> {

    private Context context;
    private List<RadarModel> models;
    /**
     * Only its temperature unit string is read, on every bind.
     */
    private AppSettings settings;

    public TemperatureChartAdapter(Context context, List<RadarModel> models, AppSettings settings) {
        this.context = context;
        this.models = models;
        this.settings = settings;
    }

    @Override
    public TemperatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TemperatureViewHolder holder, int position) {
        bindTemperatures(holder, position);
    }

    // Create holder
    public TemperatureViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chart, parent, false);
        return new TemperatureViewHolder(v);
    }

    // Bind holder with data
    public void bindTemperatures(TemperatureViewHolder holder, int position) {
        // Any unit other than "C" (case-insensitive) takes the Fahrenheit branch; Celsius values
        // are printed as stored, by string concatenation, with no rounding or unit sign.
        if (settings.temperature.equalsIgnoreCase("C")) {
            holder.leftLabel.setText("" + models.get(position).minTemperature);
            holder.rightLabel.setText("" + models.get(position).maxTemperature);
        } else {
            // Each value goes through convertToFahrenheit and then Math.round, so a converted
            // 71.6, for example, reaches formatTemperature as the long 72.
            long minValue = Math.round(LockScreenPermissions.convertToFahrenheit(models.get(position).minTemperature));
            long maxValue = Math.round(LockScreenPermissions.convertToFahrenheit(models.get(position).maxTemperature));
            holder.leftLabel.setText(LockScreenPermissions.formatTemperature(minValue));
            holder.rightLabel.setText(LockScreenPermissions.formatTemperature(maxValue));

        }

        // Positions fall into bands of three rows, except 18 to 19, which is two rows, and 26 to
        // 30, which is five; for example, position 19 is colored color15 and position 20 color16.
        // Positions beyond 30 get no color set in this method.
        if (position >= 0 && position < 3) {
            holder.bar.setBackgroundColor(context.getResources().getColor(R.color.temp_color3));
        } else if (position < 6) {
            holder.bar.setBackgroundColor(context.getResources().getColor(R.color.temp_color5));
        } else if (position < 9) {
            holder.bar.setBackgroundColor(context.getResources().getColor(R.color.temp_color7));
        } else if (position < 12) {
            holder.bar.setBackgroundColor(context.getResources().getColor(R.color.temp_color9));
        } else if (position < 15) {
            holder.bar.setBackgroundColor(context.getResources().getColor(R.color.color11));
        } else if (position < 18) {
            holder.bar.setBackgroundColor(context.getResources().getColor(R.color.color13));
        } else if (position < 20) {
            holder.bar.setBackgroundColor(context.getResources().getColor(R.color.color15));
        } else if (position < 23) {
            holder.bar.setBackgroundColor(context.getResources().getColor(R.color.color16));
        } else if (position < 26) {
            holder.bar.setBackgroundColor(context.getResources().getColor(R.color.color17));
        } else if (position <= 30) {
            holder.bar.setBackgroundColor(context.getResources().getColor(R.color.color18));
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Caches the two labels and the bar view so that bindTemperatures does no view lookups.
     */
    public class TemperatureViewHolder extends RecyclerView.ViewHolder {

        TextView leftLabel;
        TextView rightLabel;
        LinearLayout bar;

        public TemperatureViewHolder(View v) {
            super(v);
            leftLabel = (TextView) v.findViewById(R.id.tv_temperature_chart_left);
            rightLabel = (TextView) v.findViewById(R.id.tv_temperature_chart_right);
            bar = (LinearLayout) v.findViewById(R.id.ll_temperature_chart);
        }
    }

}
