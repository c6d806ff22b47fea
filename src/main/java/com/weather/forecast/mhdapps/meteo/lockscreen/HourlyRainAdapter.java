/*
 * Fills a horizontal RecyclerView with hourly cells, each showing the hour, a weather icon and the
 * chance of precipitation, from a DataHour list the caller passes in. onCreateViewHolder and
 * onBindViewHolder hand off to createHourlyRainViewHolder and bindViewHolder. The wideItems flag
 * sets both the width of the hour label and its time pattern. Taps and touches on a cell go to the
 * two listeners given to the constructor.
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

import com.utility.UtilsLib;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.models.weather.DataHour;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.weather.ItemTouchListener;
import com.weather.forecast.mhdapps.meteo.weather.ToggleClickListener;

import java.util.ArrayList;

public class HourlyRainAdapter extends RecyclerView.Adapter {

    public int selectedPosition = 0;
    protected Context context;
    private ArrayList<DataHour> hours;
    private ToggleClickListener clickListener;
    private ItemTouchListener touchListener;
    private boolean useFahrenheit;
    /**
     * False gives a 50dp hour label with 24-hour time; true gives a 70dp label with 12-hour time.
     */
    private boolean wideItems;
    private int timeZoneOffset = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HourlyRainViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHourlyRainViewHolder(parent, viewType);
    }

    public HourlyRainAdapter(Context context, ArrayList<DataHour> hours,
                             int timeZoneOffset,
                             boolean useFahrenheit,
                             boolean wideItems,
                             ToggleClickListener clickListener,
                             ItemTouchListener touchListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.wideItems = wideItems;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    public HourlyRainViewHolder createHourlyRainViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly, parent, false);
        return new HourlyRainViewHolder(itemLayoutView);
    }

    public void bindViewHolder(HourlyRainViewHolder holder, final int position) {

        DataHour hour = hours.get(position);

        holder.icon.setImageResource(LockScreenPermissions.getIconResource(hour.getIcon()));

        // Rain chance values
        try {
            // The probability is a fraction, so 0.35 shows as 35%. A snow type, compared
            // case-insensitively, picks the snow icon; any other type, or none, picks the rain
            // icon.
            holder.rainChanceValue.setText(Math.round(hour.getPrecipProbability() * 100.0) + "%");
            if ((hour.getPrecipType()!= null) && (hour.getPrecipType().toLowerCase().equals("snow"))){
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            }else{
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        }catch (Exception ex){
            // If reading or showing the chance throws, the whole chance group is hidden. The try
            // branch shows it again, which matters when a recycled cell was hidden before.
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        // Hour label width and time pattern depend on the item width mode
        LinearLayout.LayoutParams hourParam = (LinearLayout.LayoutParams) holder.hourText.getLayoutParams();
        // The layout params object is changed in place, and the dp width is converted to pixels
        // through UtilsLib.convertDPtoPixel.
        if (!wideItems) {

            hourParam.width = UtilsLib.convertDPtoPixel(context,50);
            holder.hourText.setText(com.weather.forecast.mhdapps.meteo.util.DateUtils.formatTime(hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));

        } else {
            hourParam.width = UtilsLib.convertDPtoPixel(context,70);
            // The 12-hour text is lowercased and stripped of dots, so 07:30 PM reads 07:30 pm.
            holder.hourText.setText(com.weather.forecast.mhdapps.meteo.util.DateUtils.formatTime(hour.getTime() * 1000L, timeZoneOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        // Setting the params back makes the view pick up the new width on the next layout pass.
        holder.hourText.setLayoutParams(hourParam);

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
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Passes along the position captured when this cell was bound.
                touchListener.onItemTouch(view, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Holds the child views of one item_hourly cell; they are looked up once in the constructor.
     */
    public class HourlyRainViewHolder extends RecyclerView.ViewHolder {

        public TextView hourText;
        public TextView rainChanceValue;
        public ImageView icon;
        public ImageView rainChanceIcon;
        private LinearLayout hourLayout;
        public LinearLayout rainChanceLayout;

        public HourlyRainViewHolder(View layoutView) {
            super(layoutView);

            hourText = (TextView) layoutView.findViewById(R.id.tvHourItem);
            icon = (ImageView) layoutView.findViewById(R.id.ivIconHourly);
            rainChanceValue = (TextView) layoutView.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = (ImageView) layoutView.findViewById(R.id.ivIconRainChance);
            hourLayout = (LinearLayout) layoutView.findViewById(R.id.ll_hour);
            rainChanceLayout = (LinearLayout) layoutView.findViewById(R.id.llRainChance);
        }


    }


}
