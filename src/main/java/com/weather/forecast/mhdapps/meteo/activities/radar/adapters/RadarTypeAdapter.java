/*
 * Shows the list of radar types as selectable rows in the drop-down menu and reports the tapped
 * type to a RadarTypeListener. Each row is drawn in its active or normal style by comparing the
 * row's type string with selectedType. setSelectedType redraws every row so that only the new
 * match is highlighted.
 */
package com.weather.forecast.mhdapps.meteo.activities.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.activities.radar.views.RadarTypeListener;
import com.weather.forecast.mhdapps.meteo.models.radar.RadarType;

import java.util.List;

// Adapter working with components inside the drop down menu
public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {
    /**
     * Used only to resolve color resources while binding.
     */
    private Context context;
    private List<RadarType> types;
    private RadarTypeListener listener;
    /**
     * Type string of the current choice, compared case-insensitively with each RadarType.type.
     */
    private String selectedType;

    public RadarTypeAdapter(Context context, List<RadarType> types, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.types = types;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    // Adapter setter
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Rebinds all rows rather than only the old and new selection, so the previous highlight
        // is cleared and the new one is drawn in one pass.
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type 0 is returned for all positions.
        return 0;
    }

    // Create viewholder
    public RadarTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeViewHolder(v);
    }

    // Bind viewholder with radar type data
    public void bindHolder(RadarTypeViewHolder holder, int position) {
        RadarType type = types.get(position);
        holder.title.setText(type.title);

        // Both branches set the icon, background and text color, so a recycled holder never keeps
        // the styling of the row it showed before; for example, with selectedType "abc" a type
        // "ABC" is drawn active with black text.
        if (type.type.equalsIgnoreCase(selectedType)) {
            holder.icon.setImageResource(type.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.icon.setImageResource(type.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the RadarType captured for this binding; the tap does not
                // change selectedType here, which waits for setSelectedType.
                listener.onTypeSelected(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        ViewGroup container;

        public RadarTypeViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tv_type_map_radar);
            icon = (ImageView) v.findViewById(R.id.iv_type_map_radar);
            container = (ViewGroup) v.findViewById(R.id.view_type_radar_item);
        }
    }
}
