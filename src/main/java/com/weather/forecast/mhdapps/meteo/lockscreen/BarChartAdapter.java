/*
 * Binds one bar row per BarChartItem: the item's max and min become degree texts, and its progress
 * and progressMax drive a ProgressBar. The adapter keeps the given list by reference and does no
 * scaling of its own, so each item must already carry values on the shared scale.
 */
package com.weather.forecast.mhdapps.meteo.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.models.BarChartItem;

import java.util.ArrayList;

/**
 * The home page's day bars: one bar per day, its length the day's temperature range on the scale
 * shared by all bars, with the day's max above and min below.
 */
public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarViewHolder> {

    private Context context;
    private ArrayList<BarChartItem> items;

    public BarChartAdapter(Context context, ArrayList<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public BarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BarViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bar_chart, parent, false));
    }

    @Override
    public void onBindViewHolder(BarViewHolder holder, int position) {
        BarChartItem item = items.get(position);
        // The values are printed exactly as stored in the item, followed by a degree sign; nothing
        // is rounded or converted here.
        holder.maxText.setText(item.max + "\u00B0");
        holder.minText.setText(item.min + "\u00B0");
        // The max is set before the progress because ProgressBar clamps progress to its current
        // max; the other order could clip a bar against a smaller max left over from a recycled
        // row.
        holder.bar.setMax(item.progressMax);
        holder.bar.setProgress(item.progress);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the three views looked up once, so a recycled row only needs rebinding.
     */
    public class BarViewHolder extends RecyclerView.ViewHolder {

        public TextView maxText;
        public TextView minText;
        public ProgressBar bar;

        public BarViewHolder(View layoutView) {
            super(layoutView);
            maxText = (TextView) layoutView.findViewById(R.id.tv_bar_max);
            minText = (TextView) layoutView.findViewById(R.id.tv_bar_min);
            bar = (ProgressBar) layoutView.findViewById(R.id.pb_bar);
        }
    }
}
